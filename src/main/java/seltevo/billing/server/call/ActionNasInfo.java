/*
 * Gathers data on one NAS server of a module. Its settings from nas_<mid> go onto a nas element. A
 * map from user id to login is loaded next. Then the server's configuration history from
 * nas_config_<mid>, newest first, becomes data rows that name the user who saved each entry. Both
 * id and mid must be non-negative, or nothing is written.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Получение данных для заплатки
 * информация о NAS сервере
 */
public class ActionNasInfo extends ActionBase {
  public void doAction() throws SQLException   {
    int id = getIntParameter("id", -1);
    int mid = getIntParameter("mid", -1);
    if( id < 0 || mid < 0 )
      return;

    // The nas element is added even when no row matches, and then has no attributes.
    Element nas = createElement(rootNode, "nas");
    query = new StringBuffer().append("SELECT identifier, secret, ipaddr, comment, date1, date2, config_id, vendor FROM nas")
                              .append("_")
                              .append(mid)
                              .append(" WHERE id=? LIMIT 1").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();

    // LIMIT 1 in the query means this loop copies at most one row.
    while(rs.next()) {
      nas.setAttribute("title", rs.getString(1));
      nas.setAttribute("secret", rs.getString(2));
      // ipaddr is stored as a number and turned into dotted text here.
      nas.setAttribute("addr", convertIpToString(rs.getLong(3)));
      nas.setAttribute("comment", rs.getString(4));
      nas.setAttribute("date1", formatDate(rs.getDate(5)));
      nas.setAttribute("date2", formatDate(rs.getDate(6)));
      nas.setAttribute("config_id", rs.getString(7));
      nas.setAttribute("vendor", rs.getString(8));
    }
    rs.close();

    // String keys match the rs.getString(4) uid lookups below.
    Hashtable users = new Hashtable();

    query = "SELECT id, login FROM user";
    ps = getPreparedStatement(query);
    rs = ps.executeQuery();
    while(rs.next()) {
      users.put(rs.getString(1), rs.getString(2));
    }
    rs.close();


    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");
    // Config history for mid 2 is read from nas_config_2, filtered by this NAS id.
    query = new StringBuffer().append("SELECT id, dt, title, uid FROM nas_config_")
                              .append(mid)
                              .append(" WHERE nas_id=? ORDER BY dt desc").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, id);
    rs = ps.executeQuery();
    while(rs.next()) {
      Element row = createElement(data, "row");
      row.setAttribute("f0", rs.getString(1));
      row.setAttribute("f1", "");
      row.setAttribute("f2", formatFullDate(rs.getTimestamp(2)));
      row.setAttribute("f3", rs.getString(3));
      String userName = (String)users.get(rs.getString(4));
      // A uid missing from the user table shows as ???.
      row.setAttribute("f4", userName==null ? "???" : userName);
    }
    rs.close();
  }
}

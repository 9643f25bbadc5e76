/*
 * Lists the NAS servers of one module from its own table, sorted by identifier. Each record feeds
 * two outputs at once: a table row with the id, the identifier, the IP as text, the protocol, the
 * validity period and the comment, and a nas_list item titled with the identifier and the comment
 * in parentheses. A negative mid writes nothing.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Получение списка NAS серверов.
 */
public class ActionNASList extends ActionBase {
  /**
   * <p><b>mid</b> - ID модуля
   */
  public void doAction() throws SQLException  {
    int mid = getIntParameter("mid", -1);
    if( mid < 0 )
      return;

    Element list = createElement(rootNode, "nas_list");
    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");

    // Each module has its own table, so the name is built from mid; mid 5 gives nas_5.
    query = new StringBuffer().append("SELECT id, identifier, ipaddr, type, comment, date1, date2 FROM nas")
                              .append("_")
  .                           append(mid).append(" ORDER BY identifier").toString();

    ps = getPreparedStatement(query);
    ResultSet rs = ps.executeQuery();
    while(rs.next()) {
      Element element = createElement(data, "row");
      element.setAttribute("f0", rs.getString(1));
      element.setAttribute("f1", rs.getString(2));
      element.setAttribute("f2", convertIpToString(rs.getLong(3)));
      // Type 2 shows as TACACS and any other value as RADIUS.
      element.setAttribute("f3", rs.getInt(4) == 2 ? "TACACS" : "RADIUS");
      // The period from date1 and date2 goes in f4 and the comment in f5, which is not the query's
      // column order.
      element.setAttribute("f4", period(rs.getDate(6), rs.getDate(7)));
      element.setAttribute("f5", rs.getString(5));

      Element item = createElement(list, "item");
      item.setAttribute("id", rs.getString(1));
      item.setAttribute("title", new StringBuffer().append(rs.getString(2)).append(" (").append(rs.getString(5)).append(")").toString());
    }

    rs.close();
  }

}

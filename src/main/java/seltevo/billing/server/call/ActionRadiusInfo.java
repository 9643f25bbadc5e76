/*
 * Reads the extra RADIUS settings of one login in a module. Each radius_pair_<mid> row for the
 * login becomes a data row of pair name, value and realm. The login's rp_mode and realm_group from
 * user_login_<mid> go onto a realmOptions element. mid and lid go into the table names and queries
 * as received.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Получение данных об атрибутах Pair'', а также "реалм" (маршруты) - 
 * для дополнительных настроек логина Radius.
 */
public class ActionRadiusInfo extends ActionBase {
  public void doAction() throws SQLException   {
    int mid = getIntParameter("mid", -1);
    int lid = getIntParameter("lid", -1);

    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");
    // Pair rows are matched on id, which here holds the login id from lid.
    query = new StringBuffer().append("SELECT pair_name, pair_value, pair_realm FROM radius_pair_")
                              .append(mid).append(" WHERE id=?").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, lid);
    ResultSet rs = ps.executeQuery();
    while(rs.next()) {
      Element row = createElement(data, "row");
      row.setAttribute("f0", rs.getString(1));
      row.setAttribute("f1", rs.getString(2));
      row.setAttribute("f2", rs.getString(3));
    }

    query = new StringBuffer().append("SELECT rp_mode, realm_group FROM user_login_")
                              .append(mid).append(" WHERE id=?").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, lid);
    rs = ps.executeQuery();
    // realmOptions is created only when the login row exists.
    if(rs.next()) {
      Element realmOptions = createElement(rootNode, "realmOptions");
      realmOptions.setAttribute("rp_mode", rs.getString(1));
      realmOptions.setAttribute("realm_group", rs.getString(2));
    }
  }
}

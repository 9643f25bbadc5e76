/*
 * Lists the services linked to one NAS as table rows: the link id, the two link parameters joined
 * as "param1 - param2", the service title and the service id.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetNasServices extends ActionBase {

  public void doAction() throws SQLException {
    int nas_id = getIntParameter("nas_id", -1);

    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");

    // Without a positive nas_id the table and data elements are still sent, only empty.
    if (nas_id > 0) {
      query = "SELECT t1.id, t1.param1, t1.param2, t2.title, t2.id FROM nas_service_link as t1, service as t2  WHERE t1.nas_id=? and t2.id=t1.sid";
      ps = getPreparedStatement(query);
      ps.setInt(1, nas_id);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Element row = createElement(data, "row");
        row.setAttribute("f0", rs.getString(1));
        row.setAttribute("f1", new StringBuffer().append(rs.getString(2)).append(" - ").append(rs.getString(3)).toString());
        row.setAttribute("f2", rs.getString(4));
        row.setAttribute("f3", rs.getString(5));
      }
    }

  }
}

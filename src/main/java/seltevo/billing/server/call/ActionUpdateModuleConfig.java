/*
 * Saves a module configuration text into module_config. It inserts a new row when config_id is 0
 * or less and otherwise overwrites the row with that id. A config element added to the response
 * carries the title, the current user, the time and the row id.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionUpdateModuleConfig extends ActionBase {

  public void doAction() throws SQLException {
    int config_id = getIntParameter("config_id", 0);
    int mid = getIntParameter("mid", -1);
    String title = getParameter("title");
    String config = getParameter("config");

    if ( !(mid<0 || title==null || config==null)) {
      Element configElement = createElement(rootNode, "config");
      configElement.setAttribute("title", title);
      configElement.setAttribute("user", userName);
      java.util.Date now = new java.util.Date();
      // The dt attribute comes from the server clock, while the table gets the database's now(),
      // so the two may differ slightly.
      java.sql.Timestamp ts = new java.sql.Timestamp(now.getTime());
      configElement.setAttribute("dt", formatFullDate(ts));

      if (config_id<=0) {
        query = "INSERT INTO module_config "+
          " VALUES ( null, ?, now(), ?, ?, ? )";
        ps = getPreparedStatement(query);
        ps.setInt(1, mid);
        ps.setString(2, title);
        ps.setInt(3, userID);
        ps.setString(4, config);
        ps.executeUpdate();

        configElement.setAttribute("id", String.valueOf(lastInsertId()));
      } else {
        query = "UPDATE module_config "+
          " SET dt=now(), title=?, uid=?, config=? WHERE id=?";
        ps = getPreparedStatement(query);
        ps.setString(1, title);
        ps.setInt(2, userID);
        ps.setString(3, config);
        ps.setInt(4, config_id);
        ps.executeUpdate();
        configElement.setAttribute("id", String.valueOf(config_id));
      }
    }
  }
}

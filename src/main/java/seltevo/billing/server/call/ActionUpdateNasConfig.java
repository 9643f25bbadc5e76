/*
 * Saves a configuration text for one nas_id into the module's nas_config table. It inserts a row
 * when config_id is 0 or less and otherwise overwrites the row with that id. A config element
 * returns the title, user, server time and resulting row id to the client.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionUpdateNasConfig extends ActionBase {

  public void doAction() throws SQLException {
    // id is the nas_id and defaults to 0. It is used only when inserting, so an update never moves
    // a config to another nas_id.
    int id = getIntParameter("id", 0);
    int config_id = getIntParameter("config_id", 0);
    int mid = getIntParameter("mid", -1);
    String title = getParameter("title");
    String config = getParameter("config");

    if ( !(mid<0 || title==null || config==null)) {
      Element configElement = createElement(rootNode, "config");
      configElement.setAttribute("title", title);
      configElement.setAttribute("user", userName);
      java.util.Date now = new java.util.Date();
      java.sql.Timestamp ts = new java.sql.Timestamp(now.getTime());
      configElement.setAttribute("dt", formatFullDate(ts));

      if (config_id<=0) {
        query = new StringBuffer()
            .append("INSERT INTO nas_config_")
            .append(mid).append(" (nas_id, dt, title, uid, config)")
            .append(" VALUES ( ?, now(), ?, ?, ? )").toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, id);
        ps.setString(2, title);
        ps.setInt(3, userID);
        ps.setString(4, config);
        ps.executeUpdate();

        // lastInsertId is read right after the insert, so the reply carries the new row's id.
        configElement.setAttribute("id", String.valueOf(lastInsertId()));
      } else {
        query = new StringBuffer()
            .append("UPDATE nas_config_")
            .append(mid).append(" ")
            .append("SET dt=now(), title=?, uid=?, config=? WHERE id=?").toString();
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

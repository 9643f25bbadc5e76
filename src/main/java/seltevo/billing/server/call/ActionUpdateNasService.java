/*
 * Writes the port range and service of one NAS link, inserting for id "new" and updating
 * otherwise.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

/**
 * Saves a port range of a NAS linked to a service; id "new" adds one.
 */
public class ActionUpdateNasService extends ActionBase {

  public void doAction() throws SQLException {
    int nas_id = getIntParameter("nas_id", -1);
    String id = getParameter("id", "new");

    // Placeholder 4 differs between the two statements: an insert takes nas_id, while an update
    // takes the row id and leaves nas_id unchanged.
    if ("new".equals(id)) {
      query = "INSERT INTO nas_service_link ( param1, param2, sid, nas_id ) VALUES ( ?, ?, ?, ? )";
      ps = getPreparedStatement(query);
      ps.setInt(4, nas_id);
    }
    else {
      query = "UPDATE nas_service_link SET param1=?, param2=?, sid=? WHERE id=?";
      ps = getPreparedStatement(query);
      ps.setInt(4, getIntParameter("id", -1));
    }
    // Placeholders 1 to 3 are in the same order in both statements, so one set of bindings serves
    // either.
    ps.setInt(1, getIntParameter("port1", 0));
    ps.setInt(2, getIntParameter("port2", 0));
    ps.setInt(3, getIntParameter("sid", 0));
    ps.executeUpdate();
  }
}

/*
 * Deletes the NAS-to-service link row whose id comes from the request, binding -1 when no id is
 * given.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionDeleteNasService extends ActionBase {

  public void doAction() throws SQLException {
    query = "DELETE FROM nas_service_link WHERE id=?";
    ps = getPreparedStatement(query);
    ps.setInt(1, getIntParameter("id", -1));
    ps.executeUpdate();
  }
}

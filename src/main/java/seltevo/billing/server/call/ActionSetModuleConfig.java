/*
 * Sets module.config_id for module mid only when both are non-negative. A missing config_id
 * defaults to 0 and is written as such.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionSetModuleConfig extends ActionBase {

  public void doAction() throws SQLException {
    int config_id = getIntParameter("config_id", 0);
    int mid = getIntParameter("mid", -1);

    if ( !(config_id<0 || mid<0)) {
      query = "UPDATE module SET config_id=? WHERE id=?";
      ps = getPreparedStatement(query);
      ps.setInt(1, config_id);
      ps.setInt(2, mid);
      ps.executeUpdate();
    }
  }
}

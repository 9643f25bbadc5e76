/*
 * Defines an action whose doAction reads nothing and writes nothing.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionLoginDelete extends ActionBase {

  public void doAction() throws SQLException{
  }

}

/*
 * Deletes one module_config row by config_id; a missing config_id defaults to 0 and still issues
 * the delete, and mid is only checked for being non-negative.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionDeleteModuleConfig extends ActionBase {
    public void doAction() throws SQLException {

        int config_id = getIntParameter( "config_id" , 0 );
        int mid = getIntParameter( "mid" , -1 );

        if(config_id < 0 || mid < 0) return;

        query = "DELETE FROM module_config WHERE id=?";
        ps = getPreparedStatement( query );
        ps.setInt( 1 , config_id );
        ps.executeUpdate();
    }
}

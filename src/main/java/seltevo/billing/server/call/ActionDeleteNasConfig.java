/*
 * Deletes one row of the module's nas_config_<mid> table by config_id; a missing config_id
 * defaults to 0 and still issues the delete.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionDeleteNasConfig extends ActionBase {
    public void doAction() throws SQLException {

        int config_id = getIntParameter( "config_id" , 0 );
        int mid = getIntParameter( "mid" , -1 );

        if(config_id < 0 || mid < 0) return;

        query = new StringBuffer().append("DELETE FROM ").append("nas_config_").append(mid).append(" WHERE id=?").toString();
        ps = getPreparedStatement( query );
        ps.setInt( 1 , config_id );
        ps.executeUpdate();
    }
}

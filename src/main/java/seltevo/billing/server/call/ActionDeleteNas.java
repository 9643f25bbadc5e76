/*
 * Deletes a NAS from the module's nas_<mid> table along with its nas_config_<mid> rows; nothing
 * happens unless both id and mid are positive.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionDeleteNas extends ActionBase {
    public void doAction() throws SQLException {

        int id = getIntParameter( "id" , -1 );
        int mid = getIntParameter( "mid" , -1 );

        if(id > 0 && mid > 0) {
            query = new StringBuffer().append("DELETE FROM ").append("nas_").append(mid).append(" WHERE id=?").toString();
            ps = getPreparedStatement( query );
            ps.setInt( 1, id );
            ps.executeUpdate();

            // Config rows are matched by nas_id, so all settings of the NAS go with it.
            query = new StringBuffer().append("DELETE FROM ").append("nas_config_").append(mid).append(" WHERE nas_id=?").toString();
            ps = getPreparedStatement( query );
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
        

    }
}

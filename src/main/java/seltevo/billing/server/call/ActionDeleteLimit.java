/*
 * Removes every limit of one login, together with the time conditions attached to each limit, for
 * the module given by mid; nothing happens without both ids.
 */
package seltevo.billing.server.call;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ActionDeleteLimit extends ActionBase {
    public void doAction() throws SQLException {

        int mid = getIntParameter( "mid" , -1 );
        int lid = getIntParameter( "lid" , -1 );

        if(mid < 0 || lid < 0) return;

        query = new StringBuffer()
        .append("DELETE ").append("FROM ").append("user_login_condition_").append(mid).append(" ")
        .append("where").append(" llid=?")
        .toString();
        // Prepared once and rebound for each limit id, since ps is reassigned by the select below.
        PreparedStatement psDeleteLoginCondition = getPreparedStatement(query);

        query = new StringBuffer()
        .append("SELECT ").append("id ").append("FROM ").append("user_login_limit_").append(mid).append(" ")
        .append("where").append(" lid=?")
        .toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, lid);
        ResultSet rs = ps.executeQuery();
        // Conditions are found through the limit ids, so they must be deleted before the limits
        // themselves.
        while(rs.next()) {
            psDeleteLoginCondition.setInt(1, rs.getInt("id"));
            psDeleteLoginCondition.executeUpdate();
        }
        rs.close();

        query = new StringBuffer()
        .append("DELETE ").append("FROM ").append("user_login_limit_").append(mid).append(" ")
        .append("where").append(" lid=?")
        .toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, lid);
        ps.executeUpdate();
    }
}

/*
 * Changes a login's password through the inherited updatePassword call, and only when lid and mid
 * are zero or more and a value is given.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionUpdatePassword extends ActionBase{

    public void doAction() throws SQLException {
        int lid = getIntParameter("lid", -1);
        int mid = getIntParameter("mid",-1);
        String value = getParameter("value");
        
        if(lid >= 0 && mid >= 0 && value != null){
            updatePassword(mid, lid, value);
        }
    }
}

/*
 * Dialup module definition built on the call module. Install and uninstall pass straight to the
 * parent. Login export and deletion also cover the per-module limit tables user_login_limit_<mid>
 * and user_login_condition_<mid>, which are reached through each limit's id.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import org.w3c.dom.Element;

public class Module extends seltevo.billing.server.call.Module {    

    /**
     * Устанавливает модуль в систему
     * @param con соединение.
     * @param mid идентификатор установленного модуля
     */
    public void install( Connection con, int mid ) throws SQLException {
        super.install( con, mid );
    }

    /**
     * Удаление модуля из системы
     * @param con соединение.
     */
    public void uninstall( Connection con, int mid ) throws SQLException {
		super.uninstall( con, mid );
    }
    
    public String[] getPackages() {
        // Both the dialup and the call packages are listed, since most dialup classes only
        // subclass call classes.
        String[] array = { "seltevo.billing.server.dialup.", "seltevo.billing.server.call." };
        return array;
    }

    /**
     * After the parent's login data, adds the limit rows whose lid matches. Each value in the
     * returned vector is then used as llid to add that limit's condition rows.
     */
    protected void addLoginOptions( Element tables, String lid, int mid ) throws SQLException {
        super.addLoginOptions( tables, lid, mid );

        Vector limits = Utils.addItemsFromRS( con, tables, "user_login_limit_" + mid, "lid", lid, "id" );
        for ( int i = 0; i < limits.size(); ++ i ) {
            String llid = ( String )limits.get( i );
            Utils.addItemsFromRS( con, tables, "user_login_condition_" + mid, "llid", llid, null );
        }
    }

    protected void deleteLoginData( String lid, int mid ) throws SQLException {
        super.deleteLoginData( lid, mid );
        // The limit rows are deleted first. Their ids, returned in the vector, then drive the
        // deletion of the condition rows that referenced them.
        Vector limits = Utils.deleteRowsFromTable( con, "user_login_limit_" + mid, "lid", lid, "id" );
        int size = limits.size();
        for ( int i = 0; i < size; ++ i ) {
            String limitId = ( String )limits.get( i );
            Utils.deleteRowsFromTable( con, "user_login_condition_" + mid, "llid", limitId, null );
        }
    }
}

/*
 * Inserts one RADIUS attribute row for a module id into radius_pair from the request parameters
 * mid, atribut and value.
 */
package seltevo.billing.server.dialup;

import java.sql.SQLException;

/**
 * Добавляет ОДНУ запись в таблицу
 */

public class ActionInsertRadiusInfo extends ActionBase{

    /**
     * No existence check is made, so repeating the call stores duplicate rows. A missing mid is
     * stored as -1.
     */
    public void doAction() throws SQLException {
        int mid = getIntParameter( "mid", -1 );
        String atribut = getParameter( "atribut" );
        String value = getParameter( "value" );

        query = "INSERT INTO radius_pair ( mid, pair_name, pair_value ) VALUES ( ?, ?, ? )";
        ps = getPreparedStatement( query );

        ps.setInt( 1, mid );
        ps.setString( 2, atribut );
        ps.setString( 3, value );

        ps.executeUpdate();
    }
}

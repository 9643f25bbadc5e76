/*
 * Removes RADIUS attribute rows for a module id from radius_pair, using the request parameters
 * mid, atribut and value.
 */
package seltevo.billing.server.dialup;

import java.sql.SQLException;

/**
 * Удаляет записи с заданными mid, атрибутом и значением из таблицы
 */

public class ActionDeleteRadiusInfo extends ActionBase{

    /**
     * A missing mid becomes -1. Each row matching all three values is deleted, so duplicate pairs
     * go together. The inherited query and ps fields are overwritten on each call.
     */
    public void doAction() throws SQLException {
        int mid = getIntParameter( "mid", -1 );
        String atribut = getParameter( "atribut" );
        String value = getParameter( "value" );

        query = "DELETE FROM radius_pair where mid=? and pair_name=? and pair_value=?";
        ps = getPreparedStatement( query );

        ps.setInt( 1, mid );
        ps.setString( 2, atribut );
        ps.setString( 3, value );

        ps.executeUpdate();
    }
}

/*
 * Resolves a RADIUS login into a contract and its attribute pairs. The user name, either a numeric
 * dialup user id or an alias looked up in dialup_user_alias, becomes an id. The id is then checked
 * with the password against dialup_user, and its pairs are read from dialup_radius_pair. Both
 * results go under rootNode as contract and avpair elements.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.common.CommonUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionGetContract extends ActionBase{

    public void doAction() throws SQLException {

        String user_name = getParameter( "User-Name");
        String userPassword = getParameter("User-Password");


        // Names shorter than two characters and a missing password end the action with no output.
        if ( user_name == null || user_name.length()<2 || userPassword==null ) return;
        int dialupUserId = 0;
	    // A name that starts with a non-digit is taken as an alias. If several alias rows match,
	    // the last one read wins.
	    if ( !Character.isDigit( user_name.charAt(0) ) ){
            query = "SELECT du_id FROM dialup_user_alias where login_alias=?";
            ps =  getPreparedStatement(query);
            ps.setString( 1, user_name );
            ResultSet rs = ps.executeQuery();
            while ( rs.next() ){
                dialupUserId = rs.getInt( 1 );
            }
            rs.close();
        }
        else {
            // A name starting with a digit is parsed as the id itself. A parse failure yields 0,
            // which stops below just as an unknown alias does.
            dialupUserId = CommonUtils.parseIntString( user_name, 0 );
	    }
        if (dialupUserId == 0){
            return;        
	    }

        // The contract element is always added. When no active row matches the id and password, it
        // has no attributes.
        Element contract = createElement( rootNode, "contract" );
        // A row counts only with status 0, with date1 unset or already passed, and with date2
        // unset or not yet reached.
        query = "SELECT cid, session, mid FROM dialup_user WHERE  id=? and pswd=? and status=0 and ( isNull(date1) or date1<=now() ) and ( isNull(date2) or date2>=now() )";
        ps =  getPreparedStatement(query);
        ps.setInt( 1, dialupUserId );
        ps.setString( 2, userPassword );
        ResultSet rs = ps.executeQuery();
        while ( rs.next() ){
            contract.setAttribute("cid", rs.getString( 1 ) );
            contract.setAttribute("max_session", rs.getString( 2 ) );
            contract.setAttribute("mid", rs.getString( 3 ) );
        }
        rs.close();

        // Each dialup_radius_pair row for the id becomes a pair child with name and value
        // attributes.
        Element avpair = createElement( rootNode, "avpair" );
        query = "SELECT pair_name, pair_value FROM dialup_radius_pair where du_id=?";
        ps =  getPreparedStatement(query);
        ps.setInt( 1, dialupUserId );
        rs = ps.executeQuery();
        while ( rs.next() ){
            Element pair = createElement( avpair, "pair" );
            pair.setAttribute("name", rs.getString( 1 ) );
            pair.setAttribute("value", rs.getString( 2 ) );
        }
        rs.close();

    }
}

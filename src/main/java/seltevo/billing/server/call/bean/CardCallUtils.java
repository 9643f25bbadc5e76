/*
 * Creates a login in user_login_<mid> for a contract from a card whose status is 1 or 2. The card
 * code becomes the login and the pin code is stored unchanged as the password. The login's dates
 * are copied from the contract, and the creation is then logged to log_login_pswd. The method
 * returns the new login id, or -1 when the card or contract is rejected or the first insert fails.
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.card.bean.Card;
import seltevo.billing.server.contract.bean.BGContract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class CardCallUtils {
    private int mid = -1;
    private Connection con;

    public CardCallUtils( Connection con, int mid ) {
	this.con = con;
	this.mid = mid;
    }
    // -------------------------
    public int createLogin( int cid, Card card ) {
	int id = -1;
	if( card != null
		&& ( card.getStatus() == 2
			|| card.getStatus() == 1 ) ) {
	    String query = null;
	    PreparedStatement ps = null;
	    // When no contract matches cid, nothing is written and -1 is returned.
	    BGContract contract = new ContractManager( con ).getContractByID( cid );
	    if( contract != null ) {
		try {
		    query = new StringBuffer()
			    .append( "INSERT INTO user_login_" ).append( mid )
			    .append( " ( cid, login, pswd, date1, date2, comment ) " )
			    .append( "VALUES ( ?, ?, ?, ?, ?, ? )" )
			    .toString();
		    ps = con.prepareStatement( query );
		    ps.setInt( 1, contract.getID() );
		    ps.setInt( 2, card.getCardCode() );
		    // The pin is stored as plain text; the password check in WebAction_ChangeLoginPassword
		    // accepts such a plain value when it is not shaped like a 32-hex digest.
		    ps.setString( 3, card.getCardPinCode() );
		    ps.setDate( 4, TimeUtils.convertCalendarToSqlDate( contract.getDate1() ) );
		    ps.setDate( 5, TimeUtils.convertCalendarToSqlDate( contract.getDate2() ) );
		    ps.setString( 6, new StringBuffer().append( "Card N " ).append( card.getID() ).toString() );
		    ps.executeUpdate();
		    // The generated id is read on the same connection right after the insert and is used
		    // as the log row's lid.
		    id = Utils.lastInsertId( con );
		    ps.close();
		    // --------------------------
		    query = "INSERT INTO log_login_pswd ( dt, uid, mid, lid ) values ( NOW(), 0, ?, ? )";
		    ps = con.prepareStatement( query );
		    ps.setInt( 1, mid );
		    ps.setInt( 2, id );
		    ps.executeUpdate();
		    ps.close();
		} catch( Exception ex ) { ex.printStackTrace(); }
	    }
	}
	return id;
    }

}

/*
 * Changes the password of one login that belongs to the current contract, and reports the outcome
 * as a "status" attribute on the root node, with a message text added on error. The logins list is
 * always filled first so the page can render. The new password must pass, in order, the optional
 * digits-only rule, the length range from module setup and the match between the two entries. The
 * old password must then match the stored value, either as a digest or as a plain string. On
 * success the trimmed new password is stored as a digest and a row is written to log_login_pswd.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebAction_ChangeLoginPassword extends ActionBase {

    public void doAction() {
	changeLoginPassword();
    }
    
    private void changeLoginPassword() {
	HttpSession ses = request.getSession( true );
	Document doc = rootNode.getOwnerDocument();
	// --------------------------------------------------
	if( mid < 0 ) return;
	Element logins = createElement( rootNode, "logins" );
	getLoginUtils().loginsList( logins, cid );
	// --------------------------------------------------
	String login_id = getParameter( "login", "" );
	logins.setAttribute( "id", login_id );
	// --------------------
	String old_pswd = getParameter( "old_pswd", null );
	String pswd1 = getParameter( "pswd1", null );
	String pswd2 = getParameter( "pswd2", null );
	// A change runs only when all three fields are submitted; a plain page load only shows the
	// list.
	if( old_pswd != null && pswd1 != null && pswd2 != null ) {
	    // Both limits are inclusive and are checked against the trimmed value; with the defaults 5
	    // and 15, " 1234 " has length 4 and is rejected.
	    int down_limit = moduleSetup.getIntValue( "passw.down", 5 );
	    int up_limit = moduleSetup.getIntValue( "passw.up", 15 );
	    // -------------------------------------------
	    if(moduleSetup.getStringValue("passw.content", "").equals("onlydigit") && ! pswd1.trim().matches( "\\d+" )) {
		rootNode.setAttribute( "status", "error" );
		rootNode.appendChild( doc.createTextNode( "Пароль должен быть числовым!" ) );
	    } else if( pswd1.trim().length() < down_limit || pswd1.trim().length() > up_limit ) {
		rootNode.setAttribute( "status", "error" );
		rootNode.appendChild( doc.createTextNode( "Длина пароля должна быть от " + down_limit + " до " + up_limit + " символов!" ) );
	    } else if( ! pswd1.equals( pswd2 ) ) {
		rootNode.setAttribute( "status", "error" );
		rootNode.appendChild( doc.createTextNode( "Пароли не совпадают!" ) );
	    } else try {
		String pswd;
		String query;
		boolean is_pswd_valid = false;
		// -----------------------------
		// Пытаемся проверить старый пароль
		query = new StringBuffer()
			.append( "SELECT pswd FROM user_login_" ).append( mid ).append( " WHERE id=? AND cid=?" )
			.toString();
		PreparedStatement psSelectPswd = con.prepareStatement( query );
		psSelectPswd.setString( 1, login_id );
		psSelectPswd.setInt( 2, cid );
		ResultSet rs = psSelectPswd.executeQuery();
		// With no row for this id and cid, is_pswd_valid stays false and the wrong-old-password
		// message is shown, so a login of another contract cannot be changed here.
		if( rs.next() ) {
		    pswd = rs.getString( 1 );
		    // --------------------------
		    // сравнивваем введенный пароль с дайджестом
		    if( Utils.getDigest( old_pswd ).equals( pswd ) ) is_pswd_valid = true;
		    // --------------------------
		    // сравнивваем введенный пароль с простым паролем в таблице
		    else if( old_pswd.equals( pswd ) && ! pswd.matches( "[0-9a-f]{32}" ) ) is_pswd_valid = true;
		}
		// -----------------------------
		
		if( ! is_pswd_valid ) {
		    rootNode.setAttribute( "status", "error" );
		    rootNode.appendChild( doc.createTextNode( "Неверно введен старый пароль!" ) );
		} else if( con != null ) {
		    // --- меняем пароль
		    query = new StringBuffer()
			    .append( "UPDATE user_login_" ).append( mid ).append( " SET pswd=? WHERE id=?" )
			    .toString();
		    PreparedStatement ps = con.prepareStatement( query );
		    ps.setString( 1, Utils.getDigest( pswd1.trim() ) );
		    ps.setString( 2, login_id );
		    ps.executeUpdate();
		    rootNode.setAttribute( "status", "ok" );
		    // --- пишем запись в лог
		    boolean is_admin = ses.getAttribute( "admin" ) != null;
		    query = "INSERT INTO log_login_pswd VALUES ( now(), ?, ?, ? )";
		    PreparedStatement psUpdateLog = con.prepareStatement( query );
		    psUpdateLog.setInt( 1, is_admin ? 0 : -1 );
		    psUpdateLog.setInt( 2, mid );
		    psUpdateLog.setString( 3, login_id );
		    psUpdateLog.executeUpdate();
		}
	    } catch( SQLException e ) {
		rootNode.setAttribute( "status", "error" );
		rootNode.appendChild( doc.createTextNode( e.getLocalizedMessage() ) );
	    }
	}
    }
}

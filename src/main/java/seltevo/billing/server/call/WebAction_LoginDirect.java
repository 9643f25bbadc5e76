/*
 * Summarises one login's sessions for the chosen period, grouped by destination code. Each
 * destination becomes a "row" element with its title, call count, formatted time and cost, and the
 * directs element gets the totals. Rows are emitted only when a login parameter is given and it
 * belongs to the current contract; the logins list is emitted in every case.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;

import org.w3c.dom.Element;

public class WebAction_LoginDirect extends ActionBase {

    public void doAction() {
	// --------------------------
	Element directs = createElement( rootNode, "directs" );
	MonthPeriod per = getPeriodByYearsAndDays();
	LoginUtils lu = getLoginUtils();
	String login = getParameter( "login", null );
	// ---- договоры ------------------
	Element logins = createElement( rootNode, "logins" );
	lu.loginsList( logins, cid );
	//----------------------------------------
	if( login != null && lu.isContractLogin( Integer.parseInt( login ), cid ) ) {
	    String whatSelect = " dest_code, SUM(session_time), SUM(session_cost), COUNT(id) ";
	    String group = " GROUP BY dest_code";
	    VoiceUtils vu = getVoiceUtils();
	    int lid = Integer.parseInt( login );
	    // The result is null when the month's session table does not exist; the catch below then
	    // absorbs the failure, so no rows are written and the totals stay zero.
	    ResultSet rs = lu.selectSomthFromSessions( lid, per, whatSelect, null, group, null, null );
	    // Totals accumulate across rows; destinations with 3 calls / 120 s and 2 calls / 60 s give
	    // count 5 and time 180.
	    int _count = 0, _time = 0;
	    float _money = 0;
	    try {
		while( rs.next() ) {
		    int count = rs.getInt( 4 );
		    int time = rs.getInt( 2 );
		    float money = rs.getFloat( 3 );
		    _count += count;
		    _time += time;
		    _money += money;
		    // --- пишем результаты ---
		    Element row = createElement( directs, "row" );
		    row.setAttribute( "dest", vu.getDestTitle( rs.getInt( 1 ) ) );
		    row.setAttribute( "col", String.valueOf( count ) );
		    row.setAttribute( "time", Utils.formatSessionTime( time ) );
		    row.setAttribute( "sum", String.valueOf( money ) );
		}
		// Closing the statement also releases the result set opened by selectSomthFromSessions.
		rs.getStatement().close();
	    } catch( Exception ex ) {
		ex.printStackTrace();
	    }
	    directs.setAttribute( "count_amount", String.valueOf( _count ) );
	    directs.setAttribute( "time_amount", Utils.formatSessionTime( _time ) );
	    directs.setAttribute( "money_amount", Utils.formatCost( _money ) );
	    // The id is set only on this path, so the page marks a login as selected only when its
	    // data was shown.
	    logins.setAttribute( "id", login );
	}
    }
}

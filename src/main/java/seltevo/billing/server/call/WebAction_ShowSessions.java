/*
 * Shows one page of a login's sessions for the chosen period, together with totals and a page
 * count. The totals and the page query share the same filter string from getFilter, which returns
 * null here, so no extra conditions apply. getVoice_VoipFilter builds AND clauses from request
 * parameters but is not called in this class.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class WebAction_ShowSessions extends ActionBase {

    public void doAction() throws SQLException {
	Element sessions = createElement( rootNode, "sessions" );
	MonthPeriod per = getPeriodByYearsAndDays();
	LoginUtils lu = getLoginUtils();
	String module = getParameter("module");
	// ----- договора -----
	Element logins = createElement( rootNode, "logins" );
	lu.loginsList( logins, cid );
	// --------------------------
	int show_on_page = moduleSetup.getIntValue( "show.on.page.sessions", 25 );
	int page = getIntParameter( "page", 1 );
	String filter = getFilter( sessions );
	String login = getParameter( "login", null );

	//----------------------------------------
	if( login != null && lu.isContractLogin( Integer.parseInt( login ), cid ) ) {
	    logins.setAttribute( "id", login );
	    int lid = Integer.parseInt( login );
	    // ---- все суммарные показатели ----
	    int col = lu.addSums(module, sessions, lu, lid, per, filter);
	    // This is ceiling division: 51 sessions at 25 per page gives 2 + 1 = 3 pages, and 0
	    // sessions gives 0 pages.
	    int pages = col / show_on_page + ( col % show_on_page == 0 ? 0 : 1 );
	    sessions.setAttribute( "pages", String.valueOf( pages ) );
	    sessions.setAttribute( "page", String.valueOf( page ) );
	    // --- ответы -------------------
	    ResultSet rs = lu.getSessions( lid, per, true, page, show_on_page, " * ", filter );
	    // getSessions returns null when the month table is missing, and the base addSessions
	    // writes nothing.
	    if( rs != null ) { lu.addSessions( rs, sessions ); rs.getStatement().close(); }
	}
    }

    protected String getFilter( Element sessions ) {
	return null;
    }

    protected String getVoice_VoipFilter( Element sessions ) {
	StringBuffer result = new StringBuffer();
	//----- type -----
	int direct = getIntParameter( "direct", -1 );
	// Only positive values filter; the default -1 adds no clause but is still echoed.
	if( direct > 0 ) result.append( " AND type=" ).append( direct );
	sessions.setAttribute( "direct", String.valueOf( direct ) );
	//----- noFree -----
	String nofree = getParameter( "nofree" );
	// Any value of nofree, even an empty one, turns on the non-zero-cost filter.
	if( nofree != null ) {
		result.append(" AND session_cost!=0 ");
	    sessions.setAttribute( "nofree", "1" ); }
	//--------------------
	return result.toString();
    }
}

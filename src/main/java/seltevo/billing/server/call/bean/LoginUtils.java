/*
 * Holds the shared database helpers used by the login web actions for one module, identified by
 * mid. Logins are read from user_login_<mid> and aliases from user_alias_<mid>. Sessions come from
 * per-month tables named log_session_<mid>_<year><two-digit month>. con and mid must be set
 * through the constructor or init before any call. Subclasses supply getLoginByID and may override
 * getLoginColumn and addSessions. Methods that return a ResultSet leave its statement open, and
 * callers close it with rs.getStatement().close().
 */
package seltevo.billing.server.call.bean;

import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class LoginUtils {
    protected Connection con;
    protected int mid;

    public LoginUtils() {}

    public LoginUtils( Connection con, int mid ) {
	this.con = con;
	this.mid = mid;
    }

    /**
     * With the no-argument constructor, this call is needed before any query; until then con is
     * null.
     */
    public void init( Connection con, int mid ) {
	this.con = con;
	this.mid = mid;
    }

    /**
     * whatSelect, filter, group, order and limits are pasted into the SQL unescaped and in that
     * order, so each one must carry its own leading space and keyword, e.g. " AND type=2" or "
     * GROUP BY dest_code". Only lid and the day range are bound parameters. The method returns
     * null when whatSelect is null, the table is missing or the query fails.
     */
    public ResultSet selectSomthFromSessions( int lid, MonthPeriod per, String whatSelect, String filter, String group, String order, String limits ) {
	ResultSet rs = null;
	String tableName = getSessionTableName( per.getYear(), per.getMonth() );
	if( whatSelect != null ) {
	    try {
		if( Utils.tableExists( con, tableName ) ) {
		    StringBuffer query = new StringBuffer();
		    query.append( "SELECT " );
		    query.append( whatSelect );
		    query.append( " FROM " );
		    query.append( tableName );
		    // The day range is inclusive and uses only the day of month; the year and month come
		    // from the table name.
		    query.append( " WHERE lid=? AND DAYOFMONTH( session_start ) >= ? " );
		    query.append( " AND DAYOFMONTH( session_start ) <= ? " );
		    if( filter != null ) query.append( filter );
		    if( group != null ) query.append( group );
		    if( order != null ) query.append( order );
		    if( limits != null ) query.append( limits );
		    PreparedStatement ps = con.prepareStatement( query.toString() );
		    ps.setInt( 1, lid );
		    ps.setInt( 2, per.getDayFrom() );
		    ps.setInt( 3, per.getDayTo() );
		    rs = ps.executeQuery();
		}
	    } catch( SQLException ex ) { ex.printStackTrace(); }
	}
	return rs;
    }

    /**
     * Zero-pads months below 10, so mid 4 and month 3 give "log_session_4_" + year + "03", while
     * month 12 is appended as is.
     */
    private String getSessionTableName( int year, int month ) {
	StringBuffer sb = new StringBuffer( "log_session_" );
	sb.append( mid ).append( "_" );
	sb.append( year );
	if( month < 10 ) sb.append( "0" );
	sb.append( month );
	return sb.toString();
    }

    public Vector getSessionsColSumTime( int lid, MonthPeriod per ) throws SQLException {
	return getSessionsColSumTime( lid, per, null );
    }

    /**
     * The default values [count 0, cost 0f, time 0] keep the index order that callers cast from,
     * so a missing table yields zeros rather than an empty vector.
     */
    public Vector getSessionsColSumTime( int lid, MonthPeriod per, String filter ) throws SQLException {
	Vector result = new Vector();
	result.add( new Integer( 0 ) );
	result.add( new Float( 0 ) );
	result.add( new Integer( 0 ) );
	String whatSelect = " COUNT(id), SUM(session_cost), SUM(session_time) ";
	ResultSet rs = selectSomthFromSessions( lid, per, whatSelect, filter, null, null, null );
	if( rs != null && rs.next() ) {
	    result.set( 0, new Integer( rs.getInt( 1 ) ) );
	    result.set( 1, new Float( rs.getFloat( 2 ) ) );
	    result.add( 2, new Integer( rs.getInt( 3 ) ) );
	}
	if( rs != null ) rs.getStatement().close();
	return result;
    }
    /**
     * Has the same layout as getSessionsColSumTime, plus the input and output octet sums as Long
     * values at indexes 3 and 4.
     */
    public Vector getSessionsColSumTimeTinTout( int lid, MonthPeriod per, String filter ) throws SQLException {
	Vector result = new Vector();
	result.add( new Integer( 0 ) );
	result.add( new Float( 0 ) );
	result.add( new Integer( 0 ) );
	result.add( new Long( 0 ) );
	result.add( new Long( 0 ) );
	String whatSelect = " COUNT(id), SUM(session_cost), SUM(session_time),"
		+ "SUM(input_octets), SUM(output_octets)";
	ResultSet rs = selectSomthFromSessions( lid, per, whatSelect, filter, null, null, null );
	if( rs != null && rs.next() ) {
	    result.set( 0, new Integer( rs.getInt( 1 ) ) );
	    result.set( 1, new Float( rs.getFloat( 2 ) ) );
	    result.add( 2, new Integer( rs.getInt( 3 ) ) );
	    result.add( 3, new Long( rs.getLong( 4 ) ) );
	    result.add( 4, new Long( rs.getLong( 5 ) ) );
	}
	if( rs != null ) rs.getStatement().close();
	return result;
    }

    public ResultSet getSessions( int lid, MonthPeriod per,
	    boolean break_on_pages, int page_num, int rows_on_page, String columns ) {
	return getSessions( lid, per, break_on_pages, page_num, rows_on_page, columns, null );
    }

    public ResultSet getSessions( int lid, MonthPeriod per,
	    boolean break_on_pages, int page_num, int rows_on_page, String columns, String filter ) {
	StringBuffer limit = new StringBuffer();
	if( break_on_pages ) {
	    // Page 1 gives offset 0, and page 3 with 25 rows gives " LIMIT 50, 25"; without paging the
	    // limit is an empty string, which still appends nothing.
	    int from_rec = ( page_num - 1 ) * rows_on_page;
	    limit.append( " LIMIT " );
	    limit.append( from_rec );
	    limit.append( ", " );
	    limit.append( rows_on_page );
	}
	ResultSet result = selectSomthFromSessions( lid, per, columns, filter, null, " ORDER BY session_start ", limit.toString() );
	return result;
    }

    /**
     * Two aliases produce "[ a, b ]", because isLast suppresses the trailing comma. An existing
     * table with no aliases gives "[  ]", and a missing table gives "".
     */
    public String getLoginAliases( int lid ) throws SQLException {
	StringBuffer aliases = new StringBuffer();
	PreparedStatement ps = null;
	// --------------
	String tableName = new StringBuffer().append( "user_alias_" ).append( mid ).toString();
	if( Utils.tableExists( con, tableName ) ) {
	    aliases.append( "[ " );
	    String query = new StringBuffer().append( "SELECT login_alias FROM " ).append( tableName ).append( " WHERE login_id=?" ).toString();
	    ps = con.prepareStatement( query );
	    ps.setInt( 1, lid );
	    ResultSet rs = ps.executeQuery();
	    while( rs.next() ) {
		aliases.append( rs.isLast() ? rs.getString( 1 ) : new StringBuffer().append( rs.getString( 1 ) ).append( ", " ).toString() );
	    }
	    ps.close();
	    aliases.append( " ]" );
	}
	return aliases.toString();
    }

    /**
     * Each element is a Properties object with "id" and "login" keys; "login" holds whatever
     * column getLoginColumn names. A failure is printed and yields the rows collected so far.
     */
    public Vector getContractLogins( int cid ) {
	Vector result = new Vector();
	String query = null;
	try {
	    String loginColumn = getLoginColumn();
	    query = new StringBuffer()
		    .append( "SELECT id, " ).append( loginColumn )
		    .append( " FROM user_login_" ).append( mid )
		    .append( " WHERE cid=? ORDER BY " ).append( loginColumn )
		    .toString();
	    PreparedStatement ps = con.prepareStatement( query );
	    ps.setInt( 1, cid );
	    ResultSet rs = ps.executeQuery();
	    while( rs.next() ) {
		Properties prop = new Properties();
		prop.setProperty( "id", rs.getString( 1 ) );
		prop.setProperty( "login", rs.getString( 2 ) );
		result.addElement( prop );
	    }
	    ps.close();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	}
	return result;
    }

    public void loginsList( Element logins, int cid ) {
	Document doc = logins.getOwnerDocument();
	String loginColumn = getLoginColumn();
	String query = new StringBuffer()
		.append( "SELECT id, " ).append( loginColumn )
		.append( " FROM user_login_" ).append( mid )
		.append( " WHERE cid=? ORDER BY " ).append( loginColumn )
		.toString();
	try {
	    PreparedStatement ps = con.prepareStatement( query );
	    ps.setInt( 1, cid );
	    ResultSet rs = ps.executeQuery();
	    while( rs.next() ) {
		String id = rs.getString( 1 );
		// The title is the login value followed directly by its alias text, e.g. "100[ a ]", so
		// each login costs one extra alias query.
		String title = new StringBuffer().append( rs.getString( 2 ) ).append( getLoginAliases( Integer.parseInt( id ) ) ).toString();
		Element item = doc.createElement( "item" );
		logins.appendChild( item );
		item.setAttribute( "id", id );
		item.setAttribute( "title", title );
	    }
	    ps.close();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	}
    }

    /**
     * Returns true only when a row matches both id and cid; errors are printed and give false. The
     * web actions use it to keep a request from reaching another contract's login.
     */
    public boolean isContractLogin( int lid, int cid ) {
	boolean result = false;
	String query = new StringBuffer()
		.append( "SELECT id FROM user_login_" ).append( mid )
		.append( " WHERE id=? AND cid=?" )
		.toString();
	try {
	    PreparedStatement ps = con.prepareStatement( query );
	    ps.setInt( 1, lid );
	    ps.setInt( 2, cid );
	    result = ps.executeQuery().next();
	    ps.close();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	}
	return result;
    }

    /**
     * This is the override point for the column shown as the login name in lists, titles and
     * getContractLogins.
     */
    protected String getLoginColumn() {
	return "login";
    }

    public abstract Login getLoginByID( int lid );

    /**
     * Returns "" when the id is not found or the query fails.
     */
    public String getLoginTitle( int lid ) {
	String title = "";
	String query = new StringBuffer()
		.append( "SELECT " ).append( getLoginColumn() )
		.append( " FROM user_login_" ).append( mid )
		.append( " WHERE id=?" )
		.toString();
	try {
	    PreparedStatement ps = con.prepareStatement( query );
	    ps.setInt( 1, lid );
	    ResultSet rs = ps.executeQuery();
	    if( rs.next() ) title = rs.getString( 1 );
	    ps.close();
	} catch( Exception ex ) {
	    ex.printStackTrace();
	}
	return title;
    }

    /**
     * The body is empty here, so in this class WebAction_ShowSessions shows only the totals and
     * the page count.
     */
    public void addSessions( ResultSet rs, Element data ) {
    }

    /**
     * Modules "voice" and "voiceip" read the three-value sums, and every other module reads the
     * five-value sums. Traffic attributes are written per row only for "dialup", so for other
     * modules traff_in and traff_out stay 0 but are still set on data. Each login value gets its
     * alias text appended, as in loginsList.
     */
    public void addLoginsAmounts( MonthPeriod per, int cid, Element data, String module, LoginUtils lu ) throws SQLException {
	Vector logins = lu.getContractLogins( cid );
	int timeAmount = 0;
	int sessionsCol = 0;
	float moneyAmount = 0;
	long traff_in  = 0;
	long traff_out = 0;
	for( int i = 0; i < logins.size(); i++ ) {
	    Properties prop = (Properties) logins.elementAt( i );
	    String id = prop.getProperty( "id" );
	    String login = prop.getProperty( "login" );
	    Vector sums = (!module.equals("voiceip") && !module.equals("voice")) ?
		     lu.getSessionsColSumTimeTinTout( Integer.parseInt( id ), per, null )
		    : lu.getSessionsColSumTime( Integer.parseInt( id ), per );
	    // These casts depend on the index layout of the sums vectors.
	    int col = (Integer) sums.get( 0 );
	    float cost = (Float) sums.get( 1 );
	    int time = (Integer) sums.get( 2 );
	    timeAmount += time;
	    moneyAmount += cost;
		
	    sessionsCol += col;
	    // --- пишем результаты ---
	    Element row = data.getOwnerDocument().createElement( "row" );
	    data.appendChild( row );
	    row.setAttribute( "f0", new StringBuffer().append( login ).append( lu.getLoginAliases( Integer.parseInt( id ) ) ).toString() );
	    row.setAttribute( "f1", String.valueOf( col ) );
	    row.setAttribute( "f2", Utils.formatSessionTime( time ) );
	    row.setAttribute( "f3", Utils.formatCost( cost ) );
	    if( module.equals( "dialup" ) ) {
		long in = (Long) sums.get( 3 );
		long out = (Long) sums.get( 4 );
		traff_in += in;
		traff_out += out;
		row.setAttribute( "f4", String.valueOf( in ) );
		row.setAttribute( "f5", String.valueOf( out ) );
	    }
	}
	data.setAttribute( "time_amount", Utils.formatSessionTime( timeAmount ) );
	data.setAttribute( "count_amount", String.valueOf( sessionsCol ) );
	data.setAttribute( "money_amount", Utils.formatCost( moneyAmount ) );
	data.setAttribute( "traff_in", String.valueOf( traff_in ) );
	data.setAttribute( "traff_out", String.valueOf( traff_out ) );
    }

	/**
	 * Writes the totals for one login and filter onto data. The traffic attributes are written
	 * only for "dialup". It returns the session count, which WebAction_ShowSessions uses to work
	 * out the page count.
	 */
	public int addSums(String module, Element data, LoginUtils lu, int lid, MonthPeriod per, String filter) throws SQLException {
		Vector sums = (!module.equals( "voiceip" ) && !module.equals( "voice" )) ?
		    lu.getSessionsColSumTimeTinTout( lid, per, filter)
		    : lu.getSessionsColSumTime( lid, per, filter);
		int col = (Integer) sums.get( 0 );
		data.setAttribute( "count_amount", String.valueOf( col ) );

		float sum = (Float) sums.get( 1 );
		int time = (Integer) sums.get( 2 );
		data.setAttribute( "time_amount", Utils.formatSessionTime( time ) );
		data.setAttribute( "money_amount", Utils.formatCost( sum ) );
		if(module.equals( "dialup" )) {
		    data.setAttribute( "traff_in", ((Long) sums.get( 3 )).toString() );
		    data.setAttribute( "traff_out", ((Long) sums.get( 4 )).toString() );
		}
		return col;
    }
}

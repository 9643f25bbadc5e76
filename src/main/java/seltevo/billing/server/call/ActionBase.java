/*
 * Shared helpers for the call module's actions: picking login and voice utility implementations by
 * module name, reading report periods from request dates, changing passwords with a log row, NAS
 * lookups and listings, encoding odd logins for display and saving login time conditions. Each SQL
 * helper keeps its text in the inherited query field and its statement in ps, so the next helper
 * call replaces both.
 */
package seltevo.billing.server.call;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public abstract class ActionBase extends seltevo.billing.server.ActionBase {
	/**
	 * Loads the LoginUtils implementation for the dialup, voiceip or voice module and initialises
	 * it with this action's connection and module id. A null module is only reported on stderr and
	 * yields null.
	 */
	protected LoginUtils getLoginUtils() {
		LoginUtils result = null;
		if(module == null) {
			System.err.println("Error param in seltevo.billing.server.call.ActionBase::getLoginUtils()");
		}
		else {
			if(module.equals("dialup")) result = (LoginUtils) CommonUtils.classByName("seltevo.billing.server.dialup.bean.DialUpLoginUtils");
			else if(module.equals("voiceip")) result = (LoginUtils) CommonUtils.classByName("seltevo.billing.server.voiceip.bean.VoiceIpLoginUtils");
			else if(module.equals("voice")) result = (LoginUtils) CommonUtils.classByName("seltevo.billing.server.voice.bean.VoiceLoginUtils");
			result.init(con, mid);
		}

		return result;
	}

	protected VoiceUtils getVoiceUtils() {
		VoiceUtils result = null;
		if(module == null) {
			System.err.println("Error param in seltevo.billing.server.call.ActionBase::getVoiceUtils()");
		}
		else {
			if(module.equals("voiceip")) result = (VoiceUtils) CommonUtils.classByName("seltevo.billing.server.voiceip.bean.VoiceUtils");
			else if(module.equals("voice")) result = (VoiceUtils) CommonUtils.classByName("seltevo.billing.server.voice.bean.VoiceUtils");
			result.init(con, mid);
		}

		return result;
	}

	protected void addReportParams(LoginUtils lu, int lid, Element table) throws SQLException {
		table.setAttribute("date1", getParameter( "date1" ));
		table.setAttribute("date2", getParameter( "date2" ));
		// lid 0 means no single login, so the login attribute is left out; otherwise it is the
		// login title directly followed by its aliases, with no separator added here.
		if(lid != 0) {
			table.setAttribute("login", new StringBuffer().append(lu.getLoginTitle(lid)).append(lu.getLoginAliases(lid)).toString());
		}

		table.setAttribute("contractTitle", getContractTitle(cid));
		table.setAttribute("comment", getContractComment(cid));
	}

	protected void updatePassword(int mid, int lid, String value) throws SQLException {
		query = new StringBuffer()
		.append(" UPDATE ").append(" user_login_").append(mid)
		.append(" SET ").append(" pswd=? ")
		.append(" WHERE ").append(" id=? ")
		.toString();
		ps = getPreparedStatement( query );

		ps.setString ( 1 , value );
        ps.setInt    ( 2 , lid );
		// The log row (current time, acting userID, mid, lid) is written only when the update
		// changed at least one row, so an unknown lid leaves no log entry.
		if(ps.executeUpdate() > 0) {
			query = "INSERT INTO log_login_pswd VALUES ( now(), ?, ?, ? )";
			ps = getPreparedStatement( query );
			ps.setInt( 1 , userID );
			ps.setInt( 2 , mid );
			ps.setInt( 3 , lid );
			ps.executeUpdate();
		}
	}

	/**
	 * The defaults cover the current month: on any day in March, date1 defaults to the 1st of
	 * March and date2 to the 1st of April minus one day, the 31st of March.
	 */
	protected MonthPeriod getPeriod() {

		Calendar now = new GregorianCalendar();
		now.set( Calendar.DATE, 1 );
		Calendar date1 = getDate( "date1" , now );

		// Cloning keeps the calendar already handed over as the date1 default from being moved to
		// the month end.
		now = (Calendar) now.clone();
		now.add( Calendar.MONTH , 1 );
		now.add( Calendar.DATE , -1 );
		Calendar date2 = getDate( "date2" , now );

		MonthPeriod per = new MonthPeriod();
		// Year and month come only from date1 (Calendar months are zero-based, hence +1), and
		// date2 adds just its day of month.
		per.setData( date1.get( Calendar.YEAR ) , date1.get( Calendar.MONTH ) + 1 , date1.get( Calendar.DATE ) , date2.get( Calendar.DATE ) );
		return per;
	}

	protected MonthPeriod getPeriodByYearsAndDays() {

		// The showyears setting (default 2) sizes the years element, and the chosen year, month
		// and day range are echoed into it; day_to defaults to 31 whatever the month's length.
		int showYears = moduleSetup.getIntValue( "showyears" , 2 );
		Element date = getYearsElement( showYears );

		Calendar cur_date = new GregorianCalendar();
		int year 		= getIntParameter("year"		, cur_date.get(Calendar.YEAR));
		int month 		= getIntParameter("month"		, 1+cur_date.get(Calendar.MONTH));
		int day_from 	= getIntParameter("day_from"	, 1);
		int day_to 		= getIntParameter("day_to"		, 31);

		date.setAttribute("year"	, year +  "");
		date.setAttribute("month"	, month + "");
		date.setAttribute("day_from", day_from + "");
		date.setAttribute("day_to"	, day_to + "");

		MonthPeriod per = new MonthPeriod();
		per.setData( year, month, day_from, day_to );
		return per;
	}
	protected Hashtable getPools( int mid ) throws SQLException {
		Hashtable poolsTitles = new Hashtable();

		query = "SELECT id, identifier FROM nas_" + mid;
		ps = getPreparedStatement( query );
		ResultSet rs = ps.executeQuery();

		// Maps NAS id to identifier, both as strings. Hashtable refuses null values, so a NULL
		// identifier makes put throw NullPointerException.
		while ( rs.next() )
			poolsTitles.put( rs.getString(1) , rs.getString(2) );

		return poolsTitles;
	}

	/**
	* Преобразует логин во внутреннее представление В ТОМ СЛУЧАЕ, ЕСЛИ:
	* - содержит нечитаемые символы
	* - содержит недопустимые в логине символы
	*/

	protected String checkLogin(String login) {
		StringBuffer buf = new StringBuffer();
		if(login != null) {
			boolean valid = true;
			//Проверяем логин на допустимый набор символов
			for(int i = 0; i < login.length(); i ++) { //Проверка на нечитаемые и недопустимые в логине символы
				char ch = login.charAt(i);
				// A login is kept as is only if each character is a letter, a digit or one of the
				// listed marks, space included; an empty login passes.
				if(!Character.isLetterOrDigit(ch) && " -+!_.*/,:#\\@".indexOf(ch) == -1) {
					valid = false;
					break;
				}
			}

			if(!valid) {
				buf.append("HEX: ");
				// Each byte of the default-charset encoding becomes two Utils.HEX entries, high
				// nibble first: byte 0x9C gives indexes 9 and 12. Masking before the shift keeps
				// the index within 0..15 for negative bytes.
				byte[] bytes = login.getBytes();
				for(int i = 0; i < bytes.length; i ++) {
					buf.append(Utils.HEX[(bytes[i]&0xf0)>>4]);
					buf.append(Utils.HEX[bytes[i]&0x0f]);
				}
			}
			else buf.append(login);
		}

		return buf.toString();
	}

	protected void addNASList(Element rootNode, int mid) throws SQLException {
		Element nas = createElement(rootNode, "nas");

        // Lists only NAS entries active today: each date bound is either NULL or includes the
        // current date. Items are labelled "identifier [ comment ]" and sorted by identifier.
        query = new StringBuffer()
        .append("SELECT id, concat( identifier, ' [ ',  comment, ' ]' ) ")
        .append("FROM ").append("nas_").append(mid).append(" ")
        .append("WHERE ( isNull(date1) OR date1<=CURDATE() ) ")
        .append("AND ( isNull(date2) OR date2>=CURDATE() ) ")
        .append("ORDER BY identifier")
        .toString();

        ps = getPreparedStatement(query);
        ResultSet rs = ps.executeQuery();
        while(rs.next()) addListItem( nas , "item", rs.getString(1), rs.getString(2));
        rs.close();
	}

	/**
	* Добавляет ограничения для данного логина
	*/

	protected void insertLimitCondition(String id, String tc) throws SQLException {
		// A null login id or an empty condition string adds nothing.
		if(id == null || tc == null || tc.length() == 0) return;
		query = new StringBuffer().append("INSERT INTO user_login_condition_").append(mid).append(" VALUES ( ?, ?, ?, ?, ? )").toString();
		ps = getPreparedStatement(query);
		ps.setString(1, id);
		Hashtable inserted = new Hashtable();
		// Entries are separated by "-" and each is "hh_dw_dm_mm"; "8_1_0_0-9_1_0_0-8_1_0_0"
		// inserts two rows because the repeated third entry is skipped.
		StringTokenizer entries = new StringTokenizer(tc, "-");
		while(entries.hasMoreTokens()) {
			String entry = entries.nextToken();
			if(inserted.containsKey(entry)) continue;
			StringTokenizer st = new StringTokenizer(entry, "_");
			String hh = st.hasMoreTokens()? st.nextToken(): null;
			String dw = st.hasMoreTokens()? st.nextToken(): null;
			String dm = st.hasMoreTokens()? st.nextToken(): null;
			String mm = st.hasMoreTokens()? st.nextToken(): null;
			// An entry with fewer than four parts or a non-number makes parseInt throw. The error
			// is printed, the entry is not recorded in inserted, and the loop goes on with the
			// same statement and its bound login id.
			try {
			    ps.setInt(2, Integer.parseInt(hh));
			    ps.setInt(3, Integer.parseInt(dw));
			    ps.setInt(4, Integer.parseInt(dm));
			    ps.setInt(5, Integer.parseInt(mm));
			    ps.executeUpdate();
				inserted.put(entry, "");
			}
			catch(Exception ex) {ex.printStackTrace();}
		}
	}
}

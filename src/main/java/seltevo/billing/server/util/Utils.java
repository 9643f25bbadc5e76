/*
 * Static helpers for the billing server. One group copies or deletes the rows that match one key
 * column, checks for a table and creates it, and reads module ids; the copy goes into a DOM tree
 * as table and row elements. The other group formats session times and costs, converts IPv4
 * addresses between dotted text and a number, and builds MD5 digests and per-module monthly table
 * names. The JDBC helpers run on the caller's connection and never close it. Values that a helper
 * collects come back in a Vector.
 */
package seltevo.billing.server.util;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Element;

public class Utils {
	/**
	 * Upper-case hex digits indexed by nibble value; getDigest lower-cases each digit it takes
	 * from here.
	 */
	public static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes the rows of table where keyColumn = keyValue into tables as
	 * &lt;table name&gt;&lt;row column=value .../&gt;, and returns the returnColumn values.
	 */
	public static Vector addItemsFromRS(Connection con, Element tables, String table, String keyColumn, String keyValue,
			String returnColumn) throws SQLException {
		Vector result = new Vector();
		// The table element is added before the query runs, so a key with no rows still leaves an
		// empty table element under tables.
		Element tableNode = tables.getOwnerDocument().createElement("table");
		tableNode.setAttribute("name", table);
		tables.appendChild(tableNode);
		PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table + " WHERE " + keyColumn + "=?");
		ps.setString(1, keyValue);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		while(rs.next()) {
			Element row = tables.getOwnerDocument().createElement("row");
			// JDBC columns count from 1. A NULL value gives no attribute at all, while an empty
			// string gives an attribute with an empty value, so the two stay distinct.
			for(int i = 1; i <= md.getColumnCount(); i++) {
				String value = rs.getString(i);
				if(value != null) row.setAttribute(md.getColumnLabel(i), value);
			}
			tableNode.appendChild(row);
			// returnColumn is read by name from the same row; with null nothing is collected and
			// the returned Vector stays empty.
			if(returnColumn != null) result.add(rs.getString(returnColumn));
		}
		// Closing the statement also closes its result set.
		ps.close();
		return result;
	}

	/**
	 * Deletes the rows of table where keyColumn = keyValue and returns their returnColumn values.
	 */
	public static Vector deleteRowsFromTable(Connection con, String table, String keyColumn, String keyValue,
			String returnColumn) throws SQLException {
		Vector result = new Vector();
		PreparedStatement ps;
		// The returned values have to be read before the DELETE, because the rows are gone after
		// it; with returnColumn null only the delete runs.
		if(returnColumn != null) {
			ps = con.prepareStatement("SELECT " + returnColumn + " FROM " + table + " WHERE " + keyColumn + "=?");
			ps.setString(1, keyValue);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) result.add(rs.getString(1));
			ps.close();
		}
		ps = con.prepareStatement("DELETE FROM " + table + " WHERE " + keyColumn + "=?");
		ps.setString(1, keyValue);
		ps.executeUpdate();
		ps.close();
		return result;
	}

	/**
	 * The day before which the accounting period is closed: setting close.period.date (dd.MM.yyyy),
	 * none closed when it is not set.
	 */
	public static Calendar getClosePeriodDate(SetupData setup) {
		// The start of the epoch is the fallback, and any failure to parse leaves the calendar
		// there.
		Calendar result = new GregorianCalendar(1970, Calendar.JANUARY, 1);
		try {
			// SimpleDateFormat is lenient by default, so a day out of range rolls over instead of
			// failing: day 32 of month 01 parses as day 1 of month 02.
			result.setTime(new SimpleDateFormat("dd.MM.yyyy").parse(setup.getStringValue("close.period.date", "01.01.1970")));
		}
		catch(Exception ex) {}
		return result;
	}

	public static boolean tableExists(Connection con, String table) throws SQLException {
		// DATABASE() is the connection's current schema, so a table of the same name in another
		// schema does not count; count(*) yields one row even when nothing matches.
		PreparedStatement ps = con.prepareStatement(
				"SELECT count(*) FROM information_schema.tables WHERE table_schema=DATABASE() AND table_name=?");
		ps.setString(1, table);
		ResultSet rs = ps.executeQuery();
		boolean result = rs.next() && rs.getInt(1) > 0;
		ps.close();
		return result;
	}

	/**
	 * MD5 of the text as 32 lower-case hex digits.
	 */
	public static String getDigest(String s) {
		try {
			StringBuffer buf = new StringBuffer();
			// The text is hashed as UTF-8 bytes, so the digest does not depend on the platform's
			// default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			for(int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				// b is signed, and the mask is applied before the shift to drop the sign bits. For
				// example, byte -1 (0xFF) gives (0xF0 >> 4) = 15 and 0x0F = 15, written as "ff".
				buf.append(Character.toLowerCase(HEX[(b & 0xf0) >> 4])).append(Character.toLowerCase(HEX[b & 0x0f]));
			}
			return buf.toString();
		}
		catch(Exception ex) {
			// Every Java platform must support MD5 and UTF-8, so this wraps only the checked
			// exceptions that the two calls declare.
			throw new IllegalStateException(ex);
		}
	}

	public static String formatSessionTime(int seconds) {
		// Hours do not wrap at 24. For example, 90061 seconds gives 90061/3600 = 25, 90061/60 =
		// 1501 and 1501 % 60 = 1, and 90061 % 60 = 1, so the result is 25:01:01.
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static String formatSessionCost(float cost) {
		// Locale.US always gives '.' as the decimal point, whatever the default locale. Session
		// costs keep five places, while formatCost below keeps two.
		return String.format(Locale.US, "%.5f", cost);
	}

	public static String formatCost(float cost) {
		return String.format(Locale.US, "%.2f", cost);
	}

	public static String formatPhoneNumber(String number) {
		// null becomes an empty string; any other number is only trimmed of surrounding blanks.
		return number == null ? "" : number.trim();
	}

	/**
	 * Dotted quad to its unsigned value; -1 when it does not parse.
	 */
	public static long convertStringIPtoLong(String ip) {
		// The limit -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
		// refused, instead of passing as four.
		String[] parts = ip == null ? new String[0] : ip.trim().split("\\.", -1);
		if(parts.length != 4) return -1;
		long result = 0;
		for(int i = 0; i < parts.length; i++) {
			try {
				int n = Integer.parseInt(parts[i]);
				if(n < 0 || n > 255) return -1;
				result = result * 256 + n;
			}
			catch(NumberFormatException ex) {
				return -1;
			}
		}
		return result;
	}

	public static String convertIpToString(long ip) {
		// The inverse of convertStringIPtoLong: each shift followed by & 255 picks one octet, so
		// 167772161 turns back into 10.0.0.1.
		return (ip >> 24 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "." + (ip & 255);
	}

	public static int lastInsertId(Connection con) throws SQLException {
		// In MySQL, LAST_INSERT_ID() is kept per connection, so this must run on the same
		// connection as the insert, after it.
		ResultSet rs = con.createStatement().executeQuery("SELECT LAST_INSERT_ID()");
		rs.next();
		return rs.getInt(1);
	}

	public static String getModuleMonthTableName(String prefix, Calendar date, int mid) {
		// The name is the prefix, '_', the module id, '_', then the date's year and month as
		// yyyyMM, which gives each module a table per month.
		return prefix + "_" + mid + "_" + TimeUtils.format(date.getTime(), "yyyyMM");
	}

	/**
	 * Creates the table with createSql when it does not exist yet.
	 */
	public static void checkTable(Connection con, String table, String createSql) {
		try {
			// Existence is checked first, so createSql does not need IF NOT EXISTS. An
			// SQLException is printed and swallowed, so the caller is not told when creation
			// fails.
			if(!tableExists(con, table)) con.createStatement().executeUpdate(createSql);
		}
		catch(SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Ids of the installed modules whose server package is pkg.
	 */
	public static Vector getMidsByServerPacket(Connection con, String pkg) {
		Vector result = new Vector();
		try {
			// The module table stores a short name, so the package is compared with that name
			// after the server package prefix is added to it.
			PreparedStatement ps = con.prepareStatement("SELECT id FROM module WHERE concat('seltevo.billing.server.', name)=?");
			ps.setString(1, pkg);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) result.add(rs.getInt(1));
			ps.close();
		}
		catch(SQLException ex) {
			ex.printStackTrace();
		}
		return result;
	}
}

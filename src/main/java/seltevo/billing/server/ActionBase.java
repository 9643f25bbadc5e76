/*
 * Base of the server's actions. Server.runAction fills the protected fields (connection, reply
 * root, module, mid, cid, operator, setups, request) and then calls doAction. doAction reads the
 * request through the parameter helpers and writes its answer under rootNode with the element
 * helpers. The long and date readers return the given default on a missing or malformed value. The
 * list, report and address helpers build the XML layouts the client reads, and the SQL helpers run
 * on the shared con.
 */
package seltevo.billing.server;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An action of the server: the server sets the fields, runs doAction and sends rootNode back.
 */
public abstract class ActionBase {
	/**
	 * An instance field, so each action object created for a request has its own formatter.
	 */
	protected final DateFormat YYYYMM = new SimpleDateFormat("yyyyMM");

	/**
	 * Opened by the servlet for this one request and closed by it after doAction returns.
	 */
	protected Connection con;
	protected PreparedStatement ps;
	protected String query;
	protected Element rootNode;
	/**
	 * runAction overwrites both, passing -1 when the request has no mid or, for the client
	 * servlet, no cid. In the cabinet, cid is the session's contract.
	 */
	protected int mid = -1;
	protected int cid = -1;
	protected String module;
	/**
	 * The operator's row id and login for client requests; cabinet actions get 0 and null.
	 */
	protected int userID;
	protected String userName;
	/**
	 * runAction replaces it with one built from the module's config when mid > 0, and with a
	 * default-constructed one otherwise.
	 */
	protected DefaultServerSetup moduleSetup = new DefaultServerSetup();
	protected SetupData setup;
	protected HttpServletRequest request;

	public abstract void doAction() throws SQLException;

	/**
	 * Null when the request lacks the parameter.
	 */
	protected String getParameter(String name) {
		return request.getParameter(name);
	}

	protected String getParameter(String name, String def) {
		String value = request.getParameter(name);
		return value == null ? def : value;
	}

	protected int getIntParameter(String name, int def) {
		return CommonUtils.parseIntString(getParameter(name), def);
	}

	protected long getLongParameter(String name, long def) {
		try {
			// Trims first, so " 42 " gives 42. A missing parameter (null) or text such as "4.2"
			// falls to def through the catch.
			return Long.parseLong(getParameter(name).trim());
		}
		catch(Exception ex) {
			return def;
		}
	}

	protected Date getDateParameter(String name) {
		return getDateParameter(name, "dd.MM.yyyy", null);
	}

	protected Date getDateParameter(String name, Date def) {
		return getDateParameter(name, "dd.MM.yyyy", def);
	}

	protected Date getDateParameter(String name, String pattern, Date def) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient, so a day 31 in month 02 is rejected instead of rolling into the next
			// month. A missing parameter throws inside the try and also yields def.
			format.setLenient(false);
			return format.parse(getParameter(name).trim());
		}
		catch(Exception ex) {
			return def;
		}
	}

	/**
	 * The date of the parameter, or def itself when it is missing or does not parse.
	 */
	protected Calendar getDate(String name, Calendar def) {
		Date date = getDateParameter(name);
		if(date == null) return def;
		// The parsed text has no time part, so the result is midnight of that day in the default
		// time zone.
		Calendar result = new GregorianCalendar();
		result.setTime(date);
		return result;
	}

	protected Element createElement(Element parent, String name) {
		// The child is created in the parent's own document and appended before it is returned.
		Element element = parent.getOwnerDocument().createElement(name);
		parent.appendChild(element);
		return element;
	}

	protected void createTextNode(Element parent, String text) {
		// A null text becomes an empty text node, so the element still appears with no content.
		parent.appendChild(parent.getOwnerDocument().createTextNode(text == null ? "" : text));
	}

	protected void addListItem(Element parent, String tag, String id, String title) {
		Element item = createElement(parent, tag);
		item.setAttribute("id", id);
		// Only the title is guarded against null; id is set as given.
		item.setAttribute("title", title == null ? "" : title);
	}

	/**
	 * An item (id, title) for each row of the result: its first two columns.
	 */
	protected void addListItems(Element parent, ResultSet rs) throws SQLException {
		while(rs.next()) addListItem(parent, "item", rs.getString(1), rs.getString(2));
		// The result set is closed here, so callers must not read it again.
		rs.close();
	}

	protected PreparedStatement getPreparedStatement(String sql) throws SQLException {
		return con.prepareStatement(sql);
	}

	protected ResultSet executeQuery(String sql) throws SQLException {
		return con.createStatement().executeQuery(sql);
	}

	protected int lastInsertId() throws SQLException {
		return Utils.lastInsertId(con);
	}

	protected boolean tableExists(String table) throws SQLException {
		return Utils.tableExists(con, table);
	}

	/**
	 * Marks the reply as failed with the message; the action goes on.
	 */
	protected void setErrorStatus(String message) {
		// Server.reply sets status "ok" only when no status is present, so this value reaches the
		// client. The message is appended after whatever the action has already written.
		rootNode.setAttribute("status", "error");
		createTextNode(rootNode, message);
	}

	protected String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	protected String formatFullDate(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}

	/**
	 * A missing end prints as empty: only date1 gives "<date1> - ".
	 */
	protected String period(Date date1, Date date2) {
		return formatDate(date1) + " - " + formatDate(date2);
	}

	protected String convertIpToString(long ip) {
		return Utils.convertIpToString(ip);
	}

	protected java.sql.Date convertDateToSQL(Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	protected String getContractTitle(int cid) throws SQLException {
		return getContractColumn("title", cid);
	}

	protected String getContractComment(int cid) throws SQLException {
		return getContractColumn("comment", cid);
	}

	private String getContractColumn(String column, int cid) throws SQLException {
		// The column name is concatenated into the SQL; only the fixed names from the two callers
		// above reach it.
		PreparedStatement st = con.prepareStatement("SELECT " + column + " FROM contract WHERE id=?");
		st.setInt(1, cid);
		ResultSet rs = st.executeQuery();
		// No row and a NULL column both end as "".
		String result = rs.next() ? rs.getString(1) : null;
		st.close();
		return result == null ? "" : result;
	}

	/**
	 * Group number (as text) to its title; group n is bit n of contract.gr.
	 */
	protected Hashtable getContractGroups() throws SQLException {
		// Keys are group ids as text. Hashtable rejects null, so a NULL title makes put throw.
		Hashtable result = new Hashtable();
		ResultSet rs = executeQuery("SELECT id, title FROM contract_group");
		while(rs.next()) result.put(rs.getString(1), rs.getString(2));
		rs.close();
		return result;
	}

	/**
	 * Turns the &lt;report&gt; under root into a table the client shows:
	 * &lt;table title&gt;&lt;columns&gt;&lt;item title/&gt;...&lt;/columns&gt;&lt;data&gt;&lt;row f0.../&gt;. Layout 1
	 * has a row per group and a column per item; layout 2 a row per item.
	 */
	protected void buildReport(int layout, Document doc, Element root) {
		// Uses the first <report> anywhere under root; without one, report is null and the
		// getAttribute call below throws. doc is not read.
		Element report = (Element) root.getElementsByTagName("report").item(0);
		Element table = createElement(root, "table");
		table.setAttribute("title", report.getAttribute("title"));
		Element columns = createElement(table, "columns");
		Element data = createElement(table, "data");
		// Only the exact value "1" turns on the total.
		boolean needSum = "1".equals(report.getAttribute("needSum"));
		// Layout 2 has two columns, ids "0" and "1", and one row per item. With values 5, "x" and
		// 7, the rows are followed by an "Итого" row of 12, since a non-number counts as 0.
		if(layout == 2) {
			addListItem(columns, "item", "0", report.getAttribute("col_title1"));
			addListItem(columns, "item", "1", report.getAttribute("col_title2"));
			long sum = 0;
			NodeList items = report.getElementsByTagName("item");
			for(int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				addReportRow(data, item.getAttribute("title"), item.getAttribute("value"));
				sum += parseLong(item.getAttribute("value"));
			}
			if(needSum) addReportRow(data, "Итого", String.valueOf(sum));
			return;
		}
		// Every layout except 2 takes this path. Column 0 is the group title, columns 1..n come
		// from the items, and each row's fields f1..fn follow the item order.
		addListItem(columns, "item", "0", report.getAttribute("col_title"));
		NodeList groups = report.getElementsByTagName("group");
		for(int i = 0; i < groups.getLength(); i++) {
			NodeList items = ((Element) groups.item(i)).getElementsByTagName("item");
			Element row = createElement(data, "row");
			row.setAttribute("f0", ((Element) groups.item(i)).getAttribute("title"));
			long sum = 0;
			for(int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				// Columns come from the first group only, so later groups must list their items in
				// the same order. For two groups of three items with needSum, columns 0 to 4 are
				// made and f4 holds each row's total.
				if(i == 0) addListItem(columns, "item", String.valueOf(j + 1), item.getAttribute("title"));
				row.setAttribute("f" + (j + 1), item.getAttribute("value"));
				sum += parseLong(item.getAttribute("value"));
			}
			if(needSum) {
				if(i == 0) addListItem(columns, "item", String.valueOf(items.getLength() + 1), "Итого");
				row.setAttribute("f" + (items.getLength() + 1), String.valueOf(sum));
			}
		}
	}

	private void addReportRow(Element data, String title, String value) {
		Element row = createElement(data, "row");
		row.setAttribute("f0", title);
		row.setAttribute("f1", value);
	}

	/**
	 * Absent attributes arrive as "", and "" or any non-number gives 0, so it is left out of the
	 * sums.
	 */
	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		}
		catch(NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Adds a report to &lt;reports&gt;: its title, the client's parameter panel class and the action
	 * that makes it.
	 */
	protected void addReport(String title, String paramsClassName, String reportName) {
		// Reuses the first <reports> under rootNode, so repeated calls add to one list.
		NodeList list = rootNode.getElementsByTagName("reports");
		Element reports = list.getLength() > 0 ? (Element) list.item(0) : createElement(rootNode, "reports");
		Element item = createElement(reports, "item");
		item.setAttribute("id", reportName);
		item.setAttribute("title", title);
		item.setAttribute("class", paramsClassName);
	}

	protected boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * The cabinet's date selector: &lt;years&gt; with the current year and the showYears - 1 before it.
	 */
	protected Element getYearsElement(int showYears) {
		Element years = createElement(rootNode, "years");
		// With showYears 2 the items are the current year Y and Y-1, each used as both id and
		// title. A value of 0 leaves <years> empty.
		int year = new GregorianCalendar().get(Calendar.YEAR);
		for(int i = 0; i < showYears; i++) addListItem(years, "item", String.valueOf(year - i), String.valueOf(year - i));
		return years;
	}

	/**
	 * The pick lists of cities, streets, areas and quarters.
	 */
	protected void buildAddressLists() throws SQLException {
		// Each pair is a reply tag and a fixed table name; the table name is concatenated into the
		// query.
		String[][] lists = { { "cities", "address_city" }, { "streets", "address_street" }, { "areas", "address_area" },
				{ "quarters", "address_quarter" } };
		for(int i = 0; i < lists.length; i++) {
			Element element = createElement(rootNode, lists[i][0]);
			// Each list starts with an id-0 entry before the table's rows, which are sorted by
			// title.
			addListItem(element, "item", "0", "----------");
			addListItems(element, executeQuery("SELECT id, title FROM " + lists[i][1] + " ORDER BY title"));
		}
	}

	/**
	 * The contract's services of module mid.
	 */
	protected void createElementServices(Element services, int mid, int cid) throws SQLException {
		// DISTINCT lists a service once even when the contract holds it several times.
		PreparedStatement st = con.prepareStatement("SELECT DISTINCT t2.id, t2.title FROM contract_service AS t1, service AS t2 "
				+ "WHERE t1.cid=? AND t1.sid=t2.id AND t2.mid=? ORDER BY t2.title");
		st.setInt(1, cid);
		st.setInt(2, mid);
		addListItems(services, st.executeQuery());
	}

	/**
	 * The parts of s between delim: empty parts keep their places, but the lists the client sends
	 * end with delim, so nothing after the last one counts. None for null or "".
	 */
	protected Vector parseString(String s, String delim) {
		Vector result = new Vector();
		// Pattern.quote makes delim literal even for "|" or ".". String.split drops trailing empty
		// parts, so "a;;b;" with ";" gives a, "", b.
		if(s != null && s.length() > 0) result.addAll(java.util.Arrays.asList(s.split(java.util.regex.Pattern.quote(delim))));
		return result;
	}
}

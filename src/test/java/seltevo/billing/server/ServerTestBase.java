/*
 * Base class of the server tests. Once per test class it recreates the database, runs kernel.sql,
 * adds the dialup module with its settings and the admin operator, and starts a Server on a free
 * HTTP port. Subclasses then build rows with the static SQL helpers and call server actions
 * through post and action. These send forms the way the client does and return the XML reply's
 * root element for row, rows and first to read. All state is static and shared by the tests of one
 * class, and stopServer closes the server and connection after the last test.
 */
package seltevo.billing.server;

import seltevo.billing.server.util.SetupData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import seltevo.billing.server.dialup.bean.DialUpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A server on its own database (db.host, default 127.0.0.1:3306, root without password) with the
 * dialup module installed as mid 1 and the operator admin/admin.
 */
public abstract class ServerTestBase {
	protected static final String DB = "billing_test";
	protected static Server server;
	protected static SetupData setup;
	protected static String setupFile;
	protected static Connection con;
	protected static int port;
	protected static int smtpPort;

	@BeforeClass
	public static void startServer() throws Exception {
		String host = System.getProperty("db.host", "127.0.0.1:3306");
		// Connects without naming a database, so the test database can be dropped and made fresh
		// for each test class.
		try (Connection root = DriverManager.getConnection("jdbc:mariadb://" + host + "/", "root", "")) {
			root.createStatement().execute("DROP DATABASE IF EXISTS " + DB);
			root.createStatement().execute("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
		}
		// Binding to port 0 lets the system pick two free ports. Closing the sockets at the end of
		// the block leaves those ports free for the server and the SMTP catcher.
		try (ServerSocket socket = new ServerSocket(0); ServerSocket smtp = new ServerSocket(0)) {
			port = socket.getLocalPort();
			smtpPort = smtp.getLocalPort();
		}
		Path file = Files.createTempFile("data", ".data");
		// find.show.on.page=2 sets the two-row search pages that the client paging tests rely on,
		// and mail.smtp.port sends the server's mail to smtpPort.
		Files.write(file, ("db.url=jdbc:mariadb://" + host + "/" + DB + "\ndb.user=root\ndb.pswd=\nhttp.port=" + port
				+ "\nfind.show.on.page=2\nmail.smtp.host=127.0.0.1\nmail.smtp.port=" + smtpPort
				+ "\nadmin.pswd=master\n").getBytes(StandardCharsets.UTF_8));
		setupFile = file.toString();
		setup = new SetupData(setupFile);
		con = Server.getConnection(setup);
		Statement st = con.createStatement();
		String script = new String(Server.class.getResourceAsStream("/kernel.sql").readAllBytes(), StandardCharsets.UTF_8);
		// The (?m) flag makes ^ and $ match at each line, so every line starting with "--" is
		// emptied before the script is split on ";". Blank pieces are skipped.
		for(String sql : script.replaceAll("(?m)^--.*$", "").split(";")) if(sql.trim().length() > 0) st.execute(sql);
		st.execute("INSERT INTO module VALUES (1, 'dialup', 1)");
		// vendors supplies the two items that VendorsList returns, and show.on.page.sessions=2
		// sets the session report page size. card.module.id=5 matches the card_data_5 table that
		// the free-login test creates.
		st.execute("INSERT INTO module_config VALUES (1, 1, now(), 'main', 1, 'vendors=9=Cisco;14=Mikrotik\nshow.on.page.sessions=2\ncard.module.id=5')");
		// This is the operator that post() signs in as; the password is stored as its MD5 hash.
		st.execute("INSERT INTO user VALUES (1, 'admin', 'Администратор', md5('admin'))");
		server = new Server(setup);
		server.start();
	}

	/** The 10th of this month, 00:00: the day the session rows of the tests lie on. */
	protected static final Calendar DAY = new GregorianCalendar(new GregorianCalendar().get(Calendar.YEAR),
			new GregorianCalendar().get(Calendar.MONTH), 10);
	/**
	 * DAY's year and two-digit month, used as the suffix of monthly tables such as log_session_1_
	 * and nas_work_1_.
	 */
	protected static final String MONTH = new SimpleDateFormat("yyyyMM").format(DAY.getTime());

	/** "dd.MM.yyyy" of DAY, or with a pattern. */
	protected static String day(String pattern) {
		// Builds a formatter from the given pattern on each call, for example "yyyy-MM-dd" for SQL
		// or "dd.MM.yyyy" for the client's date fields.
		return new SimpleDateFormat(pattern).format(DAY.getTime());
	}

	protected static int insert(String sql) throws Exception {
		con.createStatement().execute(sql);
		// MariaDB keeps LAST_INSERT_ID per connection, so on con it gives the id generated by the
		// statement just run.
		return Integer.parseInt(value("SELECT LAST_INSERT_ID()"));
	}

	/** A new contract with one login of that number; returns the login id. */
	protected static int login(String contract, int login) throws Exception {
		// Returns the login's id, not the contract's; callers that need the contract read cid back
		// from user_login_1.
		int cid = insert("INSERT INTO contract (title, comment, gr) VALUES ('" + contract + "', 'c', 8)");
		return insert("INSERT INTO user_login_1 (cid, login, rp_mode, realm_group) VALUES (" + cid + ", " + login + ", 0, '')");
	}

	/** A session of DAY's month, as the RADIUS server writes it, through DialUpSession's tables. */
	protected static int session(int lid, int nas, String start, int seconds, float cost, String from, int status, int lr)
			throws Exception {
		// DialUpSession is set to DAY and mid 1, so it prepares the tables of DAY's month. The row
		// below goes into MONTH's table whatever start says, so start must lie in that month.
		DialUpSession s = new DialUpSession();
		s.setStartTime(DAY);
		s.setMid(1);
		s.checkAndCreateTables(con);
		// The stop time is computed in SQL as start plus the given seconds; start 10:00:00 with 60
		// s stops at 10:01:00. Port '3', number '555' and octets 1000/2000 are the same on every
		// row. The return value is the new session's id.
		return insert("INSERT INTO log_session_1_" + MONTH + " (lid, nas_id, nas_port, session_start, session_stop, session_time,"
				+ " session_cost, from_number, to_number, input_octets, output_octets, status, lr) VALUES (" + lid + ", " + nas
				+ ", '3', '" + start + "', '" + start + "' + INTERVAL " + seconds + " SECOND, " + seconds + ", " + cost + ", '"
				+ from + "', '555', 1000, 2000, " + status + ", " + lr + ")");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		con.close();
	}

	/**
	 * Posts the form as the client does, as admin/admin to module dialup, mid 1 unless given.
	 */
	protected static Element post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder("user=admin");
		// Wrapping the joined params in & makes "&pswd&" match only a whole element equal to pswd.
		String joined = "&" + String.join("&", params) + "&";
		if(!joined.contains("&pswd&")) form.append("&pswd=admin");
		// module and mid defaults are added only for executer. For example, action("VendorsList",
		// "module", "call") sends user, pswd and mid=1, then action=VendorsList&module=call.
		if(!joined.contains("&module&") && path.equals("executer")) form.append("&module=dialup");
		if(!joined.contains("&mid&") && path.equals("executer")) form.append("&mid=1");
		// params must hold name/value pairs, an even count; only the values are URL-encoded.
		for(int i = 0; i < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/" + path).openConnection();
		http.setDoOutput(true);
		http.setRequestMethod("POST");
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A reply status of 400 or above makes getInputStream throw IOException, which fails the
		// test; otherwise the body is parsed as XML.
		try (InputStream in = http.getInputStream()) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		}
	}

	protected static Element action(String action, String... params) throws Exception {
		// Puts the action name pair ahead of the caller's pairs.
		String[] all = new String[params.length + 2];
		all[0] = "action";
		all[1] = action;
		System.arraycopy(params, 0, all, 2, params.length);
		return post("executer", all);
	}

	protected static Element first(Element parent, String tag) {
		// getElementsByTagName searches all descendants in document order; when nothing matches,
		// item(0) is null and so is the result.
		return (Element) parent.getElementsByTagName(tag).item(0);
	}

	protected static Element row(Element reply, int index) {
		return (Element) reply.getElementsByTagName("row").item(index);
	}

	protected static int rows(Element reply) {
		return reply.getElementsByTagName("row").getLength();
	}

	protected static String value(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		// Returns null both when no row comes back and when the first column is SQL NULL.
		return rs.next() ? rs.getString(1) : null;
	}

	protected static void sql(String... statements) throws Exception {
		// Runs the statements in order, each on a fresh Statement of the shared connection.
		for(String sql : statements) con.createStatement().execute(sql);
	}
}

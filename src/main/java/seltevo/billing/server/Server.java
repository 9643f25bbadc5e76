/*
 * Starts the billing server. start reads the module table, creates each module by name through
 * reflection and runs its init and install, then opens an embedded Jetty with two servlets. Both
 * servlets extend XmlServlet, which opens a connection per request, lets the subclass fill an XML
 * <data> document and replies with it, turning an exception into an error status. Executer checks
 * an operator's login and runs Action<name>, while Cabinet handles subscriber login and then
 * WebAction_<name> for the session's contract. runAction resolves the action class through the
 * module's package list and fills the ActionBase fields before doAction.
 */
package seltevo.billing.server;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.server.util.DefaultServerSetup;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.Utils;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The billing server: installs the modules of the module table and serves their actions to the
 * client at /executer and the subscribers' web cabinet at /web.
 */
public class Server {
	private final SetupData setup;
	private org.eclipse.jetty.server.Server jetty;

	public Server(SetupData setup) {
		this.setup = setup;
	}

	public static void main(String[] args) throws Exception {
		// The settings file is the first argument, or "data.data" without one.
		Server server = new Server(new SetupData(args.length > 0 ? args[0] : "data.data"));
		server.start();
		// Blocks main until Jetty stops.
		server.jetty.join();
	}

	/**
	 * A connection to the database of the settings db.url, db.user, db.pswd, in the non-strict mode
	 * the modules are written for.
	 */
	public static Connection getConnection(SetupData setup) throws SQLException {
		Connection con = DriverManager.getConnection(setup.getStringValue("db.url", ""), setup.getStringValue("db.user", ""),
				setup.getStringValue("db.pswd", ""));
		// Clears the MySQL session SQL mode on every new connection.
		con.createStatement().execute("SET SESSION sql_mode=''");
		return con;
	}

	public void start() throws Exception {
		// Used only for installing modules and closed before Jetty starts; each request later
		// opens its own.
		Connection con = getConnection(setup);
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT id, name FROM module");
			while(rs.next()) {
				// A module name without a matching Module class makes start fail before Jetty is
				// created.
				ModuleBase module = getModule(rs.getString(2));
				module.init(con);
				// init runs before install, which receives the row's id.
				module.install(con, rs.getInt(1));
			}
		}
		finally {
			con.close();
		}
		// Port from http.port, 8080 by default.
		jetty = new org.eclipse.jetty.server.Server(setup.getIntValue("http.port", 8080));
		// SESSIONS gives requests the HttpSession that Cabinet keeps its login in.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new Executer()), "/executer");
		context.addServlet(new ServletHolder(new Cabinet()), "/web");
		jetty.setHandler(context);
		jetty.start();
	}

	public void stop() throws Exception {
		jetty.stop();
	}

	static ModuleBase getModule(String name) throws ReflectiveOperationException {
		// For name "dialup" the class is seltevo.billing.server.dialup.Module, built through its
		// no-arg constructor.
		return (ModuleBase) Class.forName("seltevo.billing.server." + name + ".Module").getDeclaredConstructor().newInstance();
	}

	/**
	 * The first of the packages that holds a concrete class named name.
	 */
	static Class findClass(Vector packages, String name) throws ClassNotFoundException {
		// Package entries end with ".", since name is appended directly. An abstract class of that
		// name is passed over, so the search goes on to later packages.
		for(int i = 0; i < packages.size(); i++) {
			try {
				Class result = Class.forName(packages.get(i) + name);
				if(!Modifier.isAbstract(result.getModifiers())) return result;
			}
			catch(ClassNotFoundException ex) {}
		}
		throw new ClassNotFoundException("Нет действия " + name);
	}

	/**
	 * Runs the action and puts its fields in place: with mid, the module of mid (its name, packages
	 * and active config), without it the packages of the module parameter; then that parameter's
	 * own package (the kernel's modules: report, contract).
	 */
	void runAction(Connection con, HttpServletRequest request, String action, Element rootNode, int cid, int userID, String userName)
			throws Exception {
		String module = request.getParameter("module");
		String name = module;
		// -1 when mid is absent or does not parse, which skips the lookup below.
		int mid = CommonUtils.parseIntString(request.getParameter("mid"), -1);
		DefaultServerSetup moduleSetup = new DefaultServerSetup();
		// With mid, the installed row decides the module name, overriding the module parameter.
		// Its LEFT JOIN gives a null config when the module has no config row.
		if(mid > 0) {
			PreparedStatement ps = con.prepareStatement(
					"SELECT t1.name, t2.config FROM module AS t1 LEFT JOIN module_config AS t2 ON t2.id=t1.config_id WHERE t1.id=?");
			ps.setInt(1, mid);
			ResultSet rs = ps.executeQuery();
			if(!rs.next()) throw new IllegalArgumentException("Модуль " + mid + " не установлен.");
			name = rs.getString(1);
			// The config text and the CRLF delimiter are handed to DefaultServerSetup.
			moduleSetup = new DefaultServerSetup(rs.getString(2), "\r\n");
		}
		Vector packages = new Vector();
		try {
			// A name with no Module class leaves packages empty here instead of failing.
			packages.addAll(Arrays.asList(getModule(name).getPackages()));
		}
		catch(ReflectiveOperationException ex) {}
		// Always tried last: the package of the raw module parameter, e.g. module=report gives
		// "seltevo.billing.server.report.".
		packages.add("seltevo.billing.server." + module + ".");
		ActionBase result = (ActionBase) findClass(packages, action).getDeclaredConstructor().newInstance();
		// Every field is set before doAction, because actions read them from there.
		result.con = con;
		result.rootNode = rootNode;
		// When mid is given this is the installed module's name, not the raw parameter.
		result.module = name;
		result.mid = mid;
		result.cid = cid;
		result.userID = userID;
		result.userName = userName;
		result.moduleSetup = moduleSetup;
		result.setup = setup;
		result.request = request;
		result.doAction();
	}

	static void reply(HttpServletResponse response, Document doc) throws IOException {
		Element root = doc.getDocumentElement();
		// Only fills in "ok" when the action or setError has not already set a status.
		if(!root.hasAttribute("status")) root.setAttribute("status", "ok");
		response.setContentType("text/xml; charset=UTF-8");
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(response.getOutputStream()));
		}
		catch(Exception ex) {
			// Transformer failures reach the servlet as IOException.
			throw new IOException(ex);
		}
	}

	static Document newReply() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// The root <data> element is the rootNode that actions write under.
			doc.appendChild(doc.createElement("data"));
			return doc;
		}
		catch(Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	static void setError(Document doc, String message) {
		Element root = doc.getDocumentElement();
		while(root.hasChildNodes()) root.removeChild(root.getFirstChild());
		root.setAttribute("status", "error");
		root.appendChild(doc.createTextNode(message));
	}

	/**
	 * A servlet that answers a request with an XML document, status="error" and the message when
	 * answering fails.
	 */
	abstract class XmlServlet extends HttpServlet {
		abstract void answer(HttpServletRequest request, Connection con, Document doc) throws Exception;

		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Must come before any parameter is read, or the parameters are decoded with the
			// container's default.
			request.setCharacterEncoding("UTF-8");
			Document doc = newReply();
			try {
				// One connection per request, closed in the finally even when answering fails.
				Connection con = getConnection(setup);
				try {
					answer(request, con, doc);
				}
				finally {
					con.close();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				// Exceptions without a message send their toString instead.
				setError(doc, ex.getMessage() == null ? ex.toString() : ex.getMessage());
			}
			reply(response, doc);
		}

		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// GET is answered exactly like POST.
			doPost(request, response);
		}
	}

	/**
	 * The client's requests: the operator (user, pswd), then Action&lt;action&gt; of the module.
	 */
	class Executer extends XmlServlet {
		void answer(HttpServletRequest request, Connection con, Document doc) throws Exception {
			// The stored pswd is compared as a digest. String.valueOf turns a missing pswd into
			// the text "null" before hashing.
			PreparedStatement ps = con.prepareStatement("SELECT id, login FROM user WHERE login=? AND pswd=?");
			ps.setString(1, request.getParameter("user"));
			ps.setString(2, Utils.getDigest(String.valueOf(request.getParameter("pswd"))));
			ResultSet rs = ps.executeQuery();
			if(!rs.next()) throw new IllegalArgumentException("Неверное имя пользователя или пароль.");
			// The class name is "Action" plus the action parameter; cid is -1 when absent, and the
			// operator's id and login come from the matched row.
			runAction(con, request, "Action" + request.getParameter("action"), doc.getDocumentElement(),
					CommonUtils.parseIntString(request.getParameter("cid"), -1), rs.getInt(1), rs.getString(2));
		}
	}

	/**
	 * The subscribers' web cabinet. action=login (userName, userPswd, midAuth) checks the login
	 * with the module's ModuleAuth, the admin.pswd setting passing as any login's password, and
	 * answers with the menu items of every module's WebMenu; any other action runs
	 * WebAction_&lt;action&gt; of the module mid for the contract of the session.
	 */
	class Cabinet extends XmlServlet {
		void answer(HttpServletRequest request, Connection con, Document doc) throws Exception {
			// String.valueOf makes a missing action the text "null", which falls into the branches
			// below, not the login branch.
			String action = String.valueOf(request.getParameter("action"));
			HttpSession session = request.getSession(true);
			if(action.equals("login")) {
				// A login drops any earlier session, so a stale clientid cannot outlive a new
				// attempt; the request.getSession() calls below work on a fresh session.
				session.invalidate();
				int code = login(request, con);
				if(code != 0) throw new IllegalArgumentException("Вход не выполнен, код " + code + ".");
				// A 0 from ModuleAuth is not enough: it must also have stored clientid in the new
				// session.
				if(request.getSession().getAttribute("clientid") == null) throw new IllegalStateException("Вход не выполнен.");
				// A login whose password matches admin.pswd also marks the session as admin.
				if(Utils.getDigest(request.getParameter("userPswd")).equals(adminHash())) request.getSession().setAttribute("admin", "1");
				addMenu(con, doc.getDocumentElement());
			}
			else if(session.getAttribute("clientid") == null) {
				throw new IllegalStateException("Вход не выполнен.");
			}
			else {
				// clientid must be an Integer; cabinet actions get userID 0 and a null userName.
				runAction(con, request, "WebAction_" + action, doc.getDocumentElement(), (Integer) session.getAttribute("clientid"), 0, null);
			}
		}

		private String adminHash() {
			return Utils.getDigest(setup.getStringValue("admin.pswd", ""));
		}

		private int login(HttpServletRequest request, Connection con) throws Exception {
			PreparedStatement ps = con.prepareStatement("SELECT name FROM module WHERE id=?");
			ps.setInt(1, CommonUtils.parseIntString(request.getParameter("midAuth"), -1));
			ResultSet rs = ps.executeQuery();
			// An unknown or unparsable midAuth gives code 2, which answer turns into an error.
			if(!rs.next()) return 2;
			// The credentials and this connection reach ModuleAuth as request attributes.
			request.setAttribute("userName", request.getParameter("userName"));
			request.setAttribute("userPswd", request.getParameter("userPswd"));
			request.setAttribute("con", con);
			Vector packages = new Vector(Arrays.asList(getModule(rs.getString(1)).getPackages()));
			// Only the module's own packages are searched here, with no fallback package as in
			// runAction.
			return ((ModuleAuth) findClass(packages, "ModuleAuth").getDeclaredConstructor().newInstance()).auth(request, adminHash());
		}

		private void addMenu(Connection con, Element root) throws Exception {
			Element menu = root.getOwnerDocument().createElement("menu");
			root.appendChild(menu);
			ResultSet rs = con.createStatement().executeQuery(
					"SELECT t1.id, t1.name, t2.config FROM module AS t1 LEFT JOIN module_config AS t2 ON t2.id=t1.config_id ORDER BY t1.id");
			while(rs.next()) {
				// Each installed module needs a concrete WebMenu class; if one is missing,
				// findClass throws and the whole login answers with an error.
				WebMenuBase webMenu = (WebMenuBase) findClass(new Vector(Arrays.asList(getModule(rs.getString(2)).getPackages())), "WebMenu")
						.getDeclaredConstructor().newInstance();
				webMenu.menu = menu;
				webMenu.mid = rs.getInt(1);
				// Each menu gets its own module's config text.
				webMenu.moduleSetup = new DefaultServerSetup(rs.getString(3), "\r\n");
				webMenu.addItems();
			}
		}
	}
}

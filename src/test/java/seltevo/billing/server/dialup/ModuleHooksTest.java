/*
 * Exercises Module's install, close, serialize and delete hooks for module instances 1 and 7.
 * Every test gets a fresh Module from module(), which calls init(con) before any hook runs.
 * contractWithLogin fills one row in each of the five per-login tables, so each hook has data in
 * every table it touches.
 */
package seltevo.billing.server.dialup;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import java.sql.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class ModuleHooksTest extends ServerTestBase {
	/**
	 * init must run before any hook is called, and each call returns a new instance.
	 */
	private static Module module() throws Exception {
		Module module = new Module();
		module.init(con);
		return module;
	}

	private static void contractWithLogin(int cid, int lid) throws Exception {
		// The condition row links to the limit row through LAST_INSERT_ID(), so it has to be
		// inserted right after the limit row.
		sql("INSERT INTO user_login_1 (id, cid, login, rp_mode, realm_group) VALUES (" + lid + ", " + cid + ", " + lid + ", 0, '')",
				"INSERT INTO user_alias_1 VALUES (" + lid + ", 'a" + lid + "')",
				"INSERT INTO radius_pair_1 (id, pair_name, pair_value) VALUES (" + lid + ", 'Framed-MTU', '1500')",
				"INSERT INTO user_login_limit_1 (lid, sid) VALUES (" + lid + ", 1)",
				"INSERT INTO user_login_condition_1 (llid, hh) VALUES (LAST_INSERT_ID(), 8)");
	}

	@Test
	public void installsAndUninstallsTables() throws Exception {
		// Installing a second time must not fail, and the count still shows eight tables. The
		// backslash escapes the underscore in LIKE, so only names ending in a literal _7 match.
		module().install(con, 7);
		module().install(con, 7);
		assertEquals("8", value("SELECT count(*) FROM information_schema.tables WHERE table_schema=DATABASE() AND table_name LIKE '%\\_7'"));
		module().uninstall(con, 7);
		assertEquals("0", value("SELECT count(*) FROM information_schema.tables WHERE table_schema=DATABASE() AND table_name LIKE '%\\_7'"));
	}

	@Test
	public void closesContractLogins() throws Exception {
		contractWithLogin(50, 500);
		// Closing the contract sets date2 of its logins to the given date.
		module().closeContract(50, 1, Date.valueOf("2026-11-30"));
		assertEquals("2026-11-30", value("SELECT date2 FROM user_login_1 WHERE id=500"));
	}

	@Test
	public void serializesContractData() throws Exception {
		contractWithLogin(60, 600);
		Element tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("tables");
		module().serializeContract(60, 1, tables);
		String[] names = { "user_login_1", "radius_pair_1", "user_alias_1", "user_login_limit_1", "user_login_condition_1" };
		// Expects one table element per per-login table, in this order, each holding the single
		// row that contractWithLogin made.
		assertEquals(names.length, tables.getChildNodes().getLength());
		for(int i = 0; i < names.length; i++) {
			Element table = (Element) tables.getChildNodes().item(i);
			assertEquals(names[i], table.getAttribute("name"));
			assertEquals(1, table.getElementsByTagName("row").getLength());
		}
		// The third element is the alias table, so its row carries login_alias a600.
		assertEquals("a600", ((Element) tables.getChildNodes().item(2).getFirstChild()).getAttribute("login_alias"));
	}

	@Test
	public void deletesContractData() throws Exception {
		contractWithLogin(70, 700);
		contractWithLogin(71, 710);
		module().deleteContract(70, 1);
		assertEquals("0", value("SELECT count(*) FROM user_login_1 WHERE cid=70"));
		assertEquals("0", value("SELECT count(*) FROM user_alias_1 WHERE login_id=700"));
		assertEquals("0", value("SELECT count(*) FROM radius_pair_1 WHERE id=700"));
		assertEquals("0", value("SELECT count(*) FROM user_login_limit_1 WHERE lid=700"));
		// Each contract got one condition row, so a count of 1 means contract 70's row was removed
		// and 71's was kept.
		assertEquals("1", value("SELECT count(*) FROM user_login_condition_1"));
	}
}

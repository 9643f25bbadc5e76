package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Element;

public class LoginActionsTest extends ServerTestBase {
	private static int contracts = 0;

	private static String newContract() throws Exception {
		sql("INSERT INTO contract (title) VALUES ('c" + (++contracts) + "')");
		return value("SELECT max(id) FROM contract");
	}

	private static String newLogin(String cid, String alias) throws Exception {
		Element reply = action("UpdateLoginInfo", "lid", "0", "cid", cid, "access", "0", "session", "2",
				"date1", new SimpleDateFormat("dd.MM.yyyy").format(new Date()), "alias", alias, "comment", "note");
		assertEquals("ok", reply.getAttribute("status"));
		return value("SELECT max(id) FROM user_login_1");
	}

	@Test
	public void createsLoginAndListsContractLogins() throws Exception {
		String cid = newContract();
		String lid = newLogin(cid, "Bob bob2");
		newLogin(cid, "");
		Element reply = action("ContractInfo", "cid", cid);
		assertEquals(2, rows(reply));
		assertEquals(lid, row(reply, 0).getAttribute("f0"));
		assertEquals("bob bob2", row(reply, 0).getAttribute("f2"));
		assertEquals("allow", row(reply, 0).getAttribute("f5"));
		assertNotEquals(row(reply, 0).getAttribute("f1"), row(reply, 1).getAttribute("f1"));
	}

	@Test
	public void updatesLoginAndRefusesTakenAlias() throws Exception {
		String cid = newContract();
		newLogin(cid, "taken");
		String lid = newLogin(cid, "mine");
		action("UpdateLoginInfo", "lid", lid, "cid", cid, "access", "1", "session", "5", "date1", "01.03.2026",
				"date2", "31.12.2026", "alias", "other", "comment", "changed");
		Element login = first(action("GeneralLoginInfo", "lid", lid), "login");
		assertEquals("01.03.2026", login.getAttribute("date1"));
		assertEquals("1", login.getAttribute("status"));
		assertEquals("other", login.getAttribute("alias"));

		Element reply = action("UpdateLoginInfo", "lid", lid, "cid", cid, "access", "0", "session", "1", "alias", "Taken",
				"comment", "");
		assertEquals("error", reply.getAttribute("status"));
		assertEquals("Алиас \"taken\" - существует", reply.getTextContent());
		assertEquals("changed", value("SELECT comment FROM user_login_1 WHERE id=" + lid));
	}

	@Test
	public void setsPasswordAndLogsIt() throws Exception {
		String lid = newLogin(newContract(), "");
		action("UpdatePassword", "lid", lid, "value", "secret");
		assertEquals("secret", value("SELECT pswd FROM user_login_1 WHERE id=" + lid));
		Element log = action("PasswordLog", "lid", lid);
		assertEquals(1, rows(log));
		assertEquals("admin [ Администратор ]", row(log, 0).getAttribute("f1"));
	}

	@Test
	public void deletesLoginOnlyWithoutSessions() throws Exception {
		String cid = newContract();
		String used = newLogin(cid, "used");
		String unused = newLogin(cid, "unused");
		String table = "log_session_1_" + new SimpleDateFormat("yyyyMM").format(new Date());
		sql("CREATE TABLE IF NOT EXISTS " + table + " ( id int auto_increment primary key, lid int, session_start datetime )",
				"INSERT INTO " + table + " (lid, session_start) VALUES (" + used + ", CURDATE())");

		Element reply = action("DeleteLogin", "cid", cid, "id", used);
		assertEquals("error", reply.getAttribute("status"));
		assertEquals("1", value("SELECT count(*) FROM user_login_1 WHERE id=" + used));

		action("DeleteLogin", "cid", cid, "id", unused);
		assertEquals("0", value("SELECT count(*) FROM user_login_1 WHERE id=" + unused));
		assertEquals("0", value("SELECT count(*) FROM user_alias_1 WHERE login_id=" + unused));
	}

	@Test
	public void savesAndShowsRadiusAttributes() throws Exception {
		String lid = newLogin(newContract(), "");
		// "Framed-MTU" = "1500" and "Class" = "" in realm "r", hex encoded as the client sends them
		action("UpdateRadiusInfo", "lid", lid, "atribut", hex("Framed-MTU") + ", " + hex("Class") + ",",
				"value", hex("1500") + ", ,", "realm", ", " + hex("r") + ",", "rp_mode", "1", "realm_group", "g");
		Element reply = action("RadiusInfo", "lid", lid);
		assertEquals(2, rows(reply));
		assertEquals("1500", row(reply, 0).getAttribute("f1"));
		assertEquals("Class", row(reply, 1).getAttribute("f0"));
		assertEquals("r", row(reply, 1).getAttribute("f2"));
		assertEquals("1", first(reply, "realmOptions").getAttribute("rp_mode"));
		assertEquals("g", first(reply, "realmOptions").getAttribute("realm_group"));
	}

	private static String hex(String s) {
		StringBuilder buf = new StringBuilder();
		for(char ch : s.toCharArray()) buf.append(String.format("%04X", (int) ch));
		return buf.toString();
	}

	@Test
	public void savesAndShowsAddress() throws Exception {
		sql("INSERT INTO address_city (title) VALUES ('Город')");
		String cid = newContract();
		String lid = newLogin(cid, "");
		action("UpdateAddressInfo", "lid", lid, "cid", cid, "cityid", "1", "areaid", "0", "streetid", "0", "house", "12",
				"frac", "а", "flat", "3", "address", "Город,,,12,а,,,,3,");
		Element reply = action("AddressInfo", "lid", lid);
		assertEquals("12", first(reply, "address").getAttribute("house"));
		assertEquals("3", first(reply, "address").getAttribute("flat"));
		assertEquals("Город", ((Element) first(reply, "cities").getElementsByTagName("item").item(1)).getAttribute("title"));
	}

	@Test
	public void savesListsAndDeletesLimits() throws Exception {
		String cid = newContract();
		String lid = newLogin(cid, "");
		sql("INSERT INTO service (title, mid) VALUES ('Dial-Up', 1)", "INSERT INTO contract_service VALUES (" + cid + ", LAST_INSERT_ID())");
		action("UpdateLimitService", "lid", lid, "type", "2", "num", "1", "param1", "60", "param2", "0", "sid", "1",
				"date1", "01.01.2026", "kr", "8_1_0_0-9_1_0_0-8_1_0_0");
		Element reply = action("ListServicesLimit", "cid", cid, "lid", lid);
		assertEquals("Dial-Up", first(first(reply, "services"), "item").getAttribute("title"));
		Element limit = first(first(reply, "limit"), "service");
		assertEquals("60", limit.getAttribute("param1"));
		assertEquals("01.01.2026", limit.getAttribute("date1"));
		assertEquals(2, limit.getElementsByTagName("item").getLength());

		action("DeleteLimit", "lid", lid);
		assertEquals("0", value("SELECT count(*) FROM user_login_limit_1 WHERE lid=" + lid));
		assertEquals("0", value("SELECT count(*) FROM user_login_condition_1"));
	}
}

package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class MonitorTest extends ServerTestBase {
	private static Element monitor(String... params) throws Exception {
		String[] all = new String[params.length + 6];
		System.arraycopy(new String[] { "date", day("dd.MM.yyyy HH:mm"), "from", "1", "to", "1" }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		return action("GetLogAndError", all);
	}

	@Test
	public void showsErrorsOfTheDayPagedAndByNas() throws Exception {
		int nas = insert("INSERT INTO nas_1 (identifier, ipaddr, comment) VALUES ('pool', 167772161, 'main')");
		int lid = login("Ошибки", 4001);
		sql("CREATE TABLE log_error_1_" + MONTH + " ( log_rec_id int auto_increment primary key, cid int, lid int, dt datetime,"
				+ " login varchar(50), nas_id int, error_code int )");
		for(int i = 0; i < 55; i++) {
			sql("INSERT INTO log_error_1_" + MONTH + " (cid, lid, dt, login, nas_id, error_code) SELECT cid, id, '" + day("yyyy-MM-dd")
					+ " 12:00:00' - INTERVAL " + i + " MINUTE, 'ab\u0001', " + (i == 0 ? nas : 0) + ", 2 FROM user_login_1 WHERE id=" + lid);
		}
		Element first = monitor("mode", "error", "nasList", "1");
		assertEquals("2", first(first, "table").getAttribute("maxPage"));
		assertEquals(50, rows(first));
		assertEquals("Ошибки", row(first, 0).getAttribute("f3"));
		assertEquals("HEX: 616201", row(first, 0).getAttribute("f4"));
		assertEquals("10.0.0.1", row(first, 0).getAttribute("f5"));
		assertEquals("[02] Login password error", row(first, 0).getAttribute("f6"));
		assertEquals("pool [ main ]", first(first(first, "nas"), "item").getAttribute("title"));

		assertEquals(5, rows(monitor("mode", "error", "page", "2")));
		assertEquals(1, rows(monitor("mode", "error", "nas", String.valueOf(nas))));
		assertEquals(0, rows(action("GetLogAndError", "mode", "error", "from", "-1", "to", "1")));
	}

	@Test
	public void showsSessionsOfTheDayAndActiveOnes() throws Exception {
		int lid = login("Сеансы", 4101);
		session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 90, 1.5f, "8123", 1, 11);
		session(lid, 1, day("yyyy-MM-dd") + " 11:00:00", 60, 1f, "8123", 0, 12);
		session(lid, 1, day("yyyy-MM-") + "12 10:00:00", 60, 1f, "8123", 1, 13);

		Element logs = monitor("mode", "logs", "lid", String.valueOf(lid), "cid", value("SELECT cid FROM user_login_1 WHERE id=" + lid));
		assertEquals(2, rows(logs));
		assertEquals("11", row(logs, 0).getAttribute("f0"));
		assertEquals("Сеансы", row(logs, 0).getAttribute("f2"));
		assertEquals("0:01:30", row(logs, 0).getAttribute("f6"));
		assertEquals("8123 / 555", row(logs, 0).getAttribute("f8"));
		assertEquals("c", first(logs, "contract").getAttribute("comment"));

		Element active = monitor("mode", "active", "lid", String.valueOf(lid));
		assertEquals(1, rows(active));
		assertEquals("true", row(active, 0).getAttribute("f3"));
	}

	@Test
	public void showsRadiusLogOfARow() throws Exception {
		sql("CREATE TABLE log_server_1_" + MONTH + " ( id int primary key, requests text )",
				"INSERT INTO log_server_1_" + MONTH + " VALUES (12, 'User-Name=bob\nNAS-Port=3\nplain')");
		Element reply = action("GetRadiusLogInfo", "module", "call", "id", "12", "date", day("dd.MM.yyyy"));
		assertEquals(3, rows(reply));
		assertEquals("User-Name=bob", row(reply, 0).getTextContent());
		assertEquals("plain", row(reply, 2).getTextContent());
	}

	@Test
	public void deletesClosedSessionAndItsCost() throws Exception {
		int lid = login("Удаление", 4201);
		String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
		int kept = session(lid, 1, day("yyyy-MM-dd") + " 09:00:00", 60, 2f, "", 1, 21);
		int gone = session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 60, 3f, "", 1, 22);
		session(lid, 1, day("yyyy-MM-dd") + " 11:00:00", 60, 4f, "", 0, 23);
		sql("INSERT INTO session_account_1_" + MONTH + " VALUES (" + cid + ", " + kept + ", 1, 2), (" + cid + ", " + gone + ", 1, 3)",
				"INSERT INTO contract_account VALUES (" + cid + ", " + DAY.get(1) + ", " + (DAY.get(2) + 1) + ", 1, 5)");

		action("DeleteSession", "cid", cid, "id", "23", "date", day("dd.MM.yyyy"));
		assertEquals("3", value("SELECT count(*) FROM log_session_1_" + MONTH + " WHERE lid=" + lid));

		action("DeleteSession", "cid", cid, "id", "22", "date", day("dd.MM.yyyy"));
		assertEquals("0", value("SELECT count(*) FROM log_session_1_" + MONTH + " WHERE id=" + gone));
		assertEquals("2", value("SELECT summa FROM contract_account WHERE cid=" + cid));
		assertEquals("2", value("SELECT summa3 FROM contract_balance WHERE cid=" + cid));
	}
}

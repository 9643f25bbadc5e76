package seltevo.billing.server.dialup;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class SessionReportsTest extends ServerTestBase {
	@Test
	public void showsConnectLogNewestFirst() throws Exception {
		int lid = login("Лог", 5001);
		session(lid, 1, day("yyyy-MM-dd") + " 08:00:00", 60, 1f, "1", 1, 1);
		session(lid, 1, day("yyyy-MM-dd") + " 09:00:00", 3700, 2f, "2", 1, 2);
		Element reply = action("LoginConnectLog", "id", String.valueOf(lid));
		assertEquals(2, rows(reply));
		assertEquals(day("dd.MM.yyyy") + " 09:00:00", row(reply, 0).getAttribute("f0"));
		assertEquals("1:01:40", row(reply, 0).getAttribute("f2"));
		assertEquals("1000 / 2000", row(reply, 0).getAttribute("f5"));
	}

	@Test
	public void showsSessionsOfALoginPageByPage() throws Exception {
		int lid = login("Сессии", 5101);
		for(int i = 1; i <= 3; i++) session(lid, 1, day("yyyy-MM-dd") + " 1" + i + ":00:00", 60, 0.5f, "", 1, 0);
		String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
		String[] period = { "date1", day("01.MM.yyyy"), "date2", day("28.MM.yyyy") };
		Element page1 = action("LoginSessions", "module", "dialup", "cid", cid, "id", String.valueOf(lid), "loadList", "1",
				"date1", period[1], "date2", period[3]);
		Element data = first(first(page1, "table"), "data");
		assertEquals("2", data.getAttribute("pages"));
		assertEquals("3", data.getAttribute("count_amount"));
		assertEquals("1.50", data.getAttribute("money_amount"));
		assertEquals("6000", data.getAttribute("traff_out"));
		assertEquals(2, rows(page1));
		assertEquals("5101[  ]", first(first(page1, "logins"), "item").getAttribute("title"));
		assertEquals("Сессии", first(page1, "table").getAttribute("contractTitle"));

		Element page2 = action("LoginSessions", "module", "dialup", "cid", cid, "id", String.valueOf(lid), "page", "2",
				"date1", period[1], "date2", period[3]);
		assertEquals(1, rows(page2));
		assertEquals(day("dd.MM.yyyy") + " 13:00:00", row(page2, 0).getAttribute("f0"));
	}

	@Test
	public void showsAmountsOfContractLogins() throws Exception {
		int lid = login("Наработка", 5201);
		String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
		int other = insert("INSERT INTO user_login_1 (cid, login, rp_mode, realm_group) VALUES (" + cid + ", 5202, 0, '')");
		session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 120, 1f, "", 1, 0);
		session(other, 1, day("yyyy-MM-dd") + " 10:00:00", 60, 2f, "", 1, 0);
		Element reply = action("LoginsAmount", "module", "dialup", "cid", cid, "date1", day("01.MM.yyyy"));
		Element data = first(first(reply, "table"), "data");
		assertEquals(2, rows(reply));
		assertEquals("0:03:00", data.getAttribute("time_amount"));
		assertEquals("3.00", data.getAttribute("money_amount"));
		assertEquals("5201[  ]", row(reply, 0).getAttribute("f0"));
		assertEquals("2000", row(reply, 1).getAttribute("f5"));
	}
}

/*
 * Tests the server actions on logins and sessions. It covers creating and updating logins with the
 * alias check, deleting logins only when they have no sessions, listing free login numbers with
 * and without card codes, and deleting a closed session together with its charge. Logins are made
 * through UpdateLoginInfo with lid 0. Results are read back both from the XML replies and straight
 * from the database.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Element;

public class LoginActionsTest extends ServerTestBase {
	/**
	 * Numbers the titles c1, c2 and so on of the contracts made in this class.
	 */
	private static int contracts = 0;

	private static String newContract() throws Exception {
		sql("INSERT INTO contract (title) VALUES ('c" + (++contracts) + "')");
		// The newest contract is taken to be the one with the highest id.
		return value("SELECT max(id) FROM contract");
	}

	private static String newLogin(String cid, String alias) throws Exception {
		// lid 0 asks for a new login; date1 is today's date in the client's format.
		Element reply = action("UpdateLoginInfo", "lid", "0", "cid", cid, "access", "0", "session", "2",
				"date1", new SimpleDateFormat("dd.MM.yyyy").format(new Date()), "alias", alias, "comment", "note");
		assertEquals("ok", reply.getAttribute("status"));
		// The reply is checked only for its status, so the new login is found by the highest id.
		return value("SELECT max(id) FROM user_login_1");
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

		// Taken differs from the existing alias taken only in case, and is still refused.
		Element reply = action("UpdateLoginInfo", "lid", lid, "cid", cid, "access", "0", "session", "1", "alias", "Taken",
				"comment", "");
		assertEquals("error", reply.getAttribute("status"));
		assertEquals("Алиас \"taken\" - существует", reply.getTextContent());
		// The refused update changes nothing, so the comment from the first update stays.
		assertEquals("changed", value("SELECT comment FROM user_login_1 WHERE id=" + lid));
	}

	@Test
	public void deletesLoginOnlyWithoutSessions() throws Exception {
		String cid = newContract();
		String used = newLogin(cid, "used");
		String unused = newLogin(cid, "unused");
		String older = newLogin(cid, "older");
		// sessions of this moment, one of a login made in an earlier month
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		session(Integer.parseInt(used), 1, now, 60, 1f, "", 1, 0);
		session(Integer.parseInt(older), 1, now, 60, 1f, "", 1, 0);
		// Moves older's date1 back a month after its session was written; deletion is refused for
		// this login as well.
		sql("UPDATE user_login_1 SET date1=CURDATE() - INTERVAL 1 MONTH WHERE id=" + older);
		assertEquals("error", action("DeleteLogin", "cid", cid, "id", older).getAttribute("status"));

		Element reply = action("DeleteLogin", "cid", cid, "id", used);
		assertEquals("error", reply.getAttribute("status"));
		assertEquals("1", value("SELECT count(*) FROM user_login_1 WHERE id=" + used));

		action("DeleteLogin", "cid", cid, "id", unused);
		assertEquals("0", value("SELECT count(*) FROM user_login_1 WHERE id=" + unused));
		// The login's row in user_alias_1 is removed along with it.
		assertEquals("0", value("SELECT count(*) FROM user_alias_1 WHERE login_id=" + unused));
	}

	@Test
	public void listsFreeLoginsLeavingOutCards() throws Exception {
		login("free", 3001);
		login("free", 3003);
		// 3002 and 3004 are card codes with statuses 1 and 2, while 3001 and 3003 are taken
		// logins.
		sql("CREATE TABLE card_data_5 ( card_code int, status int )", "INSERT INTO card_data_5 VALUES (3002, 1), (3004, 2)");
		Element all = action("FreeLogins", "module", "call", "from", "3000", "to", "3004");
		// Of 3000 to 3004, the taken 3001 and 3003 drop out, leaving three numbers joined with %
		// signs.
		assertEquals("3", all.getAttribute("count"));
		assertEquals("Свободные логины:%3000%3002%3004%", first(all, "logins").getTextContent());
		Element noCards = action("FreeLogins", "module", "call", "from", "3000", "to", "3004", "ec", "1");
		// With ec=1, card 3002 (status 1) is dropped but 3004 (status 2) is kept.
		assertEquals("Свободные логины:%3000%3004%", first(noCards, "logins").getTextContent());
	}

	@Test
	public void deletesClosedSessionAndItsCost() throws Exception {
		int lid = login("Удаление", 4201);
		String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
		// kept, gone and the third session have lr 21, 22 and 23; only the third has status 0.
		int kept = session(lid, 1, day("yyyy-MM-dd") + " 09:00:00", 60, 2f, "", 1, 21);
		int gone = session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 60, 3f, "", 1, 22);
		session(lid, 1, day("yyyy-MM-dd") + " 11:00:00", 60, 4f, "", 0, 23);
		// session_account charges 2 for kept and 3 for gone, and contract_account holds 5 = 2 + 3
		// for DAY's year and month. DAY.get(2) is the zero-based month, hence the + 1.
		sql("INSERT INTO session_account_1_" + MONTH + " VALUES (" + cid + ", " + kept + ", 1, 2), (" + cid + ", " + gone + ", 1, 3)",
				"INSERT INTO contract_account VALUES (" + cid + ", " + DAY.get(1) + ", " + (DAY.get(2) + 1) + ", 1, 5)");

		// The id sent is 23, the lr of the status-0 session; no row is removed.
		action("DeleteSession", "cid", cid, "id", "23", "date", day("dd.MM.yyyy"));
		assertEquals("3", value("SELECT count(*) FROM log_session_1_" + MONTH + " WHERE lid=" + lid));

		action("DeleteSession", "cid", cid, "id", "22", "date", day("dd.MM.yyyy"));
		assertEquals("0", value("SELECT count(*) FROM log_session_1_" + MONTH + " WHERE id=" + gone));
		// 5 − 3 = 2 is left in contract_account, and the same 2 shows in summa3 of
		// contract_balance.
		assertEquals("2", value("SELECT summa FROM contract_account WHERE cid=" + cid));
		assertEquals("2", value("SELECT summa3 FROM contract_balance WHERE cid=" + cid));
	}
}

/*
 * Drives the subscriber web cabinet of the dial-up module through post("web", ...), covering
 * log-in, the session list, the balance and password change. A JVM-wide cookie store, set up once,
 * keeps a log-in alive across later requests, so each test logs in before calling cabinet actions.
 * The subscriber login lid is created once and shared by all tests.
 */
package seltevo.billing.server.dialup;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class WebCabinetTest extends ServerTestBase {
	private static int lid;

	@BeforeClass
	public static void subscriber() throws Exception {
		// URL connections consult the default CookieHandler, so cookies from the log-in reply are
		// sent with later posts.
		CookieHandler.setDefault(new CookieManager());
		lid = login("Абонент", 7001);
		sql("UPDATE user_login_1 SET pswd='secret1' WHERE id=" + lid, "INSERT INTO user_alias_1 VALUES (" + lid + ", 'abon')");
	}

	private static Element web(String... params) throws Exception {
		return post("web", params);
	}

	private static Element logIn(String name, String pswd) throws Exception {
		return web("action", "login", "userName", name, "userPswd", pswd, "midAuth", "1");
	}

	@Test
	public void logsInByNumberOrAliasAndShowsMenu() throws Exception {
		// A wrong password gives code 3 and an unknown name gives code 2, both as text replies.
		assertEquals("Вход не выполнен, код 3.", logIn("7001", "wrong").getTextContent());
		assertEquals("Вход не выполнен, код 2.", logIn("nobody", "secret1").getTextContent());
		// Before a successful log-in, a cabinet action reports status error.
		assertEquals("error", web("action", "ShowSessions", "mid", "1").getAttribute("status"));

		Element menu = first(logIn("abon", "secret1"), "menu");
		// The menu has three items, and the first opens the dial-up session view.
		assertEquals(3, menu.getElementsByTagName("item").getLength());
		Element item = first(menu, "item");
		assertEquals("ShowSessions", item.getAttribute("action"));
		assertEquals("Просмотр сессий DialUp", item.getAttribute("title"));
		assertEquals("dialup", item.getAttribute("module"));
		// The password master is also accepted for this login.
		assertEquals("ok", logIn("7001", "master").getAttribute("status"));

		int closed = login("Закрыт", 7002);
		sql("UPDATE contract SET date2='2020-01-01' WHERE id=(SELECT cid FROM user_login_1 WHERE id=" + closed + ")",
				"UPDATE user_login_1 SET pswd='secret2' WHERE id=" + closed);
		// A login whose contract was closed by date2 is refused with a message that has no code.
		assertEquals("Вход не выполнен.", logIn("7002", "secret2").getTextContent());
	}

	@Test
	public void showsSessionsAndBalance() throws Exception {
		logIn("7001", "secret1");
		// Creates three sessions today of 60, 120 and 180 s, starting at 01:00, 02:00 and 03:00,
		// each costing 1.
		for(int i = 1; i <= 3; i++) session(lid, 1, day("yyyy-MM-dd") + " 0" + i + ":00:00", 60 * i, 1f, "", 1, 0);
		// Calendar months count from 0, so 1 is added for the action's month.
		String[] period = { "year", day("yyyy"), "month", String.valueOf(DAY.get(2) + 1) };
		Element page2 = web("action", "ShowSessions", "mid", "1", "module", "dialup", "login", String.valueOf(lid), "page", "2",
				period[0], period[1], period[2], period[3]);
		Element sessions = first(page2, "sessions");
		// Three sessions over two pages, with one row on page 2, means two rows per page. The
		// total time is 360 s, shown as 0:06:00.
		assertEquals("2", sessions.getAttribute("pages"));
		assertEquals("0:06:00", sessions.getAttribute("time_amount"));
		assertEquals(1, rows(page2));
		// The login title is its number followed by its alias in brackets.
		assertEquals("7001[ abon ]", first(first(page2, "logins"), "item").getAttribute("title"));
		// a login of another contract shows nothing
		int foreign = login("Чужой", 7003);
		session(foreign, 1, day("yyyy-MM-dd") + " 05:00:00", 60, 1f, "", 1, 0);
		// The foreign login belongs to another contract, so its session is not shown to this
		// subscriber.
		assertEquals(0, rows(web("action", "ShowSessions", "mid", "1", "module", "dialup", "login", String.valueOf(foreign),
				period[0], period[1], period[2], period[3])));

		Element balance = first(web("action", "ShowLoginsBalance", "mid", "1", "module", "dialup", period[0], period[1], period[2],
				period[3]), "amounts");
		// Only this contract's three sessions are counted, at 1 each, giving 3.00. The foreign
		// session is left out.
		assertEquals("3", balance.getAttribute("count_amount"));
		assertEquals("3.00", balance.getAttribute("money_amount"));
	}

	@Test
	public void changesPasswordByItsRules() throws Exception {
		int other = login("Смена", 7101);
		// The stored password is an MD5 hash. Giving the hash itself is refused, while the plain
		// text logs in.
		sql("UPDATE user_login_1 SET pswd=md5('old12') WHERE id=" + other);
		assertEquals("Вход не выполнен, код 3.", logIn("7101", value("SELECT md5('old12')")).getTextContent());
		logIn("7101", "old12");
		String id = String.valueOf(other);
		// Each refused call breaks one rule: a length from 5 to 15, matching new entries, or a
		// correct old password.
		assertEquals("Длина пароля должна быть от 5 до 15 символов!", web("action", "ChangeLoginPassword", "mid", "1", "login", id,
				"old_pswd", "old12", "pswd1", "abc", "pswd2", "abc").getTextContent());
		assertEquals("Пароли не совпадают!", web("action", "ChangeLoginPassword", "mid", "1", "login", id, "old_pswd", "old12",
				"pswd1", "abcdef", "pswd2", "abcdeg").getTextContent());
		assertEquals("Неверно введен старый пароль!", web("action", "ChangeLoginPassword", "mid", "1", "login", id, "old_pswd",
				"bad", "pswd1", "abcdef", "pswd2", "abcdef").getTextContent());
		Element ok = web("action", "ChangeLoginPassword", "mid", "1", "login", id, "old_pswd", "old12", "pswd1", "abcdef", "pswd2",
				"abcdef");
		assertEquals("ok", ok.getAttribute("status"));
		// The new password is stored as its MD5 hash, and the change is logged with uid -1.
		assertEquals(value("SELECT md5('abcdef')"), value("SELECT pswd FROM user_login_1 WHERE id=" + id));
		assertEquals("ok", logIn("7101", "abcdef").getAttribute("status"));
		assertEquals("-1", value("SELECT uid FROM log_login_pswd WHERE lid=" + id));
	}
}

/*
 * Drives the dial-up session, card, NAS and login beans directly against the test database, the
 * way the RADIUS server calls them. Each test builds rows through the ServerTestBase helpers,
 * calls the bean, and then reads the resulting rows back with value(). Monthly tables are named
 * with the MONTH suffix, which matches the shared DAY calendar.
 */
package seltevo.billing.server.call.bean;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;
import seltevo.billing.server.card.bean.Card;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.dialup.bean.DialUpLogin;
import seltevo.billing.server.dialup.bean.DialUpLoginUtils;
import seltevo.billing.server.dialup.bean.DialUpSession;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * The beans as the RADIUS server calls them.
 */
public class SessionBeansTest extends ServerTestBase {
	@Test
	public void accountsASession() throws Exception {
		// The cid is read back from the new login row so the contract bean can be loaded by it.
		int lid = login("Учет", 1101);
		int cid = Integer.parseInt(value("SELECT cid FROM user_login_1 WHERE id=" + lid));
		DialUpSession session = new DialUpSession();
		session.setStartTime(DAY);
		session.setMid(1);
		session.setLogRecordId(500);
		session.setContract(new ContractManager(con).getContractByID(cid));
		session.setLogin(new DialUpLoginUtils(con, 1).getLoginByID(lid));
		// Creates this month's session tables. The log table starts empty, so the checks below see
		// only what this test writes.
		session.checkAndCreateTables(con);
		assertEquals("0", value("SELECT count(*) FROM log_session_1_" + MONTH));

		// Two charges on service 2 add up, 1.5 + 1 = 2.5, in the session account, the contract
		// account and the summa3 balance alike.
		session.updateBalanceAndAccounts(con, 2, 1.5f);
		session.updateBalanceAndAccounts(con, 2, 1f);
		Calendar hour = (Calendar) DAY.clone();
		hour.set(Calendar.HOUR_OF_DAY, 14);
		// Both calls land in the same bucket, day 10 at hour 14, so their amounts add to 60 + 30 =
		// 90.
		session.updateLoginAccount(con, hour, 2, 60, 1.5f);
		session.updateLoginAccount(con, hour, 2, 30, 1f);
		assertEquals("2.50000", value("SELECT summa FROM session_account_1_" + MONTH + " WHERE session_id=500 AND sid=2"));
		assertEquals("2.5", value("SELECT summa FROM contract_account WHERE cid=" + cid + " AND sid=2"));
		assertEquals("2.5", value("SELECT summa3 FROM contract_balance WHERE cid=" + cid));
		assertEquals("10 14 90", value("SELECT concat(dm, ' ', hh, ' ', amount) FROM login_account_1_" + MONTH + " WHERE lid=" + lid));

		SessionUtils utils = new SessionUtils(con, 1);
		// The expected 1.5 is 0.5 + 1 for sessions 500 and 501. So setSessionAccount replaces
		// session 500's earlier 2.5 instead of adding to it, and the contract account is rebuilt
		// from the session sums.
		utils.setSessionAccount(DAY, 500, 2, 0.5f, cid);
		utils.setSessionAccount(DAY, 501, 2, 1f, cid);
		utils.setContractAccountFromSessionAccount(DAY, cid);
		assertEquals("1.5", value("SELECT summa FROM contract_account WHERE cid=" + cid + " AND sid=2"));
	}

	@Test
	public void createsLoginFromCard() throws Exception {
		int cid = insert("INSERT INTO contract (title, date1) VALUES ('Карта', '2026-01-05')");
		CardCallUtils utils = new CardCallUtils(con, 1);
		// A card whose last argument is 0 gets -1 and no login. With 1, a login is made from the
		// card's second and third arguments.
		assertEquals(-1, utils.createLogin(cid, new Card(3, 777001, "1234", 0)));
		int lid = utils.createLogin(cid, new Card(4, 777002, "4321", 1));
		// The login's date1 copies the contract's date1, and its comment carries the card's first
		// argument.
		assertEquals("777002 4321 2026-01-05 Card N 4",
				value("SELECT concat(login, ' ', pswd, ' ', date1, ' ', comment) FROM user_login_1 WHERE id=" + lid));
		assertEquals("0", value("SELECT uid FROM log_login_pswd WHERE lid=" + lid));
	}

	@Test
	public void loadsNasOfADayWithItsConfig() throws Exception {
		int config = insert("INSERT INTO nas_config_1 (title, config) VALUES ('c', 'port.count=30\r\nname=x')");
		// 'old' is closed by date2 before the requested day, so only 'now' is returned.
		sql("INSERT INTO nas_1 (identifier, ipaddr, date1, config_id) VALUES ('old', 1, '2020-01-01', 0)",
				"UPDATE nas_1 SET date2='2020-12-31' WHERE identifier='old'",
				"INSERT INTO nas_1 (identifier, ipaddr, date1, config_id) VALUES ('now', 167772162, '2021-01-01', " + config + ")");
		NasUtils utils = new NasUtils(con, 1);
		// Month 5 is June, since GregorianCalendar counts months from 0.
		Vector list = utils.loadNasList(new GregorianCalendar(2021, 5, 1));
		assertEquals(1, list.size());
		NAS nas = (NAS) list.get(0);
		assertEquals("now", nas.getIdentifier());
		// The config text is split on CRLF into key=value entries.
		utils.loadConfig(nas);
		assertEquals(30, nas.getConfig().getIntValue("port.count", 0));
	}

	@Test
	public void findsLoginByNumberOrAliasWithItsPairs() throws Exception {
		int lid = login("Радиус", 1201);
		sql("INSERT INTO user_alias_1 VALUES (" + lid + ", 'radius')",
				"INSERT INTO radius_pair_1 VALUES (" + lid + ", 'Framed-MTU', '1500', ''), (" + lid + ", 'Idle-Timeout', '60', ' ISP ')");
		DialUpLoginUtils utils = new DialUpLoginUtils(con, 1);
		// The login number and the alias both find the same row, and an unknown name gives null.
		assertEquals(lid, utils.findLogin("1201").getId());
		DialUpLogin login = utils.findLogin("radius");
		assertEquals(lid, login.getId());
		assertEquals("default", login.getRealmGroup());
		utils.loadAVPPairs(login);
		// Pairs are grouped by realm: an empty realm goes under "default", and ' ISP ' is trimmed
		// and lowercased to "isp".
		assertEquals("1500", ((Properties) login.getAvpPairs().get("default")).getProperty("Framed-MTU"));
		assertEquals("60", ((Properties) login.getAvpPairs().get("isp")).getProperty("Idle-Timeout"));
		assertNull(utils.findLogin("nobody"));
	}
}

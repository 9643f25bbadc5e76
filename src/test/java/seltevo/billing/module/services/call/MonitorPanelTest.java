/*
 * GUI tests of the dialup monitor tab. They cover the error log of a day, paged and filtered by
 * NAS; the session log and active sessions; contract search by number, alias and title; the RADIUS
 * request log; and the popup menu on a session. Rows are written straight into the month's log
 * tables, whose names end in MONTH, and days are picked in the calendar dialog, which dialogs
 * answers with DAY.
 */
package seltevo.billing.module.services.call;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.services.dialup.DialUpServiceConfigMonitor;

import javax.swing.JMenuItem;

import org.junit.Test;
import org.w3c.dom.Element;

public class MonitorPanelTest extends ClientTestBase {
	/** Picks DAY in the day button's calendar, as a user does. */
	static void pickDay(CallServiceConfigMonitor panel) throws Exception {
		// bGButton1 opens a CalendarDialog, which dialogs fills with DAY before clicking its OK.
		dialogs(() -> panel.bGButton1.doClick());
	}

	static void popup(CallServiceConfigMonitor panel, String command) {
		// Popup items are matched by action command, and each one that matches is clicked.
		for(int i = 0; i < panel.popup.getComponentCount(); i++) {
			if(panel.popup.getComponent(i) instanceof JMenuItem && command.equals(((JMenuItem) panel.popup.getComponent(i)).getActionCommand())) {
				((JMenuItem) panel.popup.getComponent(i)).doClick();
			}
		}
	}

	@Test
	public void showsErrorsLogsAndActiveSessionsOfADay() throws Exception {
		int nas = insert("INSERT INTO nas_1 (identifier, ipaddr, comment) VALUES ('pool', 167772161, 'main')");
		int lid = login("Монитор", 401);
		sql("UPDATE contract SET mode=1, closesumma=100 WHERE title='Монитор'", "INSERT INTO user_alias_1 VALUES (" + lid + ", 'mon')",
				"CREATE TABLE log_error_1_" + MONTH + " ( log_rec_id int auto_increment primary key, cid int, lid int, dt datetime,"
						+ " login varchar(50), nas_id int, error_code int )");
		// The loop writes 52 errors one minute apart; only the first two carry this NAS, so one
		// page of 50 is followed by a page of 2, and the NAS filter keeps 2.
		for(int i = 0; i < 52; i++) {
			sql("INSERT INTO log_error_1_" + MONTH + " (cid, lid, dt, login, nas_id, error_code) VALUES (0, 0, '" + day("yyyy-MM-dd")
					+ " 12:00:00' - INTERVAL " + i + " MINUTE, 'x', " + (i < 2 ? nas : 0) + ", 5)");
		}
		session(lid, nas, day("yyyy-MM-dd") + " 10:00:00", 60, 1f, "8123", 1, 31);
		// an error of another contract, asked for with this contract's id and no login, keeps its own title
		int other = login("Другой", 402);
		sql("INSERT INTO log_error_1_" + MONTH + " (cid, lid, dt, login, nas_id, error_code) SELECT cid, 0, '"
				+ day("yyyy-MM-11 12:00:00") + "', 'y', 0, 5 FROM user_login_1 WHERE id=" + other);
		// The server action is called directly: asked with this contract's id and no login, it
		// still gives the other contract's title in f3.
		Element errors = action("GetLogAndError", "mode", "error", "cid", value("SELECT cid FROM user_login_1 WHERE id=" + lid),
				"date", day("11.MM.yyyy 00:00"));
		assertEquals("Другой", row(errors, 0).getAttribute("f3"));
		session(lid, nas, day("yyyy-MM-dd") + " 11:00:00", 60, 1f, "8124", 0, 32);

		CallServiceConfigMonitor panel = configTab(DialUpServiceConfigMonitor.class);
		assertEquals(1, panel.nas.getList().getModel().getSize());
		pickDay(panel);
		assertEquals(50, panel.bGTable3.getRowCount());
		// Error code 5 is shown with two digits inside brackets, followed by its text.
		assertEquals("[05] Too many sessions", cell(panel.bGTable3, 0, 6));
		button(panel.bGControlPanel_111, ">").doClick();
		assertEquals(2, panel.bGTable3.getRowCount());
		((ListItem) panel.nas.getList().getModel().getElementAt(0)).setSelected(true);
		panel.bGButton1.putClientProperty("date", DAY);
		pickDay(panel);
		// With the NAS ticked, the day is fetched again and only the two errors on that NAS
		// remain.
		assertEquals(2, panel.bGTable3.getRowCount());

		panel.logButton.doClick();
		// The log lists both sessions for the contract.
		assertEquals(2, panel.bGTable2.getRowCount());
		assertEquals("Монитор", cell(panel.bGTable2, 0, 2));
		panel.currentButton.doClick();
		// Only one session is listed as active; column 0 shows 32, the last argument of the 11:00
		// session.
		assertEquals(1, panel.bGTable2.getRowCount());
		assertEquals("32", cell(panel.bGTable2, 0, 0));

		panel.logButton.doClick();
		panel.bGButton3.doClick();
		assertEquals(0, panel.bGTable2.getRowCount());
	}

	@Test
	public void findsContractsShowsRadiusLogAndOpensContract() throws Exception {
		int lid = login("Поиск", 501);
		sql("INSERT INTO user_alias_1 VALUES (" + lid + ", 'poisk')",
				"CREATE TABLE IF NOT EXISTS log_server_1_" + MONTH + " ( id int primary key, requests text )",
				"INSERT INTO log_server_1_" + MONTH + " VALUES (41, 'User-Name=poisk\nNAS-Port=3')");
		session(lid, 1, day("yyyy-MM-dd") + " 09:00:00", 60, 1f, "", 1, 41);
		CallServiceConfigMonitor panel = configTab(DialUpServiceConfigMonitor.class);
		panel.value.setText("501");
		panel.findButton.doClick();
		assertEquals("Поиск", cell(panel.bGTable1, 0, 1));
		// The second radio searches logins by alias, so "poi" finds poisk; the third searches by
		// title, and "ПОИСК" in capitals still finds one contract.
		panel.jRadioButton2.setSelected(true);
		panel.value.setText("poi");
		panel.findButton.doClick();
		assertEquals("poisk", cell(panel.bGTable1, 0, 4));
		panel.jRadioButton3.setSelected(true);
		panel.value.setText("ПОИСК");
		panel.findButton.doClick();
		assertEquals(1, panel.bGTable1.getRowCount());

		panel.bGTable1.setRowSelectionInterval(0, 0);
		panel.logButton.setSelected(true);
		pickDay(panel);
		assertEquals("Поиск [c]", panel.jLabel1.getText());
		assertEquals(1, panel.bGTable2.getRowCount());
		panel.bGTable2.setRowSelectionInterval(0, 0);
		popup(panel, "logRadius");
		// The stored request text is shown with a trailing newline added.
		assertEquals("User-Name=poisk\nNAS-Port=3\n", panel.radiusLog.getText());
		popup(panel, "contractOpen");
		// contractOpen opens the contract as a shell tab titled with the contract's name.
		assertEquals("Поиск", shownTab());
	}

	@Test
	public void deletesASessionFromItsMenu() throws Exception {
		int lid = login("Удалить", 1101);
		int gone = session(lid, 1, day("yyyy-MM-dd") + " 08:00:00", 60, 1f, "", 1, 51);
		session(lid, 1, day("yyyy-MM-dd") + " 09:00:00", 60, 1f, "", 1, 52);
		CallServiceConfigMonitor panel = configTab(DialUpServiceConfigMonitor.class);
		panel.value.setText("1101");
		panel.findButton.doClick();
		panel.bGTable1.setRowSelectionInterval(0, 0);
		panel.logButton.setSelected(true);
		pickDay(panel);
		select(panel.bGTable2, 0, "51");
		// The prompt names the contract; once it is answered yes, the session disappears from the
		// table and from the month's session table.
		assertEquals("[Удалить сессию для договора Удалить?]", dialogs(() -> popup(panel, "sessionDelete")).toString());
		assertEquals(1, panel.bGTable2.getRowCount());
		assertNull(value("SELECT id FROM log_session_1_" + MONTH + " WHERE id=" + gone));
	}
}

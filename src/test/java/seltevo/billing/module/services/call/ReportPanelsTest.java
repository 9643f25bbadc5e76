/*
 * Drives the dialup report screens of the Swing client against the test server. One test works a
 * contract's session report panel: paging, the running-hours view, refusal of a bad email address,
 * and a report mailed to an in-process GreenMail SMTP server. The other walks the module's report
 * window through its six report kinds and runs one of them. Both build their rows with the
 * inherited SQL helpers, then click buttons and read back table cells, label texts and dialog
 * messages. The mailed report reaches GreenMail because GreenMail binds smtpPort, the port the
 * server setup file names for mail.
 */
package seltevo.billing.module.services.call;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.dialup.ActionServiceReport;
import seltevo.billing.server.dialup.bean.DialUpSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.mail.internet.MimeMessage;
import javax.swing.JComboBox;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class ReportPanelsTest extends ClientTestBase {
	@Test
	public void showsAndMailsContractReports() throws Exception {
		// Makes login 1001 on a new contract and reads back the contract id, so that a second
		// login, 1002, can be put on the same contract.
		int lid = login("Отчеты", 1001);
		int cid = Integer.parseInt(value("SELECT cid FROM user_login_1 WHERE id=" + lid));
		insert("INSERT INTO user_login_1 (cid, login, rp_mode, realm_group) VALUES (" + cid + ", 1002, 0, '')");
		// The string " 1" + i builds the hours 11, 12 and 13, so DAY gets three sessions of 60 s
		// costing 0.5 each.
		for(int i = 1; i <= 3; i++) session(lid, 1, day("yyyy-MM-dd") + " 1" + i + ":00:00", 60, 0.5f, "", 1, 0);
		ServiceReportPanel panel = find(contract(cid), ServiceReportPanel.class);
		assertFalse(panel.direct.isVisible());
		assertEquals(2, panel.logins.getItemCount());
		panel.period.setDateString1(day("01.MM.yyyy"));
		panel.period.setDateString2(day("28.MM.yyyy"));
		button(panel, "Сессии").doClick();
		// The page holds two rows because the module config sets show.on.page.sessions=2. The
		// total still counts all three sessions: 3 × 60 s = 0:03:00 and 3 × 0.5 = 1.50.
		assertEquals(2, panel.table.getRowCount());
		assertEquals("Сессий: 3, время: 0:03:00, сумма: 1.50", panel.total.getText());
		// The second page holds the third session alone.
		button(panel.pages, ">").doClick();
		assertEquals(1, panel.table.getRowCount());
		button(panel, "Наработка").doClick();
		assertEquals(2, panel.table.getRowCount());
		assertEquals("1001[  ]", cell(panel.table, 0, 0));

		panel.email.setText("wrong");
		assertEquals("[Неверно введен Email.]", dialogs(() -> button(panel, "Отправить на").doClick()).toString());
		// a period from the 15th of the month before to DAY: a session of each month and one of its last day
		session(lid, 1, day("yyyy-MM-") + "05 10:00:00", 60, 1f, "", 1, 0);
		// DAY is the 10th, so this date lands on the 20th of the month before, after the period's
		// start on the 15th.
		Calendar before = (Calendar) DAY.clone();
		before.add(Calendar.MONTH, -1);
		before.set(Calendar.DATE, 20);
		DialUpSession s = new DialUpSession();
		s.setStartTime(before);
		s.setMid(1);
		// session() always prepares DAY's month, so DialUpSession is run again with the earlier
		// start time to ready that month's tables before the raw insert below.
		s.checkAndCreateTables(con);
		String start = new SimpleDateFormat("yyyy-MM-dd").format(before.getTime());
		// This row is written directly rather than through session(), which always writes into
		// MONTH's table; the table suffix here is the yyyyMM of the earlier month.
		sql("INSERT INTO log_session_1_" + new SimpleDateFormat("yyyyMM").format(before.getTime()) + " (lid, session_start, session_stop,"
				+ " session_time, session_cost, from_number, to_number) VALUES (" + lid + ", '" + start + " 10:00:00', '" + start + " 10:01:00', 60, 1, '', '')");
		panel.period.setDateString1(new SimpleDateFormat("15.MM.yyyy").format(before.getTime()));
		panel.period.setDateString2(day("dd.MM.yyyy"));
		GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		mail.start();
		try {
			panel.email.setText("client@example.org");
			button(panel, "Отправить на").doClick();
			// Waits up to five seconds for exactly one incoming message.
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("Отчет по сессиям DialUp", message.getSubject());
			String body = (String) message.getContent();
			assertTrue(body, body.contains("Период: " + panel.period.getDateString1() + " - " + day("dd.MM.yyyy")));
			assertTrue(body, body.contains("<td>" + day("dd.MM.yyyy") + " 13:00:00</td>"));
			assertTrue(body, body.contains("<td>" + day("05.MM.yyyy") + " 10:00:00</td>"));
			assertTrue(body, body.contains("<td>" + new SimpleDateFormat("dd.MM.yyyy").format(before.getTime()) + " 10:00:00</td>"));
			// Five sessions of 60 s fall in the period: the three of DAY, the one of the 5th and
			// the one of the month before, 0:05:00 in all.
			assertTrue(body, body.contains("Всего: 0:05:00"));
		}
		finally {
			// Stopping in finally frees the SMTP port even when an assertion above fails.
			mail.stop();
		}
	}

	/**
	 * Collects label texts depth-first through nested containers. A JLabel matches before the
	 * Container branch, so its own children are never searched.
	 */
	private static java.util.List<String> labels(java.awt.Container parent) {
		java.util.List<String> result = new java.util.ArrayList<>();
		for(java.awt.Component c : parent.getComponents()) {
			if(c instanceof javax.swing.JLabel) result.add(((javax.swing.JLabel) c).getText());
			else if(c instanceof java.awt.Container) result.addAll(labels((java.awt.Container) c));
		}
		return result;
	}

	@Test
	public void runsModuleReports() throws Exception {
		int pool = insert("INSERT INTO nas_1 (identifier) VALUES ('pool-r')");
		// IF NOT EXISTS lets this run when MONTH's nas_work table is already there. The row puts
		// 600 in amount for the new pool, port 1, day 1, hour 0.
		sql("CREATE TABLE IF NOT EXISTS nas_work_1_" + MONTH + " ( nas_id int, port int, cid int, gr bigint, dd int, hh int, amount int,"
				+ " cost float, in_bytes int, out_bytes int )", "INSERT INTO nas_work_1_" + MONTH + " VALUES (" + pool + ", 1, 1, 0, 1, 0, 600, 0, 0, 0)");
		sql("INSERT INTO contract_group VALUES (4, 'Бюджет')");
		menu("dialup", "Отчеты").doClick();
		ActionServiceReport panel = (ActionServiceReport) shown();
		JComboBox reports = find(panel, JComboBox.class);
		// The list order differs from the numbering of the parameter panels: index 1 brings up
		// Report_4Params and index 2 brings up Report_2Params.
		assertEquals(6, reports.getItemCount());
		String[] classes = { "Report_1Params", "Report_4Params", "Report_2Params", "Report_3Params", "Report_5Params", "Report_6Params" };
		for(int i = 0; i < classes.length; i++) {
			reports.setSelectedIndex(i);
			assertEquals(classes[i], find(panel, seltevo.billing.module.services.ReportParams.class).getClass().getSimpleName());
		}
		reports.setSelectedIndex(0);
		// The group list of the first report begins with group 4, inserted above.
		assertEquals("Бюджет", find(panel, seltevo.billing.module.common.BGControlPanel_08.class).getList().getModel().getElementAt(0).toString());
		reports.setSelectedIndex(3);
		Report_3Params params = find(panel, Report_3Params.class);
		((ListItem) params.bGControlPanel1.getList().getModel().getElementAt(0)).setSelected(true);
		button(panel, "Сформировать").doClick();
		BGTable result = find(panel, BGTable.class);
		assertEquals("Пулы", result.getColumnName(0));
		assertTrue(labels(panel).contains("Отчет по загрузке модемных пулов в минутах"));
		assertEquals("pool-r", cell(result, 0, 0));
		// The 600 in amount comes out as 10 in this report, which is in minutes.
		assertEquals("10", cell(result, 0, 1));
	}
}

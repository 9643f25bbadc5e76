package seltevo.billing.server.dialup;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import javax.mail.internet.MimeMessage;

import org.junit.Test;
import org.w3c.dom.Element;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailReportTest extends ServerTestBase {
	@Test
	public void mailsSessionsOfALogin() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		mail.start();
		try {
			int lid = login("Почта", 8001);
			String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
			session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 125, 1.25f, "8123", 1, 0);
			session(lid, 1, day("yyyy-MM-") + "05 10:00:00", 60, 1f, "8123", 1, 0);
			// the 20th of the month before: the period begins on its 15th
			java.util.Calendar before = (java.util.Calendar) DAY.clone();
			before.add(java.util.Calendar.MONTH, -1);
			before.set(java.util.Calendar.DATE, 20);
			seltevo.billing.server.dialup.bean.DialUpSession s = new seltevo.billing.server.dialup.bean.DialUpSession();
			s.setStartTime(before);
			s.setMid(1);
			s.checkAndCreateTables(con);
			String start = new java.text.SimpleDateFormat("yyyy-MM-dd").format(before.getTime());
			sql("INSERT INTO log_session_1_" + start.substring(0, 7).replace("-", "") + " (lid, session_start, session_stop, session_time,"
					+ " session_cost, from_number, to_number) VALUES (" + lid + ", '" + start + " 10:00:00', '" + start + " 10:01:00', 60, 1, '', '')");
			String date1 = new java.text.SimpleDateFormat("15.MM.yyyy").format(before.getTime());
			Element bad = action("MailSessionsReport", "cid", cid, "id", String.valueOf(lid), "email", "not an address");
			assertEquals("Неверно введен Email.", bad.getTextContent());

			Element reply = action("MailSessionsReport", "cid", cid, "id", String.valueOf(lid), "email", "abon@example.org",
					"date1", date1, "date2", day("dd.MM.yyyy"));
			assertEquals("ok", reply.getAttribute("status"));
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("Отчет по сессиям DialUp", message.getSubject());
			String body = (String) message.getContent();
			assertTrue(body, body.contains("Период: " + date1 + " - " + day("dd.MM.yyyy")));
			assertTrue(body, body.contains("<td>" + day("dd.MM.yyyy") + " 10:00:00</td>"));
			assertTrue(body, body.contains("<td>" + day("05.MM.yyyy") + " 10:00:00</td>"));
			assertTrue(body, body.contains("<td>" + new java.text.SimpleDateFormat("dd.MM.yyyy").format(before.getTime()) + " 10:00:00</td>"));
			assertTrue(body, body.contains("Всего: 0:04:05"));
		}
		finally {
			mail.stop();
		}
	}
}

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
			Element bad = action("MailSessionsReport", "cid", cid, "id", String.valueOf(lid), "email", "not an address");
			assertEquals("Неверно введен Email.", bad.getTextContent());

			Element reply = action("MailSessionsReport", "cid", cid, "id", String.valueOf(lid), "email", "abon@example.org",
					"date1", day("01.MM.yyyy"), "date2", day("28.MM.yyyy"));
			assertEquals("ok", reply.getAttribute("status"));
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("Отчет по сессиям DialUp", message.getSubject());
			String body = (String) message.getContent();
			assertTrue(body, body.contains("Период: " + day("01.MM.yyyy") + " - " + day("28.MM.yyyy")));
			assertTrue(body, body.contains("<td>" + day("dd.MM.yyyy") + " 10:00:00</td>"));
			assertTrue(body, body.contains("0:02:05"));
		}
		finally {
			mail.stop();
		}
	}
}

/*
 * init must run first: it opens the connection and the empty document that subclasses fill.
 * sendXHTMLReport renders that document, mails it and then closes the connection, so each init
 * serves one report.
 */
package seltevo.billing.server.mail;

import seltevo.billing.server.Server;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.Utils;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * A report sent by mail: its data as a Document, turned into XHTML by the view /xsl/&lt;key&gt;.xsl
 * and sent through the SMTP server of the settings (mail.smtp.host, mail.smtp.port, mail.from).
 */
public abstract class DefaultMailReport {
	protected Connection con;
	protected Document doc;
	private SetupData setup;

	/**
	 * On failure the error is printed and con or doc may stay null.
	 */
	public void init(SetupData setup) {
		this.setup = setup;
		try {
			con = Server.getConnection(setup);
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	protected String formatSessionTime(int seconds) {
		return Utils.formatSessionTime(seconds);
	}

	protected String formatSessionCost(float cost) {
		return Utils.formatSessionCost(cost);
	}

	/**
	 * The view is read from the classpath, so the key mail.dialup.show_sessions loads
	 * /xsl/mail.dialup.show_sessions.xsl.
	 */
	protected void sendXHTMLReport(Document doc, String xslKey, String subject, String email) {
		try {
			StringWriter html = new StringWriter();
			TransformerFactory.newInstance()
					.newTransformer(new StreamSource(getClass().getResourceAsStream("/xsl/" + xslKey + ".xsl")))
					.transform(new DOMSource(doc), new StreamResult(html));

			Properties props = new Properties();
			// Without settings the mail goes to localhost on port 25.
			props.setProperty("mail.smtp.host", setup.getStringValue("mail.smtp.host", "localhost"));
			props.setProperty("mail.smtp.port", setup.getStringValue("mail.smtp.port", "25"));
			MimeMessage message = new MimeMessage(Session.getInstance(props));
			message.setFrom(new InternetAddress(setup.getStringValue("mail.from", "billing@localhost")));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
			message.setSubject(subject, "UTF-8");
			message.setContent(html.toString(), "text/html; charset=UTF-8");
			Transport.send(message);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				// Runs after success or failure, which ends the use of con for this instance.
				if(con != null) con.close();
			}
			catch(Exception ex) {}
		}
	}
}

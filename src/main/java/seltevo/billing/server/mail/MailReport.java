/*
 * Mail reports offer ids, formats and titles, and send one report for a contract and period.
 */
package seltevo.billing.server.mail;

import java.util.Calendar;

public interface MailReport {
	String[] getReportsID();

	String[] getFormatsList();

	void sendReport(int cid, String reportID, String format, Calendar date1, Calendar date2, String params, String email);

	String getReportTitle(String id);
}

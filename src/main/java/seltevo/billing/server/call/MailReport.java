/*
 * Base for mail reports of call-type modules. It offers the report ids sessions_report and
 * amounts_report in html only, while its sendReport does nothing. getSessions builds the report
 * data for one login over a period, using the connection and document that DefaultMailReport.init
 * sets up, so init must run first. It walks the monthly session tables from the month of from_date
 * through the month of to_date and adds one session element per row under a single data root. It
 * ends with the titles from params, the period, and the summed time and cost.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.mail.DefaultMailReport;
import seltevo.billing.server.util.TimeUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class MailReport extends DefaultMailReport implements seltevo.billing.server.mail.MailReport {
    public String[] getReportsID() {
        String[] result = {"sessions_report", "amounts_report"};
        return result;
    }

    public String[] getFormatsList() {
        String result[] = {"html"};
        return result;
    }

    public void sendReport(int cid, String reportID, String format, Calendar date1, Calendar date2, String params,
                           String email) {
    }

    /**
     * The document can hold only one root element, so each call needs the fresh doc of a new init.
     */
    protected Document getSessions(int mid, int lid, Calendar from_date, Calendar to_date, HashMap params) {
        float money_amount = 0.0f;
        int time_amount = 0;

        PreparedStatement ps = null;
        Element data = doc.createElement("data");
        doc.appendChild(data);

        String contractTitle   = (String) params.get("contractTitle");
        String contractComment = (String) params.get("contractComment");
        String loginTitle      = (String) params.get("loginTitle");
        Calendar month         = (Calendar) from_date.clone();
        // Moving to day 1 keeps to_date's month in the loop. Starting on the 20th with to_date on
        // the 10th of the next month, the second step would land on the 20th, after to_date, and
        // that month would be skipped.
        month.set(Calendar.DATE, 1);


        // session logs are kept in one table per month
        while (!month.after(to_date)) {

            String table_name = new StringBuffer()
                                             .append("log_session_").append(mid)
                                             .append("_")
                                             .append(TimeUtils.format( month.getTime(),"yyyyMM" ))
                                             .toString();
            try {
                String query = new StringBuffer()
                    .append("SELECT * FROM ")
                    .append(table_name)
                    .append(" WHERE lid=? and session_start>=? and session_start<=? ")
                    .append("ORDER BY session_start")
                    .toString();
                ps = con.prepareStatement(query);
                ps.setInt(1, lid);
                // The lower bound is a date without time, so the whole first day counts. The upper
                // bound is sent as text ending in 23:59:59, so the whole last day counts too.
                ps.setDate(2, new Date(from_date.getTime().getTime()));
                ps.setString(3, TimeUtils.format(to_date.getTime(),"yyyy-MM-dd 23:59:59"));
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int time = rs.getInt("session_time");
                    float session_cost = rs.getFloat("session_cost");
                    Element element = doc.createElement("session");
                    element.setAttribute("start", TimeUtils.formatTimestamp(rs.getTimestamp("session_start"),"dd.MM.yyyy HH:mm:ss"));
                    element.setAttribute("stop", TimeUtils.formatTimestamp(rs.getTimestamp("session_stop"),"dd.MM.yyyy HH:mm:ss"));
                    element.setAttribute("time", formatSessionTime(time));
                    element.setAttribute("cost", formatSessionCost(session_cost));
                    element.setAttribute("num1", rs.getString("from_number"));
                    element.setAttribute("num2", rs.getString("to_number"));
                    data.appendChild(element);
                    // The totals run across all months, not per table.
                    time_amount += rs.getInt("session_time");
                    money_amount += rs.getFloat("session_cost");
                }
                ps.close();
            } catch (Exception e) {
            }
            month.add(Calendar.MONTH, 1);
        }
        // params must hold contractTitle, contractComment and loginTitle; any other keys are
        // ignored.
        data.setAttribute("contractTitle",   contractTitle);
        data.setAttribute("contractComment", contractComment);
        data.setAttribute("loginTitle",      loginTitle);
        data.setAttribute("date1", TimeUtils.format(from_date.getTime(),"dd.MM.yyyy"));
        data.setAttribute("date2", TimeUtils.format(to_date.getTime(),"dd.MM.yyyy"));
        data.setAttribute("time_amount", formatSessionTime(time_amount));
        data.setAttribute("money_amount",formatSessionCost(money_amount));
        return doc;
    }
}

/*
 * Gives the Russian titles of the two report ids, or null for any other id. sendSessions builds
 * the session data through getSessions and mails it through the view mail.dialup.show_sessions.
 */
package seltevo.billing.server.dialup;

import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;

public class MailReport extends seltevo.billing.server.call.MailReport{
    public String getReportTitle(String id) {
        String result = null;
        if (id.equals("sessions_report")) {
            result = "Отчет по сессиям логина DialUp";
        } else if (id.equals("amounts_report")) {
            result = "Отчет по наработке на логины DialUp";
        }
        return result;
    }

    public void sendSessions(int mid,  int lid, Calendar from_date, Calendar to_date,  String email, HashMap params){
        Document doc = getSessions( mid, lid,  from_date, to_date, params );
		sendXHTMLReport( doc, "mail.dialup.show_sessions", "Отчет по сессиям DialUp", email );
    }
}

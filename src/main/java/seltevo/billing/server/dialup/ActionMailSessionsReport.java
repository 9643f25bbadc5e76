/*
 * Routes the inherited mailed session report through this package's MailReport.
 */
package seltevo.billing.server.dialup;

import java.util.Calendar;
import java.util.HashMap;

public class ActionMailSessionsReport extends seltevo.billing.server.call.ActionMailSessionsReport{
    
    protected void sendSessions( int mid, int lid, Calendar date1, Calendar date2, String email, HashMap params ){
        // A new MailReport is built per call and must receive init(setup) before sendSessions.
        MailReport mr = new MailReport();
        mr.init( setup );
        mr.sendSessions( mid, lid, date1, date2, email, params );
    }
}

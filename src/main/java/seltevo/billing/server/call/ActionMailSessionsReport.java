package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Отсылка сессий по почте.
 */
public abstract class ActionMailSessionsReport  extends ActionBase {
  /**
   * Mails the sessions of one login for a period; the sending itself is left to subclasses.
   */
  public void doAction()
    throws SQLException   {
      // id логина
    int lid = getIntParameter("id", -1);
    // The local mid and cid are read from the request and hide the inherited fields of the same
    // names.
    int mid = getIntParameter("mid", -1);

    int cid = getIntParameter("cid", -1);
    
    String email = getParameter("email");
    LoginUtils lu = getLoginUtils();
    
    // All three ids must be positive and the address must pass checkEmail; any failure gives the
    // same e-mail error.
    if( (lid>0) && (mid>0) && (cid>0) && checkEmail(email)) {
      HashMap attr = new HashMap();

      Date dt1 = getDateParameter("date1");
      // A missing date leaves the calendar at the current time.
      GregorianCalendar date1 = new GregorianCalendar();
      if( dt1!=null )
        date1.setTime(dt1);
      
      Date dt2 = getDateParameter("date2");
      GregorianCalendar date2 = new GregorianCalendar();
      if( dt2!=null )
        date2.setTime(dt2);
        
      // The login title and its aliases are joined with no separator.
      attr.put( "loginTitle",
                new StringBuffer().append(lu.getLoginTitle(lid)).append(lu.getLoginAliases(lid)).toString());
      attr.put( "contractTitle", getContractTitle(cid) );
      attr.put( "contractComment", getContractComment(cid) );
      sendSessions( mid, lid, date1, date2, email, attr);
    }
    else
    	setErrorStatus("Неверно введен Email.");
  }
  
  /**
   * Формирование и отсылка отчета по адресу
   *
   * @param mid ID модуля
   * @param id ID логина
   * @param date1 с какой даты за период
   * @param date2 по какую дату за период
   * @param email Email, куда отослать
   * @param add дополнительные параметры отчета
   */
  protected abstract void sendSessions( int mid, int id, 
      Calendar date1, Calendar date2, 
      String email, HashMap add);
}

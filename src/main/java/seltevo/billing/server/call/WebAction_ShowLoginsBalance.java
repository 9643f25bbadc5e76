/*
 * Writes per-login session totals for the period into an "amounts" element. It takes the client id
 * from the "clientid" session attribute rather than the cid field, and lets the module parameter
 * choose which sums are read. Any failure is printed and passed to setErrorStatus.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.MonthPeriod;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

public class WebAction_ShowLoginsBalance extends ActionBase {

    public void doAction() {
	MonthPeriod per = getPeriodByYearsAndDays();
	LoginUtils lu = getLoginUtils();
	HttpSession ses = request.getSession( true );
	Integer clid = (Integer) ses.getAttribute( "clientid" );
	
	String module = getParameter("module");

	Element amounts = createElement( rootNode, "amounts" );
	try {
	    lu.addLoginsAmounts( per, clid, amounts, module, lu );
	} catch( Exception ex ) {
	    ex.printStackTrace();
	    setErrorStatus( ex.toString() );
	}
    }
}

/*
 * Builds the summary report of work done per login. The stylesheet comes from module setup, the
 * shared report parameters are added with login id 0, and LoginUtils fills the data element for
 * the period, contract and module. The table title comes from setup, or the default if setup has
 * none.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Вывод сводного отчета по наработке на логины.
 */

public class ActionLoginsAmount extends ActionBase {
  public void doAction()	throws SQLException {
  	String xslUrl = moduleSetup.getStringValue("xslt.2", null);
    rootNode.setAttribute("xslt", xslUrl);
  
    String module = getParameter("module");

    LoginUtils lu = getLoginUtils();
    MonthPeriod per = getPeriod();

    Element table = createElement(rootNode, "table");
    addReportParams(lu, 0, table);
    
    Element data = createElement(table, "data");
    // The same LoginUtils instance is passed both as the caller and as the last argument.
    lu.addLoginsAmounts(per, cid, data, module, lu);
    
    String reportTitle = moduleSetup.getStringValue("reportTitle.2", "Отчет по наработке на логины");
    table.setAttribute("reportTitle", reportTitle);
  }
}

/*
 * Lists the 50 most recent sessions of one login in the current calendar month, newest first. Both
 * the query and the rendering of rows are left to LoginUtils.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

public abstract class ActionLoginConnectLog extends ActionBase {

  public void doAction() throws SQLException {
    int id = getIntParameter("id", -1);
    GregorianCalendar now = new GregorianCalendar();

    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");

    MonthPeriod per = new MonthPeriod();
    // Calendar months are 0-based, hence the +1; days 1 and 31 are passed whatever the month's
    // length.
    per.setData(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 31);

    LoginUtils lu = getLoginUtils();
    ResultSet rs = lu.selectSomthFromSessions(id,
                                              per,
                                              "*",
                                              "ORDER BY session_start DESC ",
                                              null,
                                              null,
                                              " LIMIT 50");
    // A null result leaves data empty; otherwise the statement is closed once the rows have been
    // added.
    if (rs != null) { lu.addSessions(rs, data); rs.getStatement().close(); }
  }
}

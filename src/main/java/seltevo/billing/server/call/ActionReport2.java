/*
 * Builds a daily report, in minutes, per modem pool. For each NAS id in the comma-separated pools
 * parameter, it sums amount from the month's nas_work table for that NAS on each day from 1 to 31.
 * Titles come from getPools, and the report goes to buildReport with layout 1. mid, year, month
 * and pools are required.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Отчет по дням по модемным пулам
 */

public class ActionReport2 extends ActionBase {
  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    String pools = getParameter("pools");
    int year = getIntParameter("year", -1);
    // The month counts from 0, so adding 1 gives 1 to 12. A missing month becomes 0 and fails the
    // check.
    int month = getIntParameter("month", -1) + 1; // массив с 0 начинается

    if( mid <= 0 || year <=0 || month <= 0 || pools == null )
      return;

    Element report = createElement(rootNode, "report");
    report.setAttribute("year", String.valueOf(year));
    report.setAttribute("month", String.valueOf(month));
    report.setAttribute("col_title", "Пул");
    report.setAttribute("title", "Отчет по дням по модемным пулам в минутах");
    report.setAttribute("needSum", "1");

    // The month is zero-padded, so month 7 of mid 2 reads a table whose name ends in _07.
    String tableName = new StringBuffer().append("nas_work_")
                                         .append(mid)
                                         .append("_")
                                         .append(year)
                                         .append(month<10?"0":"")
                                         .append(month).toString();
    
    StringTokenizer poolsList = new StringTokenizer(pools, ", ");
    Hashtable poolsTitles = getPools(mid);
    
    query = new StringBuffer().append("SELECT SUM(amount) FROM ").append(tableName)
                              .append(" WHERE dd = ? and nas_id=?").toString();
    ps = getPreparedStatement(query);
    ResultSet rs = null;
    while(poolsList.hasMoreTokens()) {
      String pool = poolsList.nextToken().trim();
      Element gr = createElement(report, "group");
      gr.setAttribute("title", (String)poolsTitles.get(pool));
      
      // Each pool token is a NAS id. The statement is prepared once, and only its parameters
      // change per pool and per day.
      ps.setInt(2, Integer.parseInt(pool));

      // Each of the 31 days gets an item. Seconds become whole minutes by integer division, so 179
      // gives 2.
      for(int i=1; i<=31; i++) {
        Element day = createElement(gr, "item");
        day.setAttribute("title", String.valueOf(i));
        ps.setInt(1, i);
        rs = ps.executeQuery();
        if(rs.next()) {
          day.setAttribute("value", String.valueOf(rs.getInt(1)/60) );
        }
      }
    }
    buildReport(1, rootNode.getOwnerDocument(), rootNode);
  }
}

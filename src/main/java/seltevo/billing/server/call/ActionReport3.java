/*
 * Builds a load report, in minutes, per modem pool over a range of days in one month. Each NAS id
 * in pools gets one item, whose value is its summed amount from the month's nas_work table between
 * day1 and day2 inclusive. The report goes to buildReport with layout 2, with column widths 60 and
 * 40. mid, year, month, pools, day1 and day2 are all required.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Отчет по загрузке модемных пулов за период дней
 */

public class ActionReport3 extends ActionBase {
  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    String pools = getParameter("pools");
    int year = getIntParameter("year", -1);
    // The month counts from 0, so adding 1 gives 1 to 12. A missing month becomes 0 and fails the
    // check.
    int month = getIntParameter("month", -1) + 1; // массив с 0 начинается
    int day1 = getIntParameter("day1", -1); 
    int day2 = getIntParameter("day2", -1);

    // day1 later than day2 still passes this check, but then no rows match the range.
    if(mid <= 0 || year <=0 || month <= 0 || pools == null 
    		|| day1<=0 || day2<=0 )
      return;

    Element report = createElement(rootNode, "report");
    report.setAttribute("year", String.valueOf(year));
    report.setAttribute("month", String.valueOf(month));
    report.setAttribute("day1", String.valueOf(day1));
    report.setAttribute("day2", String.valueOf(day2));
    report.setAttribute("col_title1", "Пулы");
    report.setAttribute("col_title2", "Время");
    report.setAttribute("title", "Отчет по загрузке модемных пулов в минутах");
    report.setAttribute("w1", "60");
    report.setAttribute("w2", "40");
    report.setAttribute("needSum", "1");

    String tableName = new StringBuffer().append("nas_work_")
                                         .append(mid)
                                         .append("_")
                                         .append(year)
                                         .append(month<10?"0":"")
                                         .append(month).toString();
    
    StringTokenizer poolsList = new StringTokenizer(pools, ", ");
    Hashtable poolsTitles = getPools(mid);
    
    query = new StringBuffer().append("SELECT SUM(amount) from ").append(tableName)
                              .append(" where nas_id=? and dd >= ?  and dd <= ?").toString();
    ps = getPreparedStatement(query);
    ResultSet rs = null;
    while(poolsList.hasMoreTokens()) {
      String pool = poolsList.nextToken().trim();
      Element item = createElement(report, "item");
      item.setAttribute("title", (String)poolsTitles.get(pool));
      // Preset to 0 so the item has a value even when no row comes back.
      item.setAttribute("value", "0");

      // The three parameters are reset for each pool before the statement runs.
      ps.setInt(1, Integer.parseInt(pool));
      ps.setInt(2, day1);
      ps.setInt(3, day2);
      rs = ps.executeQuery();
      if(rs.next()) {
        // The summed seconds become whole minutes by integer division, so 3599 gives 59.
        item.setAttribute("value", String.valueOf(rs.getLong(1)/60) );
      }
    }
    buildReport(2, rootNode.getOwnerDocument(), rootNode);
  }
}

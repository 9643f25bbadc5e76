/*
 * Reports, per pool, the average work per day for each hour of the day over a day range of one
 * month. For every requested pool the same prepared query runs 24 times, once per hour, and each
 * result becomes an item under the pool's group element. The pool id and both day bounds are bound
 * once per pool, and only the hour changes inside the loop, because a prepared statement keeps its
 * earlier bindings.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionReport5 extends ActionBase {

  public void doAction() throws SQLException {
    int mid = this.getIntParameter("mid", -1);
    String pools = this.getParameter("pools");
    int year = this.getIntParameter("year", -1);
    int month = this.getIntParameter("month", -1) + 1;
    int day1 = this.getIntParameter("day1", -1);
    int day2 = this.getIntParameter("day2", -1);

    if ( mid>0 && year>0 && month>0 && 
        pools!=null && day1>0 && day2>0) {

      Element report = createElement(rootNode, "report");
      report.setAttribute("year", String.valueOf(year));
      report.setAttribute("month", String.valueOf(month));
      report.setAttribute("col_title",  "Пул");
      report.setAttribute("day1", String.valueOf(day1));
      report.setAttribute("day2", String.valueOf(day2));
      report.setAttribute("title", "Отчет по средней загрузке пулов по часам дня в минутах");

      String tableName = "nas_work_"+mid+"_"+year+(month<10 ? "0" : "")+month;
      StringTokenizer poolsList = new StringTokenizer(pools, ", ");
      Hashtable poolsTitles = this.getPools(mid);
      query = "SELECT SUM(amount) from "+tableName+
              " where nas_id=? and hh=? and dd >= ? and dd <= ?";
      ps = getPreparedStatement(query);
      while (poolsList.hasMoreTokens()) {
        String pool = poolsList.nextToken().trim();
        Element gr = this.createElement(report, "group");
        gr.setAttribute("title", (String)poolsTitles.get(pool));
        // The pool token must parse as an integer, and it is matched against nas_id.
        ps.setInt(1, Integer.parseInt(pool));
        ps.setInt(3, day1);
        ps.setInt(4, day2);
        for (int i=0; i<=23; i++) {
          Element hour = this.createElement(gr, "item");
          hour.setAttribute("title", String.valueOf(i));
          hour.setAttribute("value", "0");

          ps.setInt(2, i);

          ResultSet rs = ps.executeQuery();
          if (rs.next()) {
            // The sum is divided by the number of days, then by 60: days 1 to 10 with a sum of
            // 12000 give 12000/10/60 = 20. The max keeps the divisor at least 1 when day2 is below
            // day1.
            hour.setAttribute("value", String.valueOf(rs.getLong(1)/Math.max(day2-day1+1, 1)/60));
          } 
          System.out.println("nas: "+pool+" hour: "+i);
        }
      }

      this.buildReport(1, rootNode.getOwnerDocument(), rootNode);
    }
  }
}

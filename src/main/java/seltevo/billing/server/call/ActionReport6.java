/*
 * Reports, per client group, the average work per day for each hour of the day over a day range of
 * one month. Work rows are joined to contract by cid and kept when the contract's gr field has the
 * group's bit set. As in the pool report, the mask and day bounds are bound once per group, and
 * only the hour changes across the 24 runs of the prepared query.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionReport6 extends ActionBase {

  public void doAction() throws SQLException {
    int mid = this.getIntParameter("mid", -1);
    String groups = this.getParameter("groups");
    int year = this.getIntParameter("year", -1);
    int month = this.getIntParameter("month", -1) + 1;
    int day1 = this.getIntParameter("day1", -1);
    int day2 = this.getIntParameter("day2", -1);

    if ( mid>0 && year>0 && month>0 && 
        groups!=null && day1>0 && day2>0) {

      Element report = createElement(rootNode, "report");
      report.setAttribute("year", String.valueOf(year));
      report.setAttribute("month", String.valueOf(month));
      report.setAttribute("col_title",  "Группа клиентов");
      report.setAttribute("day1", String.valueOf(day1));
      report.setAttribute("day2", String.valueOf(day2));
      report.setAttribute("title", "Отчет по средней наработке групп по времени суток в минутах");

      String tableName = "nas_work_"+mid+"_"+year+(month<10?"0":"")+month;
      StringTokenizer groupsList = new StringTokenizer(groups, ", ");
      Hashtable groupTitles = this.getContractGroups();
      query = "SELECT SUM(t1.amount) from "+tableName+" as t1, contract as t2 "+
              " WHERE t1.hh=? and t1.dd>=? and t1.dd<=? and t1.cid=t2.id and t2.gr&?>0";
      ps = getPreparedStatement(query);
      while (groupsList.hasMoreTokens()) {
        String group = groupsList.nextToken().trim();
        Element gr = this.createElement(report, "group");
        gr.setAttribute("title", (String)groupTitles.get(group));

        // Group N gives a mask of 1 shifted left by N, so group 5 gives 32. The shift here is done
        // in int.
        ps.setLong(4, 1<<(int)Long.parseLong(group));
        ps.setInt(2, day1);
        ps.setInt(3, day2);

        for (int hour = 0; hour<=23; hour++) {

          Element item = this.createElement(gr, "item");
          item.setAttribute("title", String.valueOf(hour));
          // Stays 0 if the query yields no row.
          item.setAttribute("value", "0");

          ps.setInt(1, hour);

          ResultSet rs = ps.executeQuery();
          if (rs.next()) {
            // average per day over the selected period
            item.setAttribute("value", String.valueOf(rs.getLong(1)/Math.max(day2-day1+1, 1)/60));
          }
        }
      }

      this.buildReport(1, rootNode.getOwnerDocument(), rootNode);
    }
  }
}

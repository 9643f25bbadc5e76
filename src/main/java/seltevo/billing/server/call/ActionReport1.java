/*
 * Builds a daily report, in minutes, for client groups. For each group number in the
 * comma-separated groups parameter, it sums amount from the month's nas_work table over contracts
 * whose gr bitmask has that group's bit. This is done for each day from 1 to 31, and the report
 * element then goes to buildReport with layout 1. mid, year, month and groups are required.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionReport1 extends ActionBase {
  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    String groups = getParameter("groups");
    int year = getIntParameter("year", -1);
    // The incoming month counts from 0, so adding 1 gives 1 to 12. A missing month (-1) becomes 0
    // and fails the check below.
    int month = getIntParameter("month", -1) + 1; // массив с 0 начинается

    if( mid <= 0 || year <=0 || month <= 0 || groups == null )
      return;
      
    Element report = createElement(rootNode, "report");
    report.setAttribute("year", String.valueOf(year));
    report.setAttribute("month", String.valueOf(month));
    report.setAttribute("col_title", "Группа клиентов");
    report.setAttribute("title", "Отчет по дням по группам клиентов в минутах");
    report.setAttribute("needSum", "1");

    // The month is zero-padded to two digits, so mid 3 and month 4 give nas_work_3_ followed by
    // the year and 04.
    String tableName = new StringBuffer().append("nas_work_")
                                         .append(mid)
                                         .append("_")
                                         .append(year)
                                         .append(month<10?"0":"")
                                         .append(month).toString();
    
    // Splits on both commas and spaces, so "1, 2" gives the tokens 1 and 2.
    StringTokenizer groupsList = new StringTokenizer(groups, ", ");
    Hashtable groupTitles = getContractGroups();
    
    query = new StringBuffer().append("SELECT SUM(t1.amount) from ").append(tableName)
    						.append(" as t1, contract as t2 ")
                              .append(" WHERE t1.dd = ? and t1.cid = t2.id and t2.gr & ? > 0").toString();
    ps = getPreparedStatement(query);
    ResultSet rs = null;
    while(groupsList.hasMoreTokens()) {
      String group = groupsList.nextToken().trim();
      Element gr = createElement(report, "group");
      gr.setAttribute("title", (String)groupTitles.get(group));
      
      // Group n matches bit 1<<n of contract.gr; group 3 gives the mask 8.
      int groupValue = (int)Long.parseLong(group);
      ps.setLong(2, 1L<<groupValue);

      // All 31 days are queried for every group, and each day gets an item. The summed seconds
      // become whole minutes by integer division, so 125 gives 2.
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

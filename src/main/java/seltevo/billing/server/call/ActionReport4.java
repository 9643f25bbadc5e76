/*
 * Sums work per client group over a day range of one month from the module's monthly nas_work
 * table and returns it as a report. Nothing is written unless every parameter is valid. One
 * prepared SUM query is reused for each requested group with that group's bit mask, and
 * buildReport runs after all item elements are attached.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionReport4 extends ActionBase {

  public void doAction() throws SQLException {
    int mid = this.getIntParameter("mid", -1);
    String groups = this.getParameter("groups");
    int year = this.getIntParameter("year", -1);
    // The month arrives zero-based, so adding 1 gives 1 to 12. A missing month becomes 0 and fails
    // the check below.
    int month = this.getIntParameter("month", -1) + 1;
    int day1 = this.getIntParameter("day1", -1);
    int day2 = this.getIntParameter("day2", -1);

    if ( mid>0 && year>0 && month>0 && 
        groups!=null && day1>=0 && day2>=0) {

      Element report = createElement(rootNode, "report");
      report.setAttribute("year", String.valueOf(year));
      report.setAttribute("month", String.valueOf(month));
      report.setAttribute("col_title1",  "Группа клиентов");
      report.setAttribute("col_title2",  "Время");
      report.setAttribute("day1", String.valueOf(day1));
      report.setAttribute("day2", String.valueOf(day2));
      report.setAttribute("w1", "60");
      report.setAttribute("w2", "40");
      report.setAttribute("needSum", "1");
      report.setAttribute("title", "Отчет по наработке групп клиентов за период в минутах");

      // Month 3 is padded to "03", giving nas_work_<mid>_<year>03.
      String tableName = "nas_work_"+mid+"_"+year+(month<10?"0":"")+month;
      // Commas and spaces both separate groups, so "1, 4" yields 1 and 4.
      StringTokenizer groupsList = new StringTokenizer(groups, ", ");
      Hashtable groupTitles = this.getContractGroups();
      query = "SELECT SUM(amount) from "+tableName+
              " where dd >= ? and dd <= ? and gr & ? > 0";
      ps = getPreparedStatement(query);
      while (groupsList.hasMoreTokens()) {
        String group = groupsList.nextToken().trim();
        Element item = this.createElement(report, "item");
        item.setAttribute("title", (String)groupTitles.get(group));
        item.setAttribute("value", "0");

        // Group N selects bit N of gr: group 3 gives mask 8. The shift is done in long, as gr is a
        // bigint.
        ps.setLong(3, 1L<<(int)Long.parseLong(group));
        ps.setInt(1, day1);
        ps.setInt(2, day2);

        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
          // Integer division by 60 drops the remainder: a sum of 150 gives 2. A NULL sum reads as
          // 0 through getLong.
          item.setAttribute("value", String.valueOf(rs.getLong(1)/60));
        }
      }

      this.buildReport(2, rootNode.getOwnerDocument(), rootNode);
    }
  }
}

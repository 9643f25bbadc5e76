/*
 * Returns the stored request text of one server log record, one row per non-empty line, from a
 * monthly table named from mid and the date formatted by YYYYMM; the date defaults to now.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionGetRadiusLogInfo extends ActionBase {

  public void doAction() throws SQLException {
    int id = getIntParameter("id", -1);
    int mid = getIntParameter("mid", 0);
    Date date = getDateParameter("date", new Date());

    String tableName = "log_server_" + mid + "_" + YYYYMM.format(date);
    // A missing monthly table gives an empty response.
    if (!tableExists(tableName)) return;

    query = new StringBuffer().append("SELECT requests FROM ").append(tableName).append(" WHERE id=?").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, id);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      StringTokenizer st=new StringTokenizer(rs.getString(1), "\n");
      while (st.hasMoreTokens()) {
        String rowText = st.nextToken().trim();
        StringBuffer buf = new StringBuffer();
        // Only the first "=" splits a line: "Name=x" keeps "Name=" and appends checkLogin applied
        // to "x". A line without "=" is copied unchanged.
        int p = rowText.indexOf("=");
        if (p > -1) {
          buf.append(rowText.substring(0, p + 1));
          buf.append(checkLogin(rowText.substring(p + 1)));
        } else {
          buf.append(rowText);
        }
        Element row = createElement(rootNode, "row");
        createTextNode(row, buf.toString());
      }
    }

  }
}

/*
 * Returns one NAS configuration from the module's own table nas_config_ plus mid as XML: its title
 * plus one row element for each non-empty line of the config text.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionGetNasConfig extends ActionBase {

  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    int config_id = getIntParameter("config_id", 0);
    // A negative mid or config_id returns before the config element is created.
    if (mid < 0 || config_id < 0) return;

    Element config = createElement(rootNode, "config");

    // Only the config id is a bound parameter; the table name is built from mid, and LIMIT 1 keeps
    // at most one record.
    query = new StringBuffer()
      .append("SELECT title, config FROM nas_config_").append(mid).append(" WHERE id=? LIMIT 1").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, config_id);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      config.setAttribute("title", rs.getString(1));
      StringTokenizer st = new StringTokenizer(rs.getString(2), "\n");
      while (st.hasMoreTokens()) {
        Element row = createElement(config, "row");
        createTextNode(row, st.nextToken());
      }
    }
    rs.close();
  }

}

/*
 * Returns one stored module configuration as XML: its title plus one row element for each line of
 * the config text.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class ActionGetModuleConfig extends ActionBase {

  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    int config_id = getIntParameter("config_id", 0);
    // A negative mid or config_id returns before any element is created; mid is only checked, not
    // used in the query.
    if (mid < 0 || config_id < 0) return;

    Element config = createElement(rootNode, "config");

    query = "SELECT title, config FROM module_config WHERE id=? ";
    ps = getPreparedStatement(query);
    ps.setInt(1, config_id);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      config.setAttribute("title", rs.getString(1));
      // StringTokenizer skips empty tokens, so blank lines in the stored text produce no row.
      StringTokenizer st = new StringTokenizer(rs.getString(2), "\n");
      while (st.hasMoreTokens()) {
        Element row = createElement(config, "row");
        createTextNode(row, st.nextToken());
      }
    }
    rs.close();
  }

}

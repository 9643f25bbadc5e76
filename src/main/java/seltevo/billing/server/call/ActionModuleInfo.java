/*
 * Collects a module's configuration history. User ids are first loaded into a map from id to
 * login. The module's current config_id is then put on a config element. Each module_config row,
 * newest first, becomes a data row whose f4 names the user who saved it. A negative mid writes
 * nothing.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Получение данных для заплатки
 *   - история изменений конфигурации модуля.
 */
public class ActionModuleInfo extends ActionBase {
  public void doAction() throws SQLException  {
    int mid = getIntParameter("mid", -1);
    if( mid < 0 )
      return;
    
    // Keys are the ids as strings, so they match the rs.getString(4) lookups in the history loop.
    Hashtable users = new Hashtable();

    query = "SELECT id, login FROM user";
    ps = getPreparedStatement(query);
    ResultSet rs = ps.executeQuery();
    while(rs.next()) {
      users.put(rs.getString(1), rs.getString(2));
    }
    rs.close();
    
    Element table = createElement(rootNode, "table");
    Element config = createElement(rootNode, "config");
    Element data = createElement(table, "data");
    
    query = "SELECT config_id FROM module WHERE id=? ";
    ps = getPreparedStatement(query);
    ps.setInt(1, mid);
    rs = ps.executeQuery();
    // Stays empty when no module row matches, so config_id is always set on the config element.
    String config_id = "";
    if(rs.next() ) {
      config_id = rs.getString(1);
    }
    config.setAttribute("config_id", config_id);
    
    query = "SELECT id, dt, title, uid FROM module_config  WHERE mid=? ORDER BY dt desc";
    ps = getPreparedStatement(query);
    ps.setInt(1, mid);
    rs = ps.executeQuery();
    while(rs.next() ) {
      Element row = createElement(data, "row");
      row.setAttribute("f0", rs.getString(1));
      // f1 is always empty, which keeps the five-field row layout.
      row.setAttribute("f1", "");
      row.setAttribute("f2", formatFullDate(rs.getTimestamp(2)));
      row.setAttribute("f3", rs.getString(3));
      String userName = (String)users.get(rs.getString(4));
      // A uid with no matching user shows as ???.
      row.setAttribute("f4", userName==null ? "???" : userName);
    }
    rs.close();

  }
}

/*
 * Shows the password change history of one login in one module, newest first. A map from user id
 * to login, with the name in brackets, is loaded first. Then each log_login_pswd row becomes a
 * data row holding its time and who made the change. Both lid and mid must be non-negative.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * История смены паролей
 */
public class ActionPasswordLog extends ActionBase {
  public void doAction() throws SQLException {
    int lid = getIntParameter("lid", -1);
    int mid = getIntParameter("mid", -1);
    if(lid<0 || mid <0)
      return;
      
    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");
    
    // Keys are Integer objects, so the lookups below box uid the same way.
    Hashtable users = new Hashtable();
    query = "SELECT id, concat( login, ' [ ', name, ' ]' ) FROM user";
    ResultSet rs = executeQuery(query);
    while( rs.next() ){
      users.put(new Integer(rs.getInt(1)), rs.getString(2));
    }
    rs.close();

    query = "SELECT dt, uid FROM log_login_pswd WHERE lid=? AND mid=? ORDER BY dt DESC";
    ps = getPreparedStatement(query);
    ps.setInt(1, lid);
    ps.setInt(2, mid);
    rs = ps.executeQuery();
    while(rs.next() ){
      Element element = createElement(data, "row");
      element.setAttribute("f0", formatFullDate(rs.getTimestamp(1)));
      // A uid above 0 shows that user, or сервер if the id is unknown. A uid of 0 keeps сервер,
      // and a negative uid shows пользователь.
      String user="сервер";
      if( rs.getInt(2)>0 ){
        Integer key = new Integer(rs.getInt(2));
        if(users.containsKey(key) )
          user = (String)users.get(key);
      }
      else if( rs.getInt(2)<0 )
        user = "пользователь";
      element.setAttribute("f1", user);
    }
    rs.close();
  }
}

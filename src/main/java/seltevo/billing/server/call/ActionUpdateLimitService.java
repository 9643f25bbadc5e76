/*
 * Adds a limit entry for a login to the module's user_login_limit table. It then records the
 * entry's condition through insertLimitCondition, keyed by the new row's id.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;
import java.util.Date;

public class ActionUpdateLimitService extends ActionBase  {

  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    String lid = getParameter("lid");
    int type = getIntParameter("type", 0);
    int num = getIntParameter("num", 0);
    String param1 = getParameter("param1");
    String param2 = getParameter("param2");
    Date date1 = getDateParameter("date1");
    Date date2 = getDateParameter("date2");
    String sid = getParameter("sid");
    String comment = getParameter("comment");
    String kr = getParameter("kr");

    // Only a mid of exactly -1 or a missing lid stops the insert. lid is bound as a string and is
    // not parsed.
    if (! (mid==-1 || lid==null)){

      query = new StringBuffer()
          .append("INSERT INTO user_login_limit_").append(mid)
          .append(" ( lid, sid, type_con, param1, param2, date1, date2, comment, num ) ")
          .append("VALUES ( ?, ?,  ?, ?, ?, ?, ?, ?, ? )").toString();
      ps = getPreparedStatement(query);
      ps.setString(1, lid);
      ps.setString(2, sid);
      ps.setInt(3, type);
      ps.setString(4, param1);
      ps.setString(5, param2);
      ps.setDate(6, convertDateToSQL(date1));
      ps.setDate(7, convertDateToSQL(date2));
      // A missing comment is stored as an empty string, and any other comment is trimmed.
      ps.setString(8, comment==null?"":comment.trim());
      ps.setInt(9,num);
      ps.executeUpdate();

      // Must follow the insert, since lastInsertId supplies the id that the condition is attached
      // to.
      insertLimitCondition(String.valueOf(lastInsertId()), kr);
    }
  }
}

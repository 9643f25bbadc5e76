/*
 * Describes the limits set on one login: the contract's services in the module, then each row of
 * user_login_limit_ plus mid, with its time conditions nested inside. Limit rows are read first,
 * ordered by num, and each element is stored by its id. The collected ids then form an IN list for
 * a single query on user_login_condition_ plus mid. Each of its rows is attached to the limit
 * element with the same id.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.w3c.dom.Element;

public class ActionListServicesLimit extends ActionBase {

  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    int cid = getIntParameter("cid", -1);
    int lid = getIntParameter("lid", -1);

    // All three ids must be non-negative, or nothing is written.
    if (lid < 0 || mid < 0 || cid < 0) return;

    Element listServices = createElement(rootNode, "services");

    query = "SELECT t2.id, t2.title FROM contract_service as t1, service as t2 WHERE t1.sid=t2.id and t1.cid=? and t2.mid=?";
    ps = getPreparedStatement(query);
    ps.setInt(1, cid);
    ps.setInt(2, mid);
    ResultSet rs = ps.executeQuery();
    while (rs.next()) {
      addListItem(listServices, "item", rs.getString(1), rs.getString(2));
    }
    rs.close();

    Element limit = createElement(rootNode, "limit");

    Hashtable services = new Hashtable();

    // buf collects the limit ids as "3, 7, 9" for the later IN list; these ids come from the
    // database, not from the request.
    StringBuffer buf = new StringBuffer();
    query = new StringBuffer()
      .append("SELECT id, sid, date1, date2, param1, param2, comment, type_con FROM user_login_limit_")
      .append(mid).append(" WHERE lid=? ORDER BY num").toString();
    ps = getPreparedStatement(query);
    ps.setInt(1, lid);
    rs = ps.executeQuery();
    while(rs.next()) {
      String id = rs.getString(1);
      if (buf.length() > 0) buf.append(", ");
      buf.append(id);
      Element service = createElement(limit, "service");
      service.setAttribute("id", id);
      service.setAttribute("sid", rs.getString(2));
      service.setAttribute("date1", formatDate(rs.getDate(3)));
      service.setAttribute("date2", formatDate(rs.getDate(4)));
      service.setAttribute("param1", rs.getString(5));
      service.setAttribute("param2", rs.getString(6));
      service.setAttribute("comment", rs.getString(7));
      service.setAttribute("type", rs.getString(8));
      // Keyed by the id string so condition rows, whose llid is read as a string too, can find
      // their element.
      services.put(id, service);
    }
    rs.close();

    // With no limit rows the condition query is skipped, so no empty IN list is sent.
    if (buf.length() > 0) {
      query = new StringBuffer()
        .append("SELECT llid, hh, dw, dm, mm FROM user_login_condition_")
        .append(mid).append(" WHERE llid IN ( ").append(buf.toString()).append(" )").toString();
      ps = getPreparedStatement(query);
      rs = ps.executeQuery();
      while(rs.next()) {
        String id = rs.getString(1);
        Element service = (Element)services.get(id);
        // A condition row whose llid has no loaded limit is ignored.
        if (service != null) {
          Element item = createElement(service, "item");
          item.setAttribute("hh", rs.getString("hh"));
          item.setAttribute("dw", rs.getString("dw"));
          item.setAttribute("dm", rs.getString("dm"));
          item.setAttribute("mm", rs.getString("mm"));
        }
      }
      rs.close();
    }

  }

}

/*
 * Saves one network access server record into the nas_<mid> table of module instance mid. An id of
 * 0 inserts a new row, a positive id updates the row with that id, and a request missing a
 * required field writes nothing. Both branches bind the same eight values in the same column
 * order, and the update adds the id as the ninth.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.util.Utils;

import java.sql.SQLException;
import java.util.Date;

public class ActionUpdateNasInfo extends ActionBase{

  public void doAction() throws SQLException {
    int id = getIntParameter("id",0);
    int mid = getIntParameter("mid",-1);
    String title = getParameter("title");
    String secret = getParameter("secret");
    long addr = Utils.convertStringIPtoLong( getParameter("addr", "") );
    Date date1 = getDateParameter("date1");
    Date date2 = getDateParameter("date2");
    String comment = getParameter("comment");
    int config = getIntParameter("config",-1);
    // A negative id, or a missing title or secret, ends the action before any query is built.
    if ( id<0 || title==null || secret==null ) return;
    // The address must convert to a positive number, so an empty address stops here; config is not
    // checked, so its default of -1 is stored as is.
    if (addr<=0 || mid<0 || comment==null) return;
    int vendor = getIntParameter("vendor",0);
    // Example: id 0 with mid 3 inserts into nas_3, while id 12 with mid 3 rewrites row 12 of
    // nas_3.
    if ( id==0 ) {
      query = new StringBuffer()
        .append("INSERT INTO nas_").append(mid)
        .append(" ( identifier, secret, ipaddr, ")
        .append(" date1, date2, comment, config_id, vendor ")
        .append(" ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )")
        .toString();
      ps = getPreparedStatement(query);
      ps.setString(1, title);
      ps.setString(2, secret);
      ps.setLong(3, addr);
      ps.setDate(4,convertDateToSQL(date1));
      ps.setDate(5,convertDateToSQL(date2));
      ps.setString(6, comment);
      ps.setInt(7,config);
      ps.setInt(8,vendor);
      ps.executeUpdate();
    } else {
      query = new StringBuffer()
        .append("UPDATE nas_").append(mid)
        .append(" SET identifier=?, secret=?, ipaddr=?, ")
        .append("date1=?, date2=?, comment=?, config_id=?, vendor=? WHERE id=?")
        .toString();
      ps = getPreparedStatement(query);
      ps.setString(1, title);
      ps.setString(2, secret);
      ps.setLong(3, addr);
      ps.setDate(4,convertDateToSQL(date1));
      ps.setDate(5,convertDateToSQL(date2));
      ps.setString(6, comment);
      ps.setInt(7,config);
      ps.setInt(8,vendor);
      ps.setInt(9, id );
      ps.executeUpdate();
    }
  }

}

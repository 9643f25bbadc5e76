/*
 * Replaces the stored address of one login in the module's user_login_address table. The login's
 * existing rows are deleted, then one new row is inserted from the request. The login, contract,
 * module, city, area and street ids must all be non-negative for anything to happen.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;

public class ActionUpdateAddressInfo extends ActionBase {

  public void doAction() throws SQLException {
    int lid = getIntParameter("lid", -1);
    int cid = getIntParameter("cid", -1);
    int mid = getIntParameter("mid", -1);
    int cityid = getIntParameter("cityid", -1);
    int areaid = getIntParameter("areaid", -1);
    int streetid = getIntParameter("streetid", -1);
    // house, korpus, flat, quarterid, pod and floor default to -1 and are stored as -1 when
    // absent. frac, comment and address default to empty strings.
    int house = getIntParameter("house", -1);
    String frac = getParameter("frac", "");
    String comment = getParameter("comment", "");
    String address = getParameter("address", "");
    int korpus = getIntParameter("korpus", -1);
    int flat = getIntParameter("flat", -1);
    int quarterid = getIntParameter("quarterid", -1);
    int pod = getIntParameter("pod", -1);
    int floor = getIntParameter("floor", -1);

    if ( !(lid<0 || cid<0 || cityid<0 
          || areaid<0 || streetid<0
          || mid<0)) {

      // Deleting every row for lid first means the insert below leaves a single address for the
      // login.
      query = new StringBuffer()
          .append("DELETE FROM user_login_address_")
          .append(mid).append(" WHERE lid=? ").toString();
      ps = getPreparedStatement(query);
      ps.setInt(1, lid);
      ps.executeUpdate();

      query = new StringBuffer()
          .append("INSERT INTO user_login_address_")
          .append(mid)
          .append(" (lid, cid, cityid, areaid, streetid, house, frac, korpus, ")
          .append("flat, quarterid, pod, floor,address,comment) ")
          .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();
      ps = getPreparedStatement(query);
      ps.setInt(1, lid);
      ps.setInt(2, cid);
      ps.setInt(3, cityid);
      ps.setInt(4, areaid);
      ps.setInt(5, streetid);
      ps.setInt(6, house);
      ps.setString(7, frac);
      ps.setInt(8, korpus);
      ps.setInt(9, flat);
      ps.setInt(10, quarterid);
      ps.setInt(11, pod);
      ps.setInt(12, floor);
      ps.setString(13, address);
      ps.setString(14, comment);
      ps.executeUpdate();
    }
  }
}

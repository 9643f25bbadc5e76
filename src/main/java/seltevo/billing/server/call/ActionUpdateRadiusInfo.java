/*
 * Replaces the RADIUS attribute pairs of login lid in module instance mid, then stores that
 * login's rp_mode and realm_group. The comma-separated name, value and realm lists are matched by
 * position, and each item is hex-decoded before it is inserted. All old pairs for the login are
 * deleted first, so the submitted list becomes the complete set.
 */
package seltevo.billing.server.call;

import java.sql.SQLException;
import java.util.Vector;

public class ActionUpdateRadiusInfo extends ActionBase{

    public void doAction() throws SQLException {
        int mid = getIntParameter("mid",-1);
        int lid = getIntParameter("lid",-1);
        String atribut = getParameter("atribut");
        String value = getParameter("value");
        String realm = getParameter("realm");
        int rpMode = getIntParameter("rp_mode",-1);
        String realmGroup = getParameter("realm_group");

        // rp_mode defaults to -1 when absent, which fails the rpMode<0 test, so a missing mode
        // also writes nothing.
        if( mid==-1 || lid==-1 || atribut==null || value==null || rpMode<0 || realmGroup==null) return;
        Vector pairNames = parseString( atribut, "," );
        Vector pairValues = parseString( value, "," );
        Vector pairRealms = parseString( realm, "," );
        query = new StringBuffer()
        .append("DELETE FROM radius_pair_").append(mid)
        .append(" WHERE id=?")
        .toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, lid);
        ps.executeUpdate();

        // The name list drives the loop; a name with no value or realm at the same position gets
        // "", which decodes to an empty string, e.g. names "0061,0062" with values "0031" store an
        // empty value for the second pair.
        for(int i=0; i<pairNames.size(); i++) {
            String pairName = ((String) pairNames.elementAt(i)).trim();
            String pairValue = pairValues.size()>i?((String) pairValues.elementAt(i)).trim():"";
            String pairRealm = pairRealms.size()>i?((String) pairRealms.elementAt(i)).trim():"";

            query = new StringBuffer()
            .append("INSERT INTO radius_pair_").append(mid)
            .append(" ( id, pair_name, pair_value, pair_realm ) ")
            .append("VALUES ( ?, ?, ?, ? )")
            .toString();
            ps = getPreparedStatement(query);
            ps.setInt(1,lid);
            ps.setString(2,fromHexString(pairName)); //pair_name
            ps.setString(3,fromHexString(pairValue)); //pair_value
            ps.setString(4,fromHexString(pairRealm));   //pair_realm
            ps.executeUpdate();
        }

        // The login row is updated only after all pairs are written, using the same lid as the
        // pair rows' id.
        query = new StringBuffer()
        .append("UPDATE user_login_").append(mid)
        .append(" SET rp_mode=?, realm_group=? WHERE id=?")
        .toString();
        ps = getPreparedStatement(query);
        ps.setInt(1,rpMode);
        ps.setString(2,realmGroup);
        ps.setInt(3,lid);
        ps.executeUpdate();
    }

    // Decodes a string where every character is written as four hex digits
    private String fromHexString(String value) {
        // The input length must be a multiple of four, or the last substring runs past the end;
        // e.g. "00410042" gives "AB" and "" gives "".
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<value.length(); i+=4) {
            String hex = value.substring(i,i+4);
            int code = Integer.parseInt(hex,16);
            buf.append((char) code);
        }
        return buf.toString();
    }
}

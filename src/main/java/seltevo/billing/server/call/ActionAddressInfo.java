/*
 * Looks up one login's stored address by the lid request parameter in the module's
 * user_login_address_<mid> table and copies its fields as attributes of a new address element.
 * buildAddressLists then runs in every case.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionAddressInfo extends ActionBase {
	public void doAction() throws SQLException {

		Element address = createElement( rootNode, "address" );

		int lid = getIntParameter( "lid" , -1 );

		// Without a lid (default -1) or with no matching row, the address element stays empty, but
		// the lists below are still built.
		if(lid > -1) {
			query = "SELECT * FROM user_login_address_" + mid + " WHERE lid=?";
			ps = getPreparedStatement(query);
			ps.setInt( 1 , lid );
			ResultSet rs = ps.executeQuery();

			if(rs.next()) {
				address.setAttribute("cityid", rs.getString("cityid"));
				address.setAttribute("areaid", rs.getString("areaid"));

				address.setAttribute("streetid", rs.getString("streetid"));
				// When house is 0, house, frac, flat, pod and floor are written as empty strings,
				// while korpus, street, city and the rest keep their stored values.
				address.setAttribute("house", rs.getInt("house") == 0 ? "" : rs.getString("house"));
				address.setAttribute("frac", rs.getInt("house") == 0 ? "" : rs.getString("frac"));
				address.setAttribute("korpus", rs.getString("korpus"));
				address.setAttribute("flat", rs.getInt("house") == 0 ? "" : rs.getString("flat"));
				address.setAttribute("quarterid", rs.getString("quarterid"));
				address.setAttribute("pod", rs.getInt("house") == 0 ? "" : rs.getString("pod"));
				address.setAttribute("floor", rs.getInt("house") == 0 ? "" : rs.getString("floor"));
				address.setAttribute("comment", rs.getString("comment"));
			}
		}


		buildAddressLists();
	}
}

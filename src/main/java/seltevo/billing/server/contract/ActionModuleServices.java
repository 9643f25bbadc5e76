/*
 * Lists the services of the module mid inherited from ActionBase, ordered by title, as id and
 * title items under services.
 */
package seltevo.billing.server.contract;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The services of module mid, as services/item.
 */
public class ActionModuleServices extends ActionBase {
	public void doAction() throws SQLException {
		Element services = createElement(rootNode, "services");
		ps = getPreparedStatement("SELECT id, title FROM service WHERE mid=? ORDER BY title");
		ps.setInt(1, mid);
		addListItems(services, ps.executeQuery());
	}
}

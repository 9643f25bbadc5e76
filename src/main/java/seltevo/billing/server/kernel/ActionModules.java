package seltevo.billing.server.kernel;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The installed modules, as modules/item (id, title = the module's name), for the client.
 */
public class ActionModules extends ActionBase {
	public void doAction() throws SQLException {
		Element modules = createElement(rootNode, "modules");
		addListItems(modules, executeQuery("SELECT id, name FROM module ORDER BY id"));
	}
}

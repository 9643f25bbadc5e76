package seltevo.billing.server.report;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The contract groups a report may be asked for, as groups/item.
 */
public class ActionContractReportInfo extends ActionBase {
	public void doAction() throws SQLException {
		Element groups = createElement(rootNode, "groups");
		addListItems(groups, executeQuery("SELECT id, title FROM contract_group ORDER BY id"));
	}
}

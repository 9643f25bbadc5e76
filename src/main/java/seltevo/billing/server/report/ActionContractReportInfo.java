package seltevo.billing.server.report;

import seltevo.billing.server.ActionBase;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * The contract groups a report may be asked for, as groups/item.
 */
public class ActionContractReportInfo extends ActionBase {
	public void doAction() throws SQLException {
		Element groups = createElement(rootNode, "groups");
		ResultSet rs = executeQuery("SELECT id, title FROM contract_group ORDER BY id");
		while(rs.next()) addListItem(groups, "item", rs.getString(1), rs.getString(2));
		rs.close();
	}
}

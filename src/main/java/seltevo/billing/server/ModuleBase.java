/*
 * Contract for a module's server side. Server.start calls init and then install with the module's
 * id for each row of the module table. runAction and the cabinet call getPackages to find action,
 * ModuleAuth and WebMenu classes. The remaining hooks work on a contract id and a module id.
 */
package seltevo.billing.server;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The hooks of an installed module.
 */
public abstract class ModuleBase {
	protected Connection con;
	protected String query;

	public abstract void install(Connection con, int mid) throws SQLException;

	public abstract void uninstall(Connection con, int mid) throws SQLException;

	public abstract void init(Connection con) throws SQLException;

	public abstract void closeContract(int cid, int mid, Date date) throws SQLException;

	public abstract void reportData(Node node, int cid, int sid, String d1, String d2) throws SQLException;

	public abstract void serializeContract(int cid, int mid, Element tables) throws SQLException;

	public abstract void deleteContract(int cid, int mid) throws SQLException;

	/**
	 * Package prefixes searched in order for the module's actions.
	 */
	public abstract String[] getPackages();
}

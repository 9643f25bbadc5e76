/*
 * Collects form parameters by name for BGPanel to encode and post.
 */
package seltevo.billing.module.common;

import java.util.Hashtable;

/**
 * A request to the server: its form parameters.
 */
public class Request {
	/**
	 * Read directly by BGPanel. Setting a name again replaces its value, and the order in which
	 * parameters are posted is unspecified.
	 */
	final Hashtable params = new Hashtable();

	public void setModule(String module) {
		setAttribute("module", module);
	}

	public void setAction(String action) {
		setAttribute("action", action);
	}

	public void setModuleID(int mid) {
		setAttribute("mid", mid);
	}

	public void setContractID(int cid) {
		setAttribute("cid", cid);
	}

	/**
	 * A null value leaves the parameter out.
	 */
	public void setAttribute(String name, String value) {
		// Every setter overload ends up here, so null removes the parameter in all cases.
		if(value == null) params.remove(name);
		else params.put(name, value);
	}

	public void setAttribute(String name, int value) {
		setAttribute(name, String.valueOf(value));
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value == null ? null : value.toString());
	}
}

/*
 * Base for a module's web cabinet menu. Cabinet sets menu, mid and moduleSetup, then calls
 * addItems, which calls addItem to append <item> elements tagged with that module's mid.
 */
package seltevo.billing.server;

import seltevo.billing.server.util.DefaultServerSetup;

import org.w3c.dom.Element;

/**
 * A module's items of the web cabinet menu.
 */
public abstract class WebMenuBase {
	protected DefaultServerSetup moduleSetup;
	Element menu;
	int mid;

	protected abstract void addItems();

	protected void addItem(String action, String title, String module) {
		Element item = menu.getOwnerDocument().createElement("item");
		item.setAttribute("action", action);
		item.setAttribute("title", title);
		item.setAttribute("module", module);
		item.setAttribute("mid", String.valueOf(mid));
		menu.appendChild(item);
	}
}

/*
 * Holds a row's text, which `toString` returns for display, a flag for whether it is checked, and
 * named attributes such as id.
 */
package seltevo.billing.module.common;

import java.util.Hashtable;

/**
 * A list entry: its text, attributes and whether it is checked.
 */
public class ListItem {
	private final String text;
	/**
	 * This is a Hashtable, so a null name or value throws.
	 */
	private final Hashtable attributes = new Hashtable();
	/**
	 * This flag is independent of the JList's own selection.
	 */
	private boolean selected;

	public ListItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String toString() {
		return text;
	}
}

package seltevo.billing.module.common;

/**
 * A combo box entry: the object it stands for and its title.
 */
public class ComboBoxItem {
	private final Object object;
	private final String title;

	public ComboBoxItem(Object object, String title) {
		this.object = object;
		this.title = title;
	}

	public Object getObject() {
		return object;
	}

	public String toString() {
		return title;
	}
}

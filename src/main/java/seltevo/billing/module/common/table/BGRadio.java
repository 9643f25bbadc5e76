package seltevo.billing.module.common.table;

/**
 * A table cell shown as a radio button.
 */
public class BGRadio {
	private boolean selected;

	public BGRadio(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

/**
 * A tab of the login editor for login id; updateData saves it and false stops the saving.
 */
public class ServiceSubPropertiesPanel extends BGPanel {
	protected int id = -1;

	public boolean updateData() {
		return true;
	}

	/**
	 * Gives this tab and the tabs beside it the id that saving a new login got.
	 */
	protected void setLoginID(int lid) {
		for(java.awt.Component tab : getParent().getComponents()) {
			if(tab instanceof ServiceSubPropertiesPanel) ((ServiceSubPropertiesPanel) tab).id = lid;
		}
	}
}

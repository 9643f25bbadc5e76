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
		java.awt.Component[] tabs = getParent().getComponents();
		for(int i = 0; i < tabs.length; i++) {
			if(tabs[i] instanceof ServiceSubPropertiesPanel) ((ServiceSubPropertiesPanel) tabs[i]).id = lid;
		}
	}
}

package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A tab of a module's configuration window; the window's tool bar calls newItem, editItem and
 * deleteItem of the tab shown.
 */
public class ServiceConfigTabbedPanel extends BGPanel {
	protected String id;
	protected Calendar nowDate = new GregorianCalendar();

	public void newItem() {
	}

	public void editItem() {
	}

	public void deleteItem() {
	}
}

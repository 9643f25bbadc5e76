package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * A module's panel of a contract: its tool bar sends newItem, editItem and deleteItem. The login
 * editor's tabs are listed in the bundle key login.tabs as class:title;...
 */
public class ServicePanel extends BGPanel implements ActionListener {
	/** The login that "new" opens the editor for: 0, the id the server takes for a new login. */
	protected String id = "0";
	private JTabbedPane tabbedPane;

	protected void setTabbedPanel(JTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}

	/**
	 * Makes the login editor's tabs anew for login lid and loads them.
	 */
	protected void initServiceSubPanel(JTabbedPane tabbedPane, int lid) {
		tabbedPane.removeAll();
		String[] tabs = ResourceBundle.getBundle(rb_name).getString("login.tabs").split(";");
		for(int i = 0; i < tabs.length; i++) {
			String[] parts = tabs[i].split(":");
			try {
				ServiceSubPropertiesPanel panel = (ServiceSubPropertiesPanel) Class.forName(parts[0].trim()).getDeclaredConstructor().newInstance();
				panel.init(module, mid, cid);
				panel.id = lid;
				tabbedPane.addTab(parts[1].trim(), panel);
				panel.setData();
			}
			catch(ReflectiveOperationException ex) {
				ex.printStackTrace();
			}
		}
	}

	protected void showMessageDialog() {
		JOptionPane.showMessageDialog(this, "Сначала закончите редактирование логина или выберите логин.");
	}

	protected void addItem() {
	}

	protected void editItem() {
	}

	protected void deleteItem() {
	}

	public void actionPerformed(ActionEvent e) {
		if("newItem".equals(e.getActionCommand())) addItem();
		else if("editItem".equals(e.getActionCommand())) editItem();
		else if("deleteItem".equals(e.getActionCommand())) deleteItem();
	}
}

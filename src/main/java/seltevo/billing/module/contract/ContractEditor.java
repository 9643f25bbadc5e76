/*
 * Builds the tabbed view of one contract: for each module the shell frame lists, it loads that
 * module's login panel and report panel by class name from the module's own package, adds each as
 * a tab and asks it to load its data. If a class can't be found or built, the stack trace is
 * printed and the loop moves on to the next module, and any tab already added for that module
 * stays.
 */
package seltevo.billing.module.contract;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.services.ServicePanel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A contract: for each installed module its logins (ServicePropertiesPanel, with a tool bar) and
 * its reports (ServiceReportPanel).
 */
public class ContractEditor extends JPanel {
	public ContractEditor(JFrame parent, SetupData setup, int cid, String title) {
		super(new BorderLayout());
		setName(title);
		JTabbedPane tabs = new JTabbedPane();
		add(tabs);
		for(int i = 0; i < ShellFrame.getShellFrame().getModules().size(); i++) {
			// module[0] is parsed as the module id and module[1] is both the package segment and
			// the tab title; for example {"3", "call"} loads
			// seltevo.billing.module.services.call.ServicePropertiesPanel with module id 3.
			String[] module = (String[]) ShellFrame.getShellFrame().getModules().get(i);
			String pkg = "seltevo.billing.module.services." + module[1] + ".";
			try {
				ServicePanel logins = (ServicePanel) Class.forName(pkg + "ServicePropertiesPanel").getDeclaredConstructor().newInstance();
				// A non-numeric module[0] throws NumberFormatException, which the catch below does
				// not handle.
				logins.init(module[1], Integer.parseInt(module[0]), cid);
				DialogToolBar toolBar = new DialogToolBar();
				toolBar.setDefaultButtons(logins);
				// These three command names are the ones ServicePanel.actionPerformed dispatches
				// on to addItem, editItem and deleteItem.
				toolBar.setToolBar(new Vector(Arrays.asList(new String[] { "newItem", "editItem", "deleteItem" })));
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(toolBar, BorderLayout.NORTH);
				panel.add(logins);
				tabs.addTab(module[1], panel);
				logins.setData();
				BGPanel reports = (BGPanel) Class.forName(pkg + "ServiceReportPanel").getDeclaredConstructor().newInstance();
				reports.init(module[1], Integer.parseInt(module[0]), cid);
				tabs.addTab(module[1] + ": отчеты", reports);
				reports.setData();
			}
			catch(ReflectiveOperationException ex) {
				ex.printStackTrace();
			}
		}
	}
}

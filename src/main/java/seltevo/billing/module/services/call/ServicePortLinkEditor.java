/*
 * Keeps the list of port ranges that map to services for one NAS, identified by getID(). It loads
 * the list with "GetNasServices" and saves or deletes single links with "UpdateNasService" and
 * "DeleteNasService". Toolbar commands and table double clicks open a hidden editor panel, which
 * is filled either blank or from the selected row. The editingId field carries "new" or the row id
 * from the moment the editor opens until saveItem sends it. Every close of the editor, by OK or
 * otherwise, reloads the table from the server.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

public class ServicePortLinkEditor extends BGPanel {

	/**
	 * Holds the row id being edited, or "new" for both new and copied items, so the server creates
	 * a record in those cases.
	 */
	private String editingId;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	DialogToolBar dialogToolBar = new DialogToolBar();
	JScrollPane jScrollPane1 = new JScrollPane();
	BGTable table = new BGTable();
	JPanel editor = new JPanel();
	BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JTextField port_from = new JTextField();
	JTextField port_to = new JTextField();
	JComboBox servicesList = new JComboBox();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	BGControlPanel_02 bGControlPanel_021 = new BGControlPanel_02();
	JLabel jLabel3 = new JLabel();

	public ServicePortLinkEditor() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A single listener serves all toolbar buttons, and action dispatches on the command
		// string.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				action(e);
			}
		};

		// A double click anywhere on the table takes the same path as the edit button.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editItem();
				}
			}
		});

		// The listener is set before the toolbar layout, so the buttons created for these command
		// names report to action.
		dialogToolBar.setDefaultButtons(al);
		Vector toolBarConfig = new Vector(5, 5);
		toolBarConfig.addElement("newItem");
		toolBarConfig.addElement("editItem");
		toolBarConfig.addElement("separator");
		toolBarConfig.addElement("copyItem");
		toolBarConfig.addElement("deleteItem");
		dialogToolBar.setToolBar(toolBarConfig);
		dialogToolBar.setFloatable(false);

		table.setHeader(Utils.getRBName(this), "0");
		// The editor stays hidden until newItem, editItem or copyItem opens it.
		editor.setVisible(false);

	}

	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		bGTitleBorder1.setTitle(" Редактор ");
		editor.setBorder(bGTitleBorder1);
		editor.setLayout(gridBagLayout2);
		port_to.setPreferredSize(new Dimension(60, 20));
		port_to.setToolTipText("");
		port_to.setText("");
		port_from.setMinimumSize(new Dimension(4, 20));
		port_from.setPreferredSize(new Dimension(60, 20));
		port_from.setText("");
		jLabel1.setText("Диапазон портов:");
		jLabel2.setFont(new java.awt.Font("Dialog", 1, 20));
		jLabel2.setText("-");
		bGControlPanel_021.setResetButtonVisible(false);
		bGControlPanel_021.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bGControlPanel_021_actionPerformed(e);
			}
		});
		jLabel3.setVerifyInputWhenFocusTarget(true);
		jLabel3.setText("Услуга:");
		this.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(editor, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
		editor.add(port_from, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 0), 0, 0));
		editor.add(port_to, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 0), 0, 0));
		editor.add(servicesList, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 5, 5), 0, 0));
		jScrollPane1.getViewport().add(table, null);
		editor.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 0, 0));
		editor.add(jLabel2, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 5, 5, 5), 0, 0));
		editor.add(bGControlPanel_021, new GridBagConstraints(0, 1, 6, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
		editor.add(jLabel3, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 0, 0));
	};

	/**
	 * The table is replaced only when the reply passes the status check, so a failed load keeps
	 * the old rows.
	 */
	public void setData() {
		Request request = new Request();
		request.setAction("GetNasServices");
		request.setModule(module);
		request.setAttribute("nas_id", getID());
		Document doc = getDocument(request);
		if (Utils.checkStatus(getParentFrame(), doc))
			setDocument(doc);
	};

	/**
	 * No status check happens here, because setData checks before calling.
	 */
	public void setDocument(Document doc) {
		table.updateData(Utils.getNode(doc, "table"));
	}

	private void action(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("newItem")) {
			newItem();
		} else if (command.equals("copyItem")) {
			copyItem();
		} else if (command.equals("deleteItem")) {
			deleteItem();
		} else if (command.equals("editItem")) {
			editItem();
		}
	}

	/**
	 * Clears the port fields and reloads the service list with nothing preselected.
	 */
	private void newItem() {
		editor.setVisible(true);
		editingId = "new";
		port_from.setText("");
		port_to.setText("");

		buildServicesCombo(null);
	}

	/**
	 * A null id means no row id was obtained, so the editor is not opened or changed.
	 */
	private void editItem() {
		editingId = Utils.getRowID(getParentFrame(), table,
				"Выберите строку для редактирования!");
		if (editingId != null) {
			copyDataToEditor();

			editor.setVisible(true);
		}
	}

	/**
	 * Fetches the services from the "contract" module for this module ID and preselects
	 * selectedSid if given. If the request fails, the combo box keeps its previous model.
	 */
	private void buildServicesCombo(String selectedSid) {
		Request request = new Request();
		request.setModule("contract");
		request.setAction("ModuleServices");
		request.setModuleID(mid);
		Document doc = null;
		if (Utils.checkStatus(parentFrame, doc = getDocument(request))) {
			servicesList.setModel(Utils.buildComboBox(Utils.getNode(doc,
					"services"), selectedSid));
		}
	}

	/**
	 * The row id is used only to make sure a row is selected. The editor is then filled from that
	 * row.
	 */
	private void copyItem() {
		String id = Utils.getRowID(getParentFrame(), table,
				"Выберите строку для копирования!");
		if (id != null) {
			copyDataToEditor();
			// Set after copying, so saving creates a new link instead of overwriting the source
			// row.
			editingId = "new";
			editor.setVisible(true);
		}
	}

	/**
	 * Reads the selected row's port range from column 1 and its service id from column 3.
	 */
	private void copyDataToEditor() {
		int row = table.getSelectedRow();
		String ports = (String) table.getValueAt(row, 1);
		String sid = (String) table.getValueAt(row, 3);
		String port1 = null;
		String port2 = null;

		// "1000-2000" splits into "1000" and "2000". A single port such as "1000" leaves port2
		// null, which clears the second field.
		StringTokenizer st = new StringTokenizer(ports, "-");
		if (st.hasMoreTokens()) {
			port1 = st.nextToken().trim();
		}
		if (st.hasMoreTokens()) {
			port2 = st.nextToken().trim();
		}
		buildServicesCombo(sid);
		port_from.setText(port1);
		port_to.setText(port2);
	}

	/**
	 * On success the whole table is reloaded rather than the row being removed locally.
	 */
	private void deleteItem() {
		String id = Utils.getRowID(getParentFrame(), table,
				"Выберите строку для удаления!");
		if (id != null) {
			Request request = new Request();
			request.setModule(module);
			request.setAttribute("id", id);
			request.setAction("DeleteNasService");
			if (Utils.checkStatus(getParentFrame(), getDocument(request)))
				setData();
		}
	}

	/**
	 * Any command closes the editor and reloads the table. Only "ok" saves first, so cancel just
	 * discards the edits.
	 */
	void bGControlPanel_021_actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("ok")) {
			saveItem();
		}
		editor.setVisible(false);
		setData();
	}

	/**
	 * The service id sent is the object held by the selected ComboBoxItem, as built by
	 * buildServicesCombo.
	 */
	private void saveItem() {
		Request request = new Request();
		request.setModule(module);
		request.setAction("UpdateNasService");
		request.setAttribute("nas_id", getID());
		// "new" asks the server to create a record, and any other value names the link to update.
		request.setAttribute("id", editingId);
		request.setAttribute("port1", port_from.getText());
		request.setAttribute("port2", port_to.getText());
		request.setAttribute("sid", ((ComboBoxItem) servicesList
				.getSelectedItem()).getObject());

		// The editor is also hidden by the caller after this returns, so it closes even when the
		// save fails.
		if (Utils.checkStatus(getParentFrame(), getDocument(request))) {
			editor.setVisible(false);
		}
	}
}

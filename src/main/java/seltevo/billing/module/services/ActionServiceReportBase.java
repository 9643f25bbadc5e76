/*
 * Shows a module's report list, builds the chosen report's parameter panel by class name, and on
 * the button runs the report and shows its result as a table. setData must come first: it sets
 * module and fills the combo, whose selection events call showParams, which sets the current
 * parameter panel that run reads. A report's id does double duty as the action of the request that
 * runs it.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The reports of a module: the list from ReportsList, the chosen report's parameter panel, and its
 * result as a table under its title.
 */
public abstract class ActionServiceReportBase extends BGPanel {
	private final JComboBox reports = new JComboBox();
	private final JPanel params = new JPanel(new BorderLayout());
	private final BGTable result = new BGTable();
	private final JLabel title = new JLabel();
	/**
	 * Maps a report id to the class name of its parameter panel; filled by setData, read by
	 * showParams.
	 */
	private final Hashtable paramsClasses = new Hashtable();
	/**
	 * Null until showParams has built a parameter panel.
	 */
	private ReportParams current;

	public ActionServiceReportBase() {
		super.setLayout(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton run = new JButton("Сформировать");
		choice.add(reports);
		choice.add(run);
		top.add(choice, BorderLayout.NORTH);
		top.add(params);
		top.add(title, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(result));
		// Adding the first item to an empty combo selects it and fires an action event, so setData
		// already shows the first report's parameters.
		reports.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showParams();
			}
		});
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				run();
			}
		});
	}

	protected abstract String getModule();

	public void setData() {
		module = getModule();
		Request request = new Request();
		request.setModule(module);
		request.setModuleID(mid);
		request.setAction("ReportsList");
		Document doc = getDocument(request);
		if(!Utils.checkStatus(this, doc)) return;
		// Each child of the reports node is read as an element with the attributes id, class and
		// title.
		for(Node item = Utils.getNode(doc, "reports").getFirstChild(); item != null; item = item.getNextSibling()) {
			String id = ((Element) item).getAttribute("id");
			paramsClasses.put(id, ((Element) item).getAttribute("class"));
			reports.addItem(new ComboBoxItem(id, ((Element) item).getAttribute("title")));
		}
	}

	private void showParams() {
		// The old parameter panel is removed first; if building the new one fails, the area stays
		// empty while current still holds the previous report's panel.
		params.removeAll();
		ComboBoxItem item = (ComboBoxItem) reports.getSelectedItem();
		try {
			current = (ReportParams) Class.forName((String) paramsClasses.get(item.getObject())).getDeclaredConstructor().newInstance();
			current.init(module, mid, cid);
			current.setData();
			params.add(current);
		}
		catch(ReflectiveOperationException ex) {
			ex.printStackTrace();
		}
		revalidate();
	}

	/**
	 * Runs the chosen report and shows its table: the columns/item titles and the rows.
	 */
	private void run() {
		Request request = current.getRequest();
		// The parameter panel supplies every other attribute of the request; only the action, the
		// chosen report's id, is set here.
		request.setAction((String) ((ComboBoxItem) reports.getSelectedItem()).getObject());
		Document doc = getDocument(request);
		if(!Utils.checkStatus(this, doc)) return;
		Element table = (Element) Utils.getNode(doc, "table");
		title.setText(table.getAttribute("title"));
		Node columns = table.getElementsByTagName("columns").item(0);
		// Columns are cleared and rebuilt from the reply's column titles; since setHeader is never
		// called on this table, updateData fills every cell as text, so three column elements read
		// f0, f1 and f2 from each row.
		result.getBGTableModel().setColumnCount(0);
		for(Node column = columns.getFirstChild(); column != null; column = column.getNextSibling()) {
			result.getBGTableModel().addColumn(((Element) column).getAttribute("title"));
		}
		result.updateData(table);
	}
}

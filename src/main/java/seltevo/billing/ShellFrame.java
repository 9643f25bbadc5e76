/*
 * Builds the client's main window and opens module screens as tabs. `main` reads the settings file
 * and creates the frame on the event thread. The constructor registers the frame in a static
 * field, asks the server's kernel for its modules, and adds one menu per module. Each menu item
 * leads to `moduleMenu_actionPerformed`, which loads classes by name from the package
 * `seltevo.billing.module.services.<title>` and shows the result through `addTab`. Panels built
 * later reach this frame and its settings through `getShellFrame`.
 */
package seltevo.billing;

import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.ModuleVersion;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleRootTariffTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The client's main window: a menu for each installed module (configuration, reports, tariff tree,
 * version) and for contracts; what is opened shows as a tab.
 */
public class ShellFrame extends JFrame {
	/**
	 * Set by the constructor. BGPanel instances read it in their field initialisers to find their
	 * parent frame and settings.
	 */
	private static ShellFrame shellFrame;
	private final SetupData setup;
	private final JTabbedPane tabs = new JTabbedPane();
	/** The installed modules: String[] { id, name }. */
	private final Vector modules = new Vector();

	public ShellFrame(SetupData setup) {
		super("Биллинг");
		shellFrame = this;
		this.setup = setup;
		getContentPane().add(tabs);
		JMenuBar menu = new JMenuBar();
		JMenu contracts = new JMenu("Договор");
		JMenuItem open = new JMenuItem("Открыть...");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open_actionPerformed(e);
			}
		});
		contracts.add(open);
		menu.add(contracts);
		// This asks the kernel for its modules. The reply is read as a `modules` element holding
		// one child per module, each with an id and a title.
		Request request = new Request();
		request.setModule("kernel");
		request.setAction("Modules");
		BGPanel panel = new BGPanel();
		Document doc = panel.getDocument(request);
		// If there is no reply or the status is not ok, an error dialog is shown and the window
		// opens with only the contract menu.
		if(Utils.checkStatus(this, doc)) {
			// `getNode` returns an empty element when the reply has no `modules` element, so the
			// loop then adds nothing.
			for(Node item = Utils.getNode(doc, "modules").getFirstChild(); item != null; item = item.getNextSibling()) {
				String[] module = { ((Element) item).getAttribute("id"), ((Element) item).getAttribute("title") };
				modules.add(module);
				// The id attribute must be an integer, because `parseInt` throws on anything else.
				menu.add(moduleMenu(module[1], Integer.parseInt(module[0])));
			}
		}
		setJMenuBar(menu);
		setSize(1280, 960);
		// Closing this window ends the whole application.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	public static ShellFrame getShellFrame() {
		return shellFrame;
	}

	public SetupData getSetup() {
		return setup;
	}

	/**
	 * The installed modules: String[] { id, name }.
	 */
	public Vector getModules() {
		return modules;
	}

	/**
	 * The tab title comes from the component's name, which is why every caller calls `setName`
	 * first.
	 */
	public void addTab(JComponent component) {
		tabs.addTab(component.getName(), component);
		tabs.setSelectedComponent(component);
	}

	void open_actionPerformed(ActionEvent e) {
		// On cancel, `showInputDialog` returns null. `parseIntString` maps null and non-numbers to
		// -1, so only a positive number opens a contract. For example, " 42 " opens contract 42
		// under the trimmed title.
		String cid = JOptionPane.showInputDialog(this, "Номер договора");
		if(Utils.parseIntString(cid, -1) > 0) addTab(new ContractEditor(this, setup, Integer.parseInt(cid.trim()), "Договор " + cid.trim()));
	}

	private JMenu moduleMenu(final String name, final int mid) {
		JMenu menu = new JMenu(name);
		// One listener serves all four items and tells them apart by action command. For a
		// JMenuItem, the action command defaults to the item's text.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moduleMenu_actionPerformed(e, name, mid);
			}
		};
		// These labels must stay identical to the strings compared in
		// `moduleMenu_actionPerformed`, because they double as action commands.
		String[] items = { "Настройка", "Отчеты", "Тарифы", "Версия" };
		for(int i = 0; i < items.length; i++) {
			JMenuItem item = new JMenuItem(items[i]);
			item.addActionListener(listener);
			menu.add(item);
		}
		return menu;
	}

	void moduleMenu_actionPerformed(ActionEvent e, String name, int mid) {
		// Every class this method loads must live in the module's own package under this prefix.
		String pkg = "seltevo.billing.module.services." + name + ".";
		String actionCommand = e.getActionCommand();
		if("Настройка".equals(actionCommand)) {
			addTab(configWindow(name, mid));
		}
		else if("Отчеты".equals(actionCommand)) {
			// The report class needs a no-argument constructor and must extend BGPanel. Otherwise
			// `create` or the cast throws.
			BGPanel reports = (BGPanel) create(pkg + "ActionServiceReport");
			reports.init(name, mid, -1);
			reports.setName(name + ": отчеты");
			// The tab is added first, and then `setData` fills it.
			addTab(reports);
			reports.setData();
		}
		else if("Тарифы".equals(actionCommand)) {
			// The class must extend DefaultTariffTreeNode and also be a ModuleRootTariffTreeNode,
			// because of the cast on the next line.
			DefaultTariffTreeNode node = (DefaultTariffTreeNode) create(pkg + "MainTariffTreeNode");
			((ModuleRootTariffTreeNode) node).setModuleTitle(name);
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Тарифы");
			root.add(node);
			JTree tree = new JTree(root);
			// The default renderer is kept so that nodes which are not tariff nodes, such as the
			// plain root, still draw normally.
			final TreeCellRenderer renderer = tree.getCellRenderer();
			tree.setCellRenderer(new TreeCellRenderer() {
				public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf,
						int row, boolean focus) {
					// Tariff nodes supply their own component to be drawn.
					if(value instanceof DefaultTariffTreeNode) return ((DefaultTariffTreeNode) value).getView();
					return renderer.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
				}
			});
			JScrollPane pane = new JScrollPane(tree);
			pane.setName(name + ": тарифы");
			addTab(pane);
		}
		else if("Версия".equals(actionCommand)) {
			JOptionPane.showMessageDialog(this, "Модуль " + name + ", версия " + ((ModuleVersion) create(pkg + "ModuleVersion")).getModuleVersion());
		}
	}

	/**
	 * The configuration tabs of the module (bundle key config.tabs, class:title;...) under a tool
	 * bar that works on the tab shown.
	 */
	private JComponent configWindow(String name, int mid) {
		// Each module tab is a ServiceConfigTabbedPanel, built from the bundle and initialised
		// with no contract (cid -1).
		final JTabbedPane config = new JTabbedPane();
		// `config.tabs` entries must have the form `class:title`. For example,
		// "a.B:Main;a.C:Extra" builds two tabs, from classes a.B and a.C. An entry without a colon
		// makes `parts[1]` throw.
		String[] configTabs = ResourceBundle.getBundle("seltevo.billing.module.services." + name + ".setup").getString("config.tabs").split(";");
		for(int i = 0; i < configTabs.length; i++) {
			String[] parts = configTabs[i].split(":");
			ServiceConfigTabbedPanel panel = (ServiceConfigTabbedPanel) create(parts[0].trim());
			panel.init(name, mid, -1);
			config.addTab(parts[1].trim(), panel);
		}
		config.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				((ServiceConfigTabbedPanel) config.getSelectedComponent()).setData();
			}
		});
		DialogToolBar toolBar = new DialogToolBar();
		toolBar.setDefaultButtons(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The tool bar acts on whichever tab is shown at click time. Any command other
				// than `newItem` or `editItem` deletes.
				ServiceConfigTabbedPanel panel = (ServiceConfigTabbedPanel) config.getSelectedComponent();
				if("newItem".equals(e.getActionCommand())) panel.newItem();
				else if("editItem".equals(e.getActionCommand())) panel.editItem();
				else panel.deleteItem();
			}
		});
		toolBar.setToolBar(new Vector(Arrays.asList(new String[] { "newItem", "editItem", "deleteItem" })));
		JPanel window = new JPanel(new BorderLayout());
		window.setName(name + ": настройка");
		window.add(toolBar, BorderLayout.NORTH);
		window.add(config);
		((ServiceConfigTabbedPanel) config.getComponentAt(0)).setData();
		return window;
	}

	/**
	 * Any reflective failure is rethrown unchecked, so a missing or unsuitable class aborts the
	 * menu action.
	 */
	private static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		}
		catch(ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Starts the client with its settings file (client.properties by default).
	 */
	public static void main(String[] args) {
		// The first argument, if given, names the settings file. If the file cannot be read,
		// SetupData falls back to defaults.
		final SetupData setup = new SetupData(args.length > 0 ? args[0] : "client.properties");
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new ShellFrame(setup).setVisible(true);
			}
		});
	}
}

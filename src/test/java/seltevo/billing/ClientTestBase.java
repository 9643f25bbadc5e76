package seltevo.billing;

import seltevo.billing.module.common.CalendarDialog;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.server.ServerTestBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * The client's shell frame against the test server (under Xvfb), opened as a user does: from its
 * menus and tool bars, answering its dialogs.
 */
public abstract class ClientTestBase extends ServerTestBase {
	protected static ShellFrame shell;
	/** A dialog that no test answers would wait for ever. */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void startClient() throws Exception {
		Path file = Files.createTempFile("client", ".properties");
		Files.write(file, ("server.url=http://localhost:" + port + "/executer\nuser=admin\npswd=admin\n").getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeAndWait(() -> shell = new ShellFrame(new SetupData(file.toString())));
	}

	/**
	 * Runs the action as a user who answers each dialog it shows: yes or OK (or, with answer false,
	 * no), the input text where one is asked for, DAY in a calendar; returns the messages shown.
	 */
	protected static List<String> dialogs(boolean answer, String input, Runnable action) throws Exception {
		List<String> messages = new ArrayList<>();
		boolean[] done = { false };
		Thread user = new Thread(() -> {
			List<JOptionPane> answered = new ArrayList<>();
			while(!done[0]) {
				try {
					for(Window window : Window.getWindows()) {
						if(!window.isVisible()) continue;
						if(window instanceof CalendarDialog) {
							SwingUtilities.invokeAndWait(() -> {
								((CalendarDialog) window).setCalendar(DAY);
								button(window, "OK").doClick();
							});
							continue;
						}
						JOptionPane pane = window instanceof JDialog ? find((Container) window, JOptionPane.class) : null;
						if(pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
						if(!answered.contains(pane)) {
							answered.add(pane);
							messages.add(String.valueOf(pane.getMessage()));
							// the dialog resets its value once it has shown: answer after that
							pane.putClientProperty("seen", System.currentTimeMillis());
						}
						if(System.currentTimeMillis() - (Long) pane.getClientProperty("seen") < 300) continue;
						// again while the dialog's own reset of its value, when it shows, undoes it
						SwingUtilities.invokeAndWait(() -> {
							if(pane.getWantsInput()) pane.setInputValue(input);
							pane.setValue(answer ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION);
						});
					}
					Thread.sleep(20);
				}
				catch(Exception ex) {
					return;
				}
			}
		});
		user.start();
		try {
			action.run();
		}
		finally {
			done[0] = true;
			user.join();
		}
		return messages;
	}

	protected static List<String> dialogs(Runnable action) throws Exception {
		return dialogs(true, null, action);
	}

	/** The item of the shell's menu. */
	protected static JMenuItem menu(String menu, String item) {
		for(int i = 0; i < shell.getJMenuBar().getMenuCount(); i++) {
			JMenu m = shell.getJMenuBar().getMenu(i);
			for(int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) if(m.getItem(j).getText().equals(item)) return m.getItem(j);
		}
		return null;
	}

	/** The tab of the configuration window of dialup, opened from its menu and shown. */
	protected static <T> T configTab(Class<T> type) {
		menu("dialup", "Настройка").doClick();
		JTabbedPane config = find((Container) shown(), JTabbedPane.class);
		for(int i = 0; i < config.getTabCount(); i++) {
			if(type.isInstance(config.getComponentAt(i))) {
				config.setSelectedIndex(i);
				return type.cast(config.getComponentAt(i));
			}
		}
		return null;
	}

	/** The contract, opened by "Договор → Открыть...". */
	protected static ContractEditor contract(int cid) throws Exception {
		dialogs(true, String.valueOf(cid), () -> menu("Договор", "Открыть...").doClick());
		return (ContractEditor) shown();
	}

	/** Clicks the button of the tool bar in the container that sends the command. */
	protected static void toolBar(Container parent, String command) {
		for(Component c : find(parent, DialogToolBar.class).getComponents()) {
			if(c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())) ((AbstractButton) c).doClick();
		}
	}

	protected static <T> T find(Container parent, Class<T> type) {
		for(Component child : parent.getComponents()) {
			if(type.isInstance(child)) return type.cast(child);
			if(child instanceof Container) {
				T found = find((Container) child, type);
				if(found != null) return found;
			}
		}
		return null;
	}

	/** The cell's text. */
	protected static String cell(BGTable table, int row, int column) {
		return String.valueOf(table.getValueAt(row, column));
	}

	/** Selects the row whose column holds the value; -1 when none does. */
	protected static int select(BGTable table, int column, String value) {
		for(int i = 0; i < table.getRowCount(); i++) {
			if(value.equals(cell(table, i, column))) {
				table.setRowSelectionInterval(i, i);
				return i;
			}
		}
		return -1;
	}

	/** The button of the container with that text. */
	protected static AbstractButton button(Container parent, String text) {
		for(Component child : parent.getComponents()) {
			if(child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if(found != null) return found;
		}
		return null;
	}

	/** The shell's tab shown. */
	protected static Component shown() {
		return find(shell.getContentPane(), JTabbedPane.class).getSelectedComponent();
	}

	/** The title of the shell's tab shown. */
	protected static String shownTab() {
		JTabbedPane tabs = find(shell.getContentPane(), JTabbedPane.class);
		return tabs.getTitleAt(tabs.getSelectedIndex());
	}
}

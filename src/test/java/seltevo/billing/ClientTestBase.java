package seltevo.billing;

import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.server.ServerTestBase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * The client's shell frame against the test server (under Xvfb), and what a user sees of dialogs.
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
	 * Runs the action, answering each dialog it shows with yes or OK (or, with answer false, no);
	 * returns the messages of the dialogs shown.
	 */
	protected static List<String> dialogs(boolean answer, Runnable action) throws Exception {
		List<String> messages = new ArrayList<>();
		boolean[] done = { false };
		Thread watcher = new Thread(() -> {
			List<JOptionPane> answered = new ArrayList<>();
			while(!done[0]) {
				for(Window window : Window.getWindows()) {
					JOptionPane pane = window instanceof JDialog && window.isVisible() ? find((Container) window, JOptionPane.class) : null;
					if(pane == null || pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
					if(!answered.contains(pane)) {
						answered.add(pane);
						messages.add(String.valueOf(pane.getMessage()));
						// the dialog resets its value once it has shown: answer after that
						pane.putClientProperty("seen", System.currentTimeMillis());
					}
					if(System.currentTimeMillis() - (Long) pane.getClientProperty("seen") < 300) continue;
					try {
						// again while the dialog's own reset of its value, when it shows, undoes it
						SwingUtilities.invokeAndWait(() -> pane.setValue(answer ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION));
					}
					catch(Exception ex) {
						throw new IllegalStateException(ex);
					}
				}
				try {
					Thread.sleep(20);
				}
				catch(InterruptedException ex) {
					return;
				}
			}
		});
		watcher.start();
		try {
			action.run();
		}
		finally {
			done[0] = true;
			watcher.join();
		}
		return messages;
	}

	protected static List<String> dialogs(Runnable action) throws Exception {
		return dialogs(true, action);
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
	protected static javax.swing.AbstractButton button(Container parent, String text) {
		for(Component child : parent.getComponents()) {
			if(child instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) child).getText())) return (javax.swing.AbstractButton) child;
			javax.swing.AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
			if(found != null) return found;
		}
		return null;
	}

	/** The title of the shell's tab shown. */
	protected static String shownTab() {
		javax.swing.JTabbedPane tabs = find(shell.getContentPane(), javax.swing.JTabbedPane.class);
		return tabs.getTitleAt(tabs.getSelectedIndex());
	}
}

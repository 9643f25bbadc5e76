/*
 * Checks the client main window for the dialup module. It covers the tariff tab and version
 * dialog, that no button, text field or combo box in any configuration tab is drawn cut off, and
 * that a refused operator password leaves a window with a single menu. The layout check shows the
 * shell first, because cutOff skips every component that is not showing.
 */
package seltevo.billing.module.services.dialup;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.call.CallServiceConfigNAS;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class ShellTest extends ClientTestBase {
	@Test
	public void showsTariffNodeAndVersion() throws Exception {
		menu("dialup", "Тарифы").doClick();
		assertEquals("dialup: тарифы", shownTab());
		JTree tree = find(shell.getContentPane(), JTree.class);
		// The root's first child is the module's tariff node, and its view is a label carrying the
		// module name.
		MainTariffTreeNode node = (MainTariffTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0);
		assertEquals("dialup", ((JLabel) node.getView()).getText());
		assertEquals("[Модуль dialup, версия 3.0]", dialogs(() -> menu("dialup", "Версия").doClick()).toString());
	}

	/** The controls of the container that show cut off (those in a scroll pane aside). */
	private static List<String> cutOff(Container parent) {
		List<String> result = new ArrayList<>();
		for(Component c : parent.getComponents()) {
			// A component that is not showing is left out together with everything below it, and
			// so is any viewport.
			if(!c.isShowing() || c instanceof JViewport) continue;
			if(c instanceof AbstractButton || c instanceof JTextComponent || c instanceof JComboBox) {
				Rectangle shown = ((JComponent) c).getVisibleRect();
				// A control whose visible rectangle is narrower or lower than its own size is
				// clipped by an ancestor. Buttons are listed with their text so that they can be
				// told apart.
				if(shown.width < c.getWidth() || shown.height < c.getHeight()) {
					result.add(c.getClass().getSimpleName() + (c instanceof AbstractButton ? " " + ((AbstractButton) c).getText() : ""));
				}
			}
			else if(c instanceof Container) result.addAll(cutOff((Container) c));
		}
		return result;
	}

	@Test
	public void configurationWindowShowsEveryControl() throws Exception {
		// Adds a NAS row titled shown, so the NAS tab has a row to select.
		insert("INSERT INTO nas_1 (identifier, ipaddr) VALUES ('shown', 1)");
		// isShowing is true only inside a visible window; while the shell is hidden, cutOff would
		// find nothing.
		shell.setVisible(true);
		try {
			menu("dialup", "Настройка").doClick();
			JTabbedPane config = find((Container) shown(), JTabbedPane.class);
			List<String> cut = new ArrayList<>();
			for(int i = 0; i < config.getTabCount(); i++) {
				config.setSelectedIndex(i);
				if(config.getSelectedComponent() instanceof CallServiceConfigNAS) {
					// the NAS editor and its ports, open
					select(find((Container) config.getSelectedComponent(), BGTable.class), 1, "shown");
					toolBar((Container) shown(), "editItem");
				}
				// Runs validation on the event thread and waits for it, so the sizes read next
				// reflect the layout after the tab switch.
				SwingUtilities.invokeAndWait(() -> shell.validate());
				for(String c : cutOff((Container) config.getSelectedComponent())) cut.add(config.getTitleAt(i) + ": " + c);
			}
			// Each entry reads "tab title: control", so a failure names the tab where the clipped
			// control is.
			assertEquals("[]", cut.toString());
		}
		finally {
			shell.setVisible(false);
		}
	}

	@Test
	public void wrongOperatorPasswordShowsMessageAndNoModules() throws Exception {
		Path file = Files.createTempFile("client", ".properties");
		Files.write(file, ("server.url=http://localhost:" + port + "/executer\nuser=admin\npswd=wrong\n").getBytes(StandardCharsets.UTF_8));
		ShellFrame[] wrong = new ShellFrame[1];
		// The frame is built inside the lambda, and the one-element array carries it out, since a
		// lambda cannot assign a local variable.
		assertEquals("[Неверное имя пользователя или пароль.]", dialogs(() -> wrong[0] = new ShellFrame(new SetupData(file.toString()))).toString());
		// After the refused login, the menu bar holds only one menu.
		assertEquals(1, wrong[0].getJMenuBar().getMenuCount());
		wrong[0].dispose();
		startClient();
	}
}

package seltevo.billing.module.services.dialup;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.SetupData;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Test;

public class ShellTest extends ClientTestBase {
	private static JMenuItem menu(String menu, String item) {
		for(int i = 0; i < shell.getJMenuBar().getMenuCount(); i++) {
			JMenu m = shell.getJMenuBar().getMenu(i);
			for(int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) if(m.getItem(j).getText().equals(item)) return m.getItem(j);
		}
		return null;
	}

	@Test
	public void showsTariffNodeVersionAndConfiguration() throws Exception {
		menu("dialup", "Тарифы").doClick();
		assertEquals("dialup: тарифы", shownTab());
		JTree tree = find(shell.getContentPane(), JTree.class);
		MainTariffTreeNode node = (MainTariffTreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0);
		assertEquals("dialup", ((JLabel) node.getView()).getText());
		assertNotNull(((JLabel) node.getView()).getIcon());

		assertEquals("[Модуль dialup, версия 3.0]", dialogs(() -> menu("dialup", "Версия").doClick()).toString());
		menu("dialup", "Настройка").doClick();
		assertEquals("dialup: настройка", shownTab());
	}

	/** The controls of the container that are shown cut off (those in a scroll pane aside). */
	private static java.util.List<String> cutOff(java.awt.Container parent) {
		java.util.List<String> result = new java.util.ArrayList<>();
		for(java.awt.Component c : parent.getComponents()) {
			if(!c.isShowing() || c instanceof javax.swing.JViewport) continue;
			if(c instanceof javax.swing.AbstractButton || c instanceof javax.swing.text.JTextComponent || c instanceof javax.swing.JComboBox) {
				java.awt.Rectangle shown = ((javax.swing.JComponent) c).getVisibleRect();
				if(shown.width < c.getWidth() || shown.height < c.getHeight()) result.add(c.getClass().getSimpleName() + " " + (c instanceof javax.swing.AbstractButton ? ((javax.swing.AbstractButton) c).getText() : "") + " " + shown + " of " + c.getSize());
			}
			else if(c instanceof java.awt.Container) result.addAll(cutOff((java.awt.Container) c));
		}
		return result;
	}

	@Test
	public void configurationWindowShowsEveryControl() throws Exception {
		insert("INSERT INTO nas_1 (identifier, ipaddr) VALUES ('shown', 1)");
		shell.setVisible(true);
		menu("dialup", "Настройка").doClick();
		javax.swing.JTabbedPane config = find((java.awt.Container) ((javax.swing.JTabbedPane) find(shell.getContentPane(), javax.swing.JTabbedPane.class)).getSelectedComponent(), javax.swing.JTabbedPane.class);
		java.util.List<String> cut = new java.util.ArrayList<>();
		for(int i = 0; i < config.getTabCount(); i++) {
			config.setSelectedIndex(i);
			if(config.getSelectedComponent() instanceof seltevo.billing.module.services.call.CallServiceConfigNAS) {
				seltevo.billing.module.services.call.CallServiceConfigNAS nas = (seltevo.billing.module.services.call.CallServiceConfigNAS) config.getSelectedComponent();
				javax.swing.JTable table = find(nas, javax.swing.JTable.class);
				for(int r = 0; r < table.getRowCount(); r++) if("shown".equals(table.getValueAt(r, 1))) table.setRowSelectionInterval(r, r);
				nas.editItem();
			}
			javax.swing.SwingUtilities.invokeAndWait(() -> shell.validate());
			for(String c : cutOff((java.awt.Container) config.getSelectedComponent())) cut.add(config.getTitleAt(i) + ": " + c);
		}
		shell.setVisible(false);
		assertEquals("[]", cut.toString());
	}

	@Test
	public void wrongOperatorPasswordShowsMessageAndChangesNothing() throws Exception {
		Path file = Files.createTempFile("client", ".properties");
		Files.write(file, ("server.url=http://localhost:" + port + "/executer\nuser=admin\npswd=wrong\n").getBytes(StandardCharsets.UTF_8));
		ShellFrame[] wrong = new ShellFrame[1];
		assertEquals("[Неверное имя пользователя или пароль.]", dialogs(() -> wrong[0] = new ShellFrame(new SetupData(file.toString()))).toString());
		String before = value("SELECT count(*) FROM user_login_1");
		ServicePropertiesPanel logins = new ServicePropertiesPanel();
		logins.init("dialup", 1, 1);
		java.util.List<String> messages = dialogs(() -> {
			logins.setData();
			logins.actionPerformed(new java.awt.event.ActionEvent(this, 0, "newItem"));
			button(logins.controlPanel, "OK").doClick();
		});
		assertEquals(java.util.Collections.nCopies(messages.size(), "Неверное имя пользователя или пароль."), messages);
		assertTrue(messages.size() > 2);
		assertEquals(before, value("SELECT count(*) FROM user_login_1"));
		wrong[0].dispose();
		startClient();
	}

	@Test
	public void accountReportParamsListContractGroups() throws Exception {
		sql("INSERT INTO contract_group VALUES (4, 'Бюджет')");
		Report_1Params params = new Report_1Params();
		params.init("dialup", 1, -1);
		params.setData();
		assertEquals("Бюджет", params.bGControlPanel_081.getList().getModel().getElementAt(0).toString());
		assertNotNull(params.getRequest());
	}
}

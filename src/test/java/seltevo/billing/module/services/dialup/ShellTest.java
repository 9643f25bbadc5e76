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

/*
 * GUI tests of a contract's dialup logins. Each test opens the contract through the shell menu,
 * finds its login panel and drives the login editor's tabs: general data, RADIUS attributes,
 * connect limits with their conditions, the connect log and the address. It then checks the rows
 * saved in the module's tables. The private helpers find the editor's parts inside the contract
 * tab: the tool bar, a tab of a given class, and the OK button.
 */
package seltevo.billing.module.services.call;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ContractLoginsTest extends ClientTestBase {
	/** The logins of the contract, opened from the shell's menu. */
	private static ServicePanel logins(int cid) throws Exception {
		// contract() answers the open dialog with the id; the first ServicePanel found in the
		// editor that opens is the logins panel.
		return find(contract(cid), ServicePanel.class);
	}

	/** The contract editor's tool bar. */
	private static void command(ServicePanel panel, String command) {
		// The tool bar is searched from the panel's parent, so the commands go to the contract
		// editor's bar that holds the panel.
		toolBar(panel.getParent(), command);
	}

	/** The login editor's tab of that class. */
	private static <T> T tab(ServicePanel panel, Class<T> type) {
		// Only the first tabbed pane under the panel is searched. If no login editor is open, find
		// returns null and this throws a NullPointerException.
		JTabbedPane tabs = find(panel, JTabbedPane.class);
		for(int i = 0; i < tabs.getTabCount(); i++) if(type.isInstance(tabs.getComponentAt(i))) return type.cast(tabs.getComponentAt(i));
		return null;
	}

	/** The OK of the login editor. */
	private static void ok(ServicePanel panel) {
		// The OK button sits in a BGControlPanel_02 beside the tabbed pane, so the pane's parent
		// is scanned, and each such panel found there gets its OK clicked.
		for(java.awt.Component c : find(panel, JTabbedPane.class).getParent().getComponents()) {
			if(c instanceof BGControlPanel_02) button((BGControlPanel_02) c, "OK").doClick();
		}
	}

	private static String cid(String contract) throws Exception {
		return value("SELECT id FROM contract WHERE title='" + contract + "'");
	}

	@Test
	public void addsEditsAndDeletesLogins() throws Exception {
		// The contract starts with one login, 601, which row 0 shows.
		login("Логины", 601);
		int cid = Integer.parseInt(cid("Логины"));
		int sid = insert("INSERT INTO service (title, mid) VALUES ('Новым', 1)");
		// Linking the service to the contract makes it the first choice in the limit editor's
		// service list, as checked below.
		sql("INSERT INTO contract_service VALUES (" + cid + ", " + sid + ")");
		ServicePanel panel = logins(cid);
		BGTable table = find(panel, BGTable.class);
		assertEquals("601", cell(table, 0, 1));

		command(panel, "newItem");
		SPP_General general = tab(panel, SPP_General.class);
		general.alias.setText("new-one");
		// The start of the period is given as dd.MM.yyyy; date1 stores it in SQL form, as the
		// query below shows.
		general.period.setDateString1("01.01.2026");
		general.session.setText("3");
		SPP_RadiusAttribytes radius = tab(panel, SPP_RadiusAttribytes.class);
		radius.jComboBox1.setSelectedItem("Framed-MTU");
		radius.jTextField1.setText("1400");
		// bGButton1 adds a RADIUS pair made of the attribute in the combo and the value in the
		// text field.
		radius.bGButton1.doClick();
		SPP_ConnectLimit limits = tab(panel, SPP_ConnectLimit.class);
		// The limit is added to the login before the login is saved; ok(panel) saves both, and the
		// sid query finds the limit by the new lid.
		limits.actionPerformed(new ActionEvent(this, 0, "newItem"));
		assertEquals("Новым", limits.limitEditor.bGControlPanel_08.getList().getModel().getElementAt(0).toString());
		((ListItem) limits.limitEditor.bGControlPanel_08.getList().getModel().getElementAt(0)).setSelected(true);
		limits.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		ok(panel);
		// The new login's id is only assigned when it is saved, so it is found through the alias
		// typed above.
		String lid = value("SELECT login_id FROM user_alias_1 WHERE login_alias='new-one'");
		assertEquals("2026-01-01 " + cid + " 3", value("SELECT concat(date1, ' ', cid, ' ', session) FROM user_login_1 WHERE id=" + lid));
		assertEquals("1400", value("SELECT pair_value FROM radius_pair_1 WHERE id=" + lid));
		assertEquals(String.valueOf(sid), value("SELECT sid FROM user_login_limit_1 WHERE lid=" + lid));
		// select returns the row where the new id appears in column 0, which shows that the table
		// was reloaded after the save.
		assertEquals(lid, cell(table, select(table, 0, lid), 0));

		select(table, 0, lid);
		command(panel, "editItem");
		general = tab(panel, SPP_General.class);
		assertEquals("new-one", general.alias.getText());
		// Access index 1 is stored as status 1.
		general.access.setSelectedIndex(1);
		general.comment.setText("правка");
		general.period.setDateString2("31.12.2026");
		general.password.setText("secret");
		// setPassword adds a password log entry for the current user before OK is clicked; the
		// client logs in as admin.
		general.setPassword.doClick();
		assertEquals("admin [ Администратор ]", cell(general.passwordLog, 0, 1));
		ok(panel);
		assertEquals("правка", cell(table, select(table, 0, lid), 6));
		// The password is stored as typed, next to the status, comment and end date set above.
		assertEquals("1 правка 2026-12-31 secret", value("SELECT concat(status, ' ', comment, ' ', date2, ' ', pswd) FROM user_login_1 WHERE id=" + lid));

		select(table, 0, lid);
		// dialogs answers yes to the delete prompt, which leaves only login 601.
		dialogs(() -> command(panel, "deleteItem"));
		assertEquals(1, table.getRowCount());
		assertNull(value("SELECT id FROM user_login_1 WHERE id=" + lid));
	}

	@Test
	public void editsRadiusAttributesAndShowsConnectLog() throws Exception {
		int lid = login("Радиус", 701);
		sql("INSERT INTO radius_pair_1 VALUES (" + lid + ", 'Class', 'a,b', '')");
		// The connect log shows 61 as 0:01:01, in hours, minutes and seconds.
		session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 61, 1f, "8123", 1, 0);
		ServicePanel panel = logins(Integer.parseInt(cid("Радиус")));
		select(find(panel, BGTable.class), 0, String.valueOf(lid));
		command(panel, "editItem");

		SPP_ConnectLog log = tab(panel, SPP_ConnectLog.class);
		assertEquals(1, log.table.getRowCount());
		assertEquals("0:01:01", cell(log.table, 0, 2));

		SPP_RadiusAttribytes radius = tab(panel, SPP_RadiusAttribytes.class);
		assertEquals("a,b", cell(radius.table, 0, 1));
		radius.jComboBox1.setSelectedItem("Framed-MTU");
		radius.jTextField1.setText("1500");
		radius.jTextField2.setText("isp");
		radius.bGButton1.doClick();
		radius.jComboBox1.setSelectedItem("Idle-Timeout");
		radius.jTextField1.setText("60");
		radius.jTextField2.setText("");
		radius.bGButton1.doClick();
		// Row 2 is the Idle-Timeout pair added last; bGButton2 removes it, so only Class and
		// Framed-MTU are saved.
		radius.table.setRowSelectionInterval(2, 2);
		radius.bGButton2.doClick();
		radius.local_RB.setSelected(true);
		radius.realmGroup_TF.setText("group");
		ok(panel);
		// The realm is joined to the value with no separator, so "1500isp" is the value 1500 with
		// the realm isp, while Class keeps an empty realm.
		assertEquals("Class=a,b; Framed-MTU=1500isp", value("SELECT group_concat(concat(pair_name, '=', pair_value, pair_realm) ORDER BY pair_name SEPARATOR '; ') FROM radius_pair_1 WHERE id=" + lid));
		// Choosing local_RB is stored as rp_mode 1, together with the realm group typed.
		assertEquals("1 group", value("SELECT concat(rp_mode, ' ', realm_group) FROM user_login_1 WHERE id=" + lid));
		select(find(panel, BGTable.class), 0, String.valueOf(lid));
		command(panel, "editItem");
		radius = tab(panel, SPP_RadiusAttribytes.class);
		assertTrue(radius.local_RB.isSelected());
		// An icon width of 16 shows that the button has its icon loaded.
		assertEquals(16, radius.bGButton1.getIcon().getIconWidth());
		ok(panel);
		// Saving again without changes keeps rp_mode 1, so the reopened editor read the mode back
		// from the database.
		assertEquals("1", value("SELECT rp_mode FROM user_login_1 WHERE id=" + lid));
	}

	@Test
	public void editsLimitsWithTheirConditions() throws Exception {
		int lid = login("Лимиты", 801);
		int sid = insert("INSERT INTO service (title, mid) VALUES ('Dial-Up', 1)");
		String cid = cid("Лимиты");
		sql("INSERT INTO contract_service VALUES (" + cid + ", " + sid + ")");
		ServicePanel panel = logins(Integer.parseInt(cid));
		select(find(panel, BGTable.class), 0, String.valueOf(lid));
		command(panel, "editItem");
		SPP_ConnectLimit limits = tab(panel, SPP_ConnectLimit.class);
		LimitEditor editor = limits.limitEditor;

		limits.actionPerformed(new ActionEvent(this, 0, "newItem"));
		// Type index 2 is stored as type_con 3, as the final query shows.
		editor.jComboBox1.setSelectedIndex(2);
		editor.amount_time.setText("120");
		((ListItem) editor.bGControlPanel_08.getList().getModel().getElementAt(0)).setSelected(true);
		editor.actionPerformed(new ActionEvent(this, 0, "newItem"));
		editor.conditionEditor.setData(new seltevo.billing.module.tariff.Condition(new int[] { 8, 1, 0, 0 }));
		button(editor.conditionEditor, "Готово").doClick();
		// Running an empty task with invokeAndWait waits until the events that the click queued
		// have run, so the condition list is up to date before it is read.
		SwingUtilities.invokeAndWait(() -> {});
		editor.conditionList.setSelectedIndex(0);
		editor.actionPerformed(new ActionEvent(this, 0, "copyItem"));
		button(editor.conditionEditor, "Готово").doClick();
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(2, editor.conditionList.getModel().getSize());
		editor.conditionList.setSelectedIndex(1);
		// The second condition, the copy, is deleted once the prompt is answered, which leaves
		// one.
		assertEquals("[Удалить выбранное условие?]", dialogs(() -> editor.actionPerformed(new ActionEvent(this, 0, "deleteItem"))).toString());
		assertEquals(1, editor.conditionList.getModel().getSize());
		limits.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		assertEquals(1, limits.tableLimit.getRowCount());

		limits.tableLimit.setRowSelectionInterval(0, 0);
		limits.actionPerformed(new ActionEvent(this, 0, "editItem"));
		editor.conditionList.setSelectedIndex(0);
		// Components 1 and 3 of the condition editor are combo boxes; the indexes 9 and 2 set on
		// them are saved as hh 9 and dw 2.
		editor.actionPerformed(new ActionEvent(this, 0, "editItem"));
		((javax.swing.JComboBox) editor.conditionEditor.getComponent(1)).setSelectedIndex(9);
		((javax.swing.JComboBox) editor.conditionEditor.getComponent(3)).setSelectedIndex(2);
		button(editor.conditionEditor, "Готово").doClick();
		SwingUtilities.invokeAndWait(() -> {});
		editor.amount_time.setText("90");
		limits.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		limits.tableLimit.setRowSelectionInterval(0, 0);
		limits.actionPerformed(new ActionEvent(this, 0, "copyItem"));
		editor.comment.setText("копия");
		limits.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		limits.tableLimit.setRowSelectionInterval(1, 1);
		// upItem moves the copy from row 1 above the original, so the copy is saved with num 0.
		limits.actionPerformed(new ActionEvent(this, 0, "upItem"));
		ok(panel);
		assertEquals("0 3 90 копия; 1 3 90 ", value("SELECT group_concat(concat(num, ' ', type_con, ' ', param1, ' ', comment) ORDER BY num SEPARATOR '; ') FROM user_login_limit_1 WHERE lid=" + lid));
		// There are two conditions, one for each limit, because copying the limit copied its
		// edited condition too.
		assertEquals("2 9 2", value("SELECT concat(count(*), ' ', min(hh), ' ', min(dw)) FROM user_login_condition_1"));
		assertEquals(String.valueOf(sid), value("SELECT min(sid) FROM user_login_limit_1 WHERE lid=" + lid));
	}

	@Test
	public void savesAddressThatTheSearchFinds() throws Exception {
		int lid = login("Адрес", 901);
		sql("INSERT INTO address_city (id, title) VALUES (5, 'Город')", "INSERT INTO address_street (id, title) VALUES (6, 'Ленина')");
		ServicePanel panel = logins(Integer.parseInt(cid("Адрес")));
		select(find(panel, BGTable.class), 0, String.valueOf(lid));
		command(panel, "editItem");
		seltevo.billing.module.common.SPP_Address address = tab(panel, seltevo.billing.module.common.SPP_Address.class);
		java.util.List<javax.swing.JComboBox> lists = new java.util.ArrayList<>();
		java.util.List<javax.swing.JTextField> fields = new java.util.ArrayList<>();
		// The address fields are collected in layout order. The saved address shows that list 0
		// picks the city, list 2 the street, field 0 the house and field 5 the flat.
		for(java.awt.Component c : address.getComponents()) {
			if(c instanceof javax.swing.JComboBox) lists.add((javax.swing.JComboBox) c);
			else if(c instanceof javax.swing.JTextField) fields.add((javax.swing.JTextField) c);
		}
		// Item 0 of the city list is not the city inserted above; that city is item 1.
		assertEquals("Город", lists.get(0).getItemAt(1).toString());
		lists.get(0).setSelectedIndex(1);
		lists.get(2).setSelectedIndex(1);
		fields.get(0).setText("12");
		fields.get(5).setText("34");
		ok(panel);

		select(find(panel, BGTable.class), 0, String.valueOf(lid));
		command(panel, "editItem");
		address = tab(panel, seltevo.billing.module.common.SPP_Address.class);
		// Component 9 is the house field, and it shows the value typed earlier after the editor is
		// reopened.
		assertEquals("12", ((javax.swing.JTextField) address.getComponent(9)).getText());
		CallServiceConfigFind find = configTab(CallServiceConfigFind.class);
		find.cityComboBox.setSelectedIndex(1);
		find.bGFind.doClick();
		// The find tab searches by city and returns the saved address assembled from city, street,
		// house and flat.
		assertEquals("Город, ул. Ленина, д. 12, кв. 34", cell(find.tableAddress, 0, 4));
	}
}

/*
 * GUI tests of the dialup configuration window, driven through the shell frame against the test
 * server. They cover module configs, NAS entries with their own configs and links from port ranges
 * to services, free login ranges, and the prompts shown when an action has no row selected. Each
 * test opens its tab from the menu, fills fields and clicks buttons as a user would, and checks
 * both the tables shown and the rows written. editsModuleConfigs ends by restoring config 1 as the
 * module's config, which its own first checks and refusesActionsWithoutARow expect.
 */
package seltevo.billing.module.services.call;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;
import seltevo.billing.module.common.table.BGRadio;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.junit.Test;

public class ConfigWindowTest extends ClientTestBase {
	/**
	 * A MOUSE_CLICKED event with click count 2 and button 1 at (5,5) is sent straight to the table
	 * to stand for a double-click. It reaches the listeners for clicks only, and no press or
	 * release is sent.
	 */
	static void doubleClick(JComponent table) {
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
	}

	@Test
	public void editsModuleConfigs() throws Exception {
		CallServiceConfigModule panel = configTab(CallServiceConfigModule.class);
		// The fixture holds one config, and the selected radio in column 1 marks it as the one the
		// module uses.
		assertEquals(1, panel.bGTable1.getRowCount());
		assertTrue(((BGRadio) panel.bGTable1.getValueAt(0, 1)).isSelected());

		panel.newConfigButton.doClick();
		panel.configTitle.setText("second");
		panel.configData.setText("vendors=5=Juniper\nx=1");
		panel.saveConfigButton.doClick();
		// The saved config is listed in row 0, so column 0 of that row gives its id for the steps
		// that follow.
		assertEquals("second", cell(panel.bGTable1, 0, 3));
		String id = cell(panel.bGTable1, 0, 0);

		select(panel.bGTable1, 0, id);
		panel.openConfigButton.doClick();
		// The loaded text ends with a newline that was never typed, so the expected value includes
		// it.
		assertEquals("vendors=5=Juniper\nx=1\n", panel.configData.getText());
		panel.configTitle.setText("renamed");
		panel.saveConfigButton.doClick();
		assertEquals("renamed", value("SELECT title FROM module_config WHERE id=" + id));

		select(panel.bGTable1, 0, id);
		panel.setConfigButton.doClick();
		// Setting the config writes the selected id into module.config_id, and the radio moves to
		// the selected row.
		assertEquals(id, value("SELECT config_id FROM module"));
		assertTrue(((BGRadio) panel.bGTable1.getValueAt(panel.bGTable1.getSelectedRow(), 1)).isSelected());

		select(panel.bGTable1, 0, "1");
		// The list of messages shows that exactly one prompt came up, and dialogs answered it with
		// yes.
		assertEquals("[Удалить конфиг?]", dialogs(() -> panel.deleteConfigButton.doClick()).toString());
		assertEquals(1, panel.bGTable1.getRowCount());
		assertNull(value("SELECT id FROM module_config WHERE id=1"));
		// Puts back the fixture's config 1 and makes it the module's config again.
		sql("UPDATE module SET config_id=1", "INSERT INTO module_config VALUES (1, 1, now(), 'main', 1, 'vendors=9=Cisco;14=Mikrotik')");
	}

	@Test
	public void editsNasAndItsConfigs() throws Exception {
		// pool-b is written straight into the database, so that a second NAS exists to open later.
		insert("INSERT INTO nas_1 (identifier, ipaddr) VALUES ('pool-b', 2)");
		CallServiceConfigNAS panel = configTab(CallServiceConfigNAS.class);
		// a new NAS the server refuses gives no config without its id
		toolBar((Container) shown(), "newItem");
		panel.ipaddr.setText("10.1.2.9");
		// While nas_1 is renamed, the server cannot save the NAS. dialogs answers the error it
		// shows, and the table is renamed back before anything is checked.
		sql("RENAME TABLE nas_1 TO nas_1_away");
		dialogs(() -> panel.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok")));
		sql("RENAME TABLE nas_1_away TO nas_1");
		assertFalse(panel.newConfigButton.isEnabled());

		toolBar((Container) shown(), "newItem");
		panel.title.setText("pool-a");
		panel.ipaddr.setText("10.1.2.3");
		panel.secret.setText("s");
		// The vendor chosen here is saved as its code in nas_1.vendor, which the query below
		// reads.
		panel.vendorList.setSelectedIndex(1);
		panel.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		// select returns the index of the row holding pool-a, so the address is read from that
		// same row.
		assertEquals("10.1.2.3", cell(panel.bGTable0, select(panel.bGTable0, 1, "pool-a"), 2));
		assertEquals("14", value("SELECT vendor FROM nas_1 WHERE identifier='pool-a'"));

		select(panel.bGTable0, 1, "pool-a");
		// The double-click loads the selected NAS into the editor; with a saved id it now has, its
		// config buttons apply to it.
		doubleClick(panel.bGTable0);
		assertEquals("pool-a", panel.title.getText());
		panel.newConfigButton.doClick();
		panel.configTitle.setText("ports");
		panel.configData.setText("port.count=30");
		panel.saveConfigButton.doClick();
		String configId = cell(panel.bGTable1, 0, 0);
		select(panel.bGTable1, 0, configId);
		panel.openConfigButton.doClick();
		assertEquals("port.count=30\n", panel.configData.getText());
		panel.configData.setText("port.count=60");
		panel.saveConfigButton.doClick();
		select(panel.bGTable1, 0, configId);
		panel.setConfigButton.doClick();
		panel.comment.setText("main");
		panel.bGControlPanel_02_actionPerformed(new ActionEvent(this, 0, "ok"));
		// One query checks three things through the join on nas_id: the config chosen for the NAS,
		// the comment, and the text from the second save, which replaced the first.
		assertEquals(configId + " main port.count=60", value("SELECT concat(t1.config_id, ' ', t1.comment, ' ', t2.config) FROM nas_1 AS t1, nas_config_1 AS t2 WHERE t2.nas_id=t1.id"));
		// opening another NAS leaves the config editor
		select(panel.bGTable0, 1, "pool-a");
		doubleClick(panel.bGTable0);
		select(panel.bGTable1, 0, configId);
		panel.openConfigButton.doClick();
		select(panel.bGTable0, 1, "pool-b");
		doubleClick(panel.bGTable0);
		// The save button is disabled, which shows that opening pool-b left the config editor that
		// was open for pool-a.
		assertFalse(panel.saveConfigButton.isEnabled());

		select(panel.bGTable0, 1, "pool-a");
		toolBar((Container) shown(), "editItem");
		select(panel.bGTable1, 0, configId);
		dialogs(() -> panel.deleteConfigButton.doClick());
		assertEquals(0, panel.bGTable1.getRowCount());
		// A count of 0 shows the config is gone from the database, not only from the list.
		assertEquals("0", value("SELECT count(*) FROM nas_config_1"));

		select(panel.bGTable0, 1, "pool-a");
		assertEquals("[Удалить NAS?]", dialogs(() -> toolBar((Container) shown(), "deleteItem")).toString());
		// -1 means no row in the NAS table holds pool-a any more.
		assertEquals(-1, select(panel.bGTable0, 1, "pool-a"));
	}

	@Test
	public void listsFreeLogins() throws Exception {
		// Login 11 is taken, so the range from 10 to 13, both ends included, leaves 10, 12 and 13
		// free: three in all.
		login("free", 11);
		CallServiceConfigFreeLogins panel = configTab(CallServiceConfigFreeLogins.class);
		panel.fromLogin.setText("10");
		panel.toLogin.setText("13");
		panel.sendButton.doClick();
		assertEquals("3", panel.freeLoginsCount.getText());
		assertEquals("Свободные логины:\n10\n12\n13\n", panel.freeLogins.getText());
	}

	@Test
	public void linksNasPortsToServices() throws Exception {
		int nas = insert("INSERT INTO nas_1 (identifier, ipaddr) VALUES ('ports', 1)");
		insert("INSERT INTO service (title, mid) VALUES ('Модемы', 1)");
		int sid = insert("INSERT INTO service (title, mid) VALUES ('ISDN', 1)");
		CallServiceConfigNAS panel = configTab(CallServiceConfigNAS.class);
		select(panel.bGTable0, 1, "ports");
		toolBar((Container) shown(), "editItem");
		ServicePortLinkEditor links = panel.portLinks;
		assertTrue(links.isVisible());

		button(links.dialogToolBar, "Новый").doClick();
		links.port_from.setText("1");
		links.port_to.setText("30");
		// Index 0 selects ISDN, as the table check below shows, even though ISDN was inserted
		// second.
		links.servicesList.setSelectedIndex(0);
		button(links.bGControlPanel_021, "OK").doClick();
		// Column 1 shows the port range as "from - to".
		assertEquals("1 - 30", cell(links.table, 0, 1));
		assertEquals("ISDN", cell(links.table, 0, 2));

		links.table.setRowSelectionInterval(0, 0);
		// The copy starts from the selected link; it then gets ports 31 to 60 and the other
		// service.
		button(links.dialogToolBar, "Копировать").doClick();
		links.port_from.setText("31");
		links.port_to.setText("60");
		links.servicesList.setSelectedIndex(1);
		button(links.bGControlPanel_021, "OK").doClick();
		assertEquals(2, links.table.getRowCount());

		select(links.table, 1, "1 - 30");
		button(links.dialogToolBar, "Редактировать").doClick();
		links.port_to.setText("20");
		button(links.bGControlPanel_021, "OK").doClick();
		// Ordering by id picks the first link created, which holds the NAS id, ports 1 and 20 in
		// param1 and param2, and ISDN's sid.
		assertEquals(nas + " 1 20 " + sid, value("SELECT concat(nas_id, ' ', param1, ' ', param2, ' ', sid) FROM nas_service_link ORDER BY id LIMIT 1"));

		select(links.table, 1, "31 - 60");
		button(links.dialogToolBar, "Удалить").doClick();
		assertEquals(1, links.table.getRowCount());
		// The deleted link is gone from the database as well as from the table.
		assertEquals("1", value("SELECT count(*) FROM nas_service_link"));
	}

	@Test
	public void refusesActionsWithoutARow() throws Exception {
		configTab(CallServiceConfigNAS.class);
		// With no NAS selected, delete only shows the prompt to select a row.
		assertEquals("[Выберите строку для удаления]", dialogs(() -> toolBar((Container) shown(), "deleteItem")).toString());
		CallServiceConfigModule configs = configTab(CallServiceConfigModule.class);
		configs.bGTable1.clearSelection();
		assertEquals("[Выберите конфиг]", dialogs(() -> configs.setConfigButton.doClick()).toString());
		// config_id is still 1, so the refused set changed nothing.
		assertEquals("1", value("SELECT config_id FROM module"));
	}
}

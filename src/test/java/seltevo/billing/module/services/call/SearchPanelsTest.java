/*
 * Exercises two contract search tabs of the client, one by address and one by calling number, each
 * paging two rows at a time. In both tests, double-clicking a result row opens that row's
 * contract. Addresses are written straight into user_login_address_1 and calls are written through
 * session(); the panels are then filled in and their find buttons clicked.
 */
package seltevo.billing.module.services.call;

import static org.junit.Assert.*;

import seltevo.billing.ClientTestBase;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class SearchPanelsTest extends ClientTestBase {
	@Test
	public void findsByAddressPageByPageAndOpensContract() throws Exception {
		sql("INSERT INTO address_city (id, title) VALUES (1, 'Город')", "INSERT INTO address_street (id, title) VALUES (1, 'Мира')");
		for(int i = 1; i <= 3; i++) {
			// Logins 201 to 203, each on its own contract, share the city, the street and house 7,
			// and differ only in flat i.
			int lid = login("Жилец " + i, 200 + i);
			sql("INSERT INTO user_login_address_1 (lid, cid, cityid, streetid, house, flat, address) SELECT id, cid, 1, 1, 7, " + i
					+ ", 'Город, , Мира, 7, , , , , " + i + ", ' FROM user_login_1 WHERE id=" + lid);
		}
		CallServiceConfigFind panel = configTab(CallServiceConfigFind.class);
		assertEquals(2, panel.cityComboBox.getItemCount());
		panel.cityComboBox.setSelectedIndex(1);
		panel.houseField.setText("7");
		panel.bGFind.doClick();
		assertEquals("Всего: 3", panel.totalLabel.getText());
		// There are three matches but only two rows, because the setup file sets
		// find.show.on.page=2; the next page holds the flat-3 row.
		assertEquals(2, panel.tableAddress.getRowCount());
		button(panel.bGControlPanel_111, ">").doClick();
		assertEquals(1, panel.tableAddress.getRowCount());
		assertEquals("Город, ул. Мира, д. 7, кв. 3", cell(panel.tableAddress, 0, 4));

		panel.tableAddress.setRowSelectionInterval(0, 0);
		// Opening the selected row brings up a tab titled with the contract's title.
		ConfigWindowTest.doubleClick(panel.tableAddress);
		assertEquals("Жилец 3", shownTab());
		// a street typed in and not picked from the list
		panel.streetComboBox.setSelectedItem("Мира");
		panel.bGFind.doClick();
		assertEquals("Всего: 3", panel.totalLabel.getText());
	}

	@Test
	public void findsByPhoneAndOpensContract() throws Exception {
		int lid = login("Абонент с телефоном", 301);
		session(lid, 1, day("yyyy-MM-dd") + " 10:00:00", 60, 1f, "88125550001", 1, 0);
		session(login("Другой", 302), 1, day("yyyy-MM-dd") + " 11:00:00", 60, 1f, "88125550002", 1, 0);
		session(login("Третий", 303), 1, day("yyyy-MM-dd") + " 12:00:00", 60, 1f, "88125550003", 1, 0);
		PhoneFind panel = configTab(PhoneFind.class);
		// A prefix shared by all three calling numbers.
		panel.phone.setText("8812555");
		panel.bGControlPanel_07.setDateString1(day("01.MM.yyyy"));
		panel.sort.setSelectedIndex(2);
		// With sort index 2 and descending order, 88125550003 leads a first page of two rows.
		panel.downButton.setSelected(true);
		panel.bGFind.doClick();
		assertEquals(2, panel.tablePhone.getRowCount());
		assertEquals("88125550003", cell(panel.tablePhone, 0, 3));
		button(panel.bGControlPanel_111, ">").doClick();
		assertEquals(1, panel.tablePhone.getRowCount());

		// Selects the row whose column 3 holds 88125550001, the number called from the first
		// contract's login.
		select(panel.tablePhone, 3, "88125550001");
		ConfigWindowTest.doubleClick(panel.tablePhone);
		assertEquals("Абонент с телефоном", shownTab());
		// a new number with Enter searches from its first page
		panel.phone.setText("88125550002");
		// Calls the key handler directly with an Enter event, rather than dispatching the event
		// through the event queue.
		panel.phone_keyPressed(new KeyEvent(panel.phone, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals("88125550002", cell(panel.tablePhone, 0, 3));
	}
}

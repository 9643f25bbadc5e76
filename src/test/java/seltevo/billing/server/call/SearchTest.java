package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class SearchTest extends ServerTestBase {
	@Test
	public void findsAddressesPageByPage() throws Exception {
		sql("INSERT INTO address_city (id, title) VALUES (1, 'Город'), (2, 'Село')", "INSERT INTO address_street (id, title) VALUES (1, 'Мира')");
		Element lists = action("FindAddressInfo");
		assertEquals("----------", first(first(lists, "cities"), "item").getAttribute("title"));
		assertEquals(3, first(lists, "cities").getElementsByTagName("item").getLength());

		for(int i = 1; i <= 4; i++) {
			int lid = login("addr" + i, 100 + i);
			sql("INSERT INTO user_alias_1 VALUES (" + lid + ", 'al" + i + "')");
			sql("INSERT INTO user_login_address_1 (lid, cid, cityid, streetid, house, flat, address) SELECT id, cid, " + (i < 4 ? 1 : 2)
					+ ", 1, 5, " + i + ", 'Город, , Мира, 5, , , , , " + i + ", ' FROM user_login_1 WHERE id=" + lid);
		}
		Element page1 = first(action("FindAddress", "cityid", "1", "streetid", "1", "house", "5"), "table");
		assertEquals("3", page1.getAttribute("allRecord"));
		assertEquals("2", page1.getAttribute("maxPage"));
		assertEquals(2, rows(page1));
		assertEquals("101[ al1 ]", row(page1, 0).getAttribute("f2"));
		assertEquals("Город, ул. Мира, д. 5, кв. 1", row(page1, 0).getAttribute("f4"));
		Element page2 = first(action("FindAddress", "cityid", "1", "house", "5", "page", "2"), "table");
		assertEquals(1, rows(page2));
		assertEquals("addr3", row(page2, 0).getAttribute("f1"));
	}

	@Test
	public void findsContractsByLoginTitleAndAlias() throws Exception {
		int lid = login("Иванов", 2001);
		sql("INSERT INTO user_alias_1 VALUES (" + lid + ", 'ivanov')");
		login("Петров", 2002);
		Element byLogin = action("FindContractLoginAlias", "module", "call", "type", "login", "value", "2001");
		assertEquals(1, rows(byLogin));
		assertEquals("ivanov ", row(byLogin, 0).getAttribute("f4"));
		Element byTitle = action("FindContractLoginAlias", "module", "call", "type", "contract", "value", "ПЕТР");
		assertEquals(1, rows(byTitle));
		assertEquals("2002", row(byTitle, 0).getAttribute("f3"));
		Element byAlias = action("FindContractLoginAlias", "module", "call", "type", "alias", "value", "^IVA");
		assertEquals("Иванов", row(byAlias, 0).getAttribute("f1"));
	}

	@Test
	public void listsFreeLoginsLeavingOutCards() throws Exception {
		login("free", 3001);
		login("free", 3003);
		sql("CREATE TABLE card_data_5 ( card_code int, status int )", "INSERT INTO card_data_5 VALUES (3002, 1), (3004, 2)");
		Element all = action("FreeLogins", "module", "call", "from", "3000", "to", "3004");
		assertEquals("3", all.getAttribute("count"));
		assertEquals("Свободные логины:%3000%3002%3004%", first(all, "logins").getTextContent());
		Element noCards = action("FreeLogins", "module", "call", "from", "3000", "to", "3004", "ec", "1");
		assertEquals("Свободные логины:%3000%3004%", first(noCards, "logins").getTextContent());
	}
}

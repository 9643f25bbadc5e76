package seltevo.billing.server.dialup;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class DialupActionsTest extends ServerTestBase {
	@Test
	public void listsContractServicesOfTheModule() throws Exception {
		int mine = insert("INSERT INTO service (title, mid) VALUES ('Dial-Up', 1)");
		int other = insert("INSERT INTO service (title, mid) VALUES ('Voice', 2)");
		sql("INSERT INTO contract_service VALUES (40, " + mine + "), (40, " + other + ")");
		Element services = first(action("DialupContractInfo", "cid", "40"), "services");
		assertEquals(1, services.getElementsByTagName("item").getLength());
		assertEquals("Dial-Up", first(services, "item").getAttribute("title"));

		Element all = first(action("ModuleServices", "module", "contract"), "services");
		assertEquals(String.valueOf(mine), first(all, "item").getAttribute("id"));
	}

	@Test
	public void addsAndRemovesGlobalRadiusPairs() throws Exception {
		action("InsertRadiusInfo", "atribut", "Idle-Timeout", "value", "600");
		assertEquals("600", value("SELECT pair_value FROM radius_pair WHERE mid=1 AND pair_name='Idle-Timeout'"));
		action("DeleteRadiusInfo", "atribut", "Idle-Timeout", "value", "600");
		assertEquals("0", value("SELECT count(*) FROM radius_pair"));
	}

	@Test
	public void answersRadiusLookupByAlias() throws Exception {
		sql("INSERT INTO dialup_user (id, cid, session, mid, pswd) VALUES (7, 70, 2, 1, 'pw')",
				"INSERT INTO dialup_user_alias VALUES (7, 'joe')", "INSERT INTO dialup_radius_pair VALUES (7, 'Framed-IP-Address', '10.0.0.9')");
		Element reply = action("GetContract", "User-Name", "joe", "User-Password", "pw");
		assertEquals("70", first(reply, "contract").getAttribute("cid"));
		assertEquals("2", first(reply, "contract").getAttribute("max_session"));
		assertEquals("10.0.0.9", first(reply, "pair").getAttribute("value"));
		assertFalse(first(action("GetContract", "User-Name", "07", "User-Password", "bad"), "contract").hasAttribute("cid"));
	}

	@Test
	public void findsContractsByPhone() throws Exception {
		int a = login("Звонивший", 6001);
		int b = login("Другой", 6002);
		session(a, 1, day("yyyy-MM-dd") + " 10:00:00", 60, 1f, "88121234567", 1, 0);
		session(a, 1, day("yyyy-MM-") + "12 10:00:00", 60, 1f, "88121234567", 1, 0);
		session(b, 1, day("yyyy-MM-dd") + " 11:00:00", 60, 1f, "88127654321", 1, 0);
		session(b, 1, day("yyyy-MM-dd") + " 12:00:00", 60, 1f, "999", 1, 0);
		Element table = first(action("FindPhone", "phone", "8812", "sort", "1", "view", "2", "date1", day("01.MM.yyyy"),
				"date2", day("28.MM.yyyy")), "table");
		assertEquals("2", table.getAttribute("allRecord"));
		assertEquals("Звонивший", row(table, 0).getAttribute("f1"));
		assertEquals(day("dd.MM.yyyy") + " - " + day("12.MM.yyyy"), row(table, 0).getAttribute("f4"));
		assertEquals("88127654321", row(table, 1).getAttribute("f3"));

		Element oneDay = first(action("FindPhone", "phone", "8812", "sort", "2", "date1", day("12.MM.yyyy"), "date2",
				day("12.MM.yyyy")), "table");
		assertEquals(1, rows(oneDay));
		assertEquals("6001", row(oneDay, 0).getAttribute("f2"));
	}

	@Test
	public void linksNasPortsToServices() throws Exception {
		int sid = insert("INSERT INTO service (title, mid) VALUES ('Модемы', 1)");
		Element saved = post("executer", "action", "UpdateNasService", "mid", "", "nas_id", "3", "id", "new", "port1", "1",
				"port2", "30", "sid", String.valueOf(sid));
		assertEquals("ok", saved.getAttribute("status"));
		String id = value("SELECT id FROM nas_service_link WHERE nas_id=3");
		post("executer", "action", "UpdateNasService", "mid", "", "nas_id", "3", "id", id, "port1", "5", "port2", "9", "sid",
				String.valueOf(sid));
		Element list = post("executer", "action", "GetNasServices", "mid", "", "nas_id", "3");
		assertEquals(1, rows(list));
		assertEquals("5 - 9", row(list, 0).getAttribute("f1"));
		assertEquals("Модемы", row(list, 0).getAttribute("f2"));

		post("executer", "action", "DeleteNasService", "mid", "", "id", id);
		assertEquals("0", value("SELECT count(*) FROM nas_service_link"));
	}

	@Test
	public void listsContractGroupsForReports() throws Exception {
		sql("INSERT INTO contract_group VALUES (2, 'Физ. лица'), (1, 'Бюджет')");
		Element groups = first(post("executer", "action", "ContractReportInfo", "module", "report", "mid", ""), "groups");
		assertEquals("Бюджет", first(groups, "item").getAttribute("title"));
		Element account = first(post("executer", "action", "AccountReportInfo", "module", "report", "mid", "", "key", "accountReport"), "groups");
		assertEquals(2, account.getElementsByTagName("item").getLength());
	}
}

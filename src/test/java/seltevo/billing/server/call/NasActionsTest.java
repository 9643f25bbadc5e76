package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class NasActionsTest extends ServerTestBase {
	private static String addNas(String title) throws Exception {
		action("UpdateNasInfo", "module", "call", "id", "0", "title", title, "secret", "s", "addr", "10.0.0.7",
				"date1", "01.02.2026", "comment", "c", "config", "0", "vendor", "9");
		return value("SELECT id FROM nas_1 WHERE identifier='" + title + "'");
	}

	@Test
	public void listsAndShowsNas() throws Exception {
		String id = addNas("nas-a");
		Element list = action("NASList", "module", "call");
		assertEquals("ok", list.getAttribute("status"));
		assertEquals("10.0.0.7", row(list, 0).getAttribute("f2"));
		assertEquals("01.02.2026 - ", row(list, 0).getAttribute("f4"));
		assertEquals("nas-a (c)", first(first(list, "nas_list"), "item").getAttribute("title"));

		Element info = first(action("NasInfo", "module", "call", "id", id), "nas");
		assertEquals("nas-a", info.getAttribute("title"));
		assertEquals("01.02.2026", info.getAttribute("date1"));
		assertEquals("9", info.getAttribute("vendor"));
	}

	@Test
	public void updatesExistingNasAndRefusesBadAddress() throws Exception {
		String id = addNas("nas-b");
		action("UpdateNasInfo", "module", "call", "id", id, "title", "nas-b2", "secret", "s2", "addr", "192.168.1.254",
				"comment", "", "config", "0");
		assertEquals("3232236030", value("SELECT ipaddr FROM nas_1 WHERE id=" + id));
		assertNull(value("SELECT date1 FROM nas_1 WHERE id=" + id));

		action("UpdateNasInfo", "module", "call", "id", "0", "title", "bad", "secret", "s", "addr", "10.0.300.1", "comment", "");
		action("UpdateNasInfo", "module", "call", "id", id, "title", "bad", "secret", "s", "addr", "", "comment", "");
		assertEquals("0", value("SELECT count(*) FROM nas_1 WHERE identifier='bad'"));
	}

	@Test
	public void deletesNasWithItsConfigs() throws Exception {
		String id = addNas("nas-c");
		action("UpdateNasConfig", "module", "call", "id", id, "title", "cfg", "config", "a=1");
		action("DeleteNas", "module", "call", "id", id);
		assertEquals("0", value("SELECT count(*) FROM nas_1 WHERE id=" + id));
		assertEquals("0", value("SELECT count(*) FROM nas_config_1 WHERE nas_id=" + id));
	}

	@Test
	public void vendorsComeFromModuleSetting() throws Exception {
		Element vendors = first(action("VendorsList", "module", "call"), "vendors");
		assertEquals(2, vendors.getElementsByTagName("item").getLength());
		assertEquals("Mikrotik", ((Element) vendors.getElementsByTagName("item").item(1)).getAttribute("title"));
	}

	@Test
	public void savesOpensAndDeletesNasConfig() throws Exception {
		String id = addNas("nas-d");
		Element saved = first(action("UpdateNasConfig", "module", "call", "id", id, "title", "first", "config", "a=1\nb=2"), "config");
		assertEquals("admin", saved.getAttribute("user"));
		String configId = saved.getAttribute("id");
		action("UpdateNasConfig", "module", "call", "id", id, "config_id", configId, "title", "second", "config", "c=3");
		assertEquals("1", value("SELECT count(*) FROM nas_config_1 WHERE nas_id=" + id));

		Element config = first(action("GetNasConfig", "module", "call", "config_id", configId), "config");
		assertEquals("second", config.getAttribute("title"));
		assertEquals("c=3", first(config, "row").getTextContent());
		assertEquals("second", row(action("NasInfo", "module", "call", "id", id), 0).getAttribute("f3"));

		action("DeleteNasConfig", "module", "call", "config_id", configId);
		assertEquals("0", value("SELECT count(*) FROM nas_config_1 WHERE id=" + configId));
	}
}

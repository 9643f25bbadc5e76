/*
 * Checks the server's NAS actions: adding and updating a NAS through UpdateNasInfo, refusal of an
 * invalid address, and the vendor list, which is read from the module's vendors setting.
 */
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
	public void updatesExistingNasAndRefusesBadAddress() throws Exception {
		String id = addNas("nas-b");
		action("UpdateNasInfo", "module", "call", "id", id, "title", "nas-b2", "secret", "s2", "addr", "192.168.1.254",
				"comment", "", "config", "0");
		// The address is stored as an unsigned 32-bit number: 192·2^24 + 168·2^16 + 1·2^8 + 254 =
		// 3232236030.
		assertEquals("3232236030", value("SELECT ipaddr FROM nas_1 WHERE id=" + id));
		// The update sends no date1, and the stored date becomes NULL.
		assertNull(value("SELECT date1 FROM nas_1 WHERE id=" + id));

		action("UpdateNasInfo", "module", "call", "id", "0", "title", "bad", "secret", "s", "addr", "10.0.300.1", "comment", "");
		action("UpdateNasInfo", "module", "call", "id", id, "title", "bad", "secret", "s", "addr", "", "comment", "");
		// Neither the new NAS with octet 300 nor the rename with an empty address is saved.
		assertEquals("0", value("SELECT count(*) FROM nas_1 WHERE identifier='bad'"));
	}

	@Test
	public void vendorsComeFromModuleSetting() throws Exception {
		Element vendors = first(action("VendorsList", "module", "call"), "vendors");
		// vendors=9=Cisco;14=Mikrotik in the module config gives two items, with Mikrotik second.
		assertEquals(2, vendors.getElementsByTagName("item").getLength());
		assertEquals("Mikrotik", ((Element) vendors.getElementsByTagName("item").item(1)).getAttribute("title"));
	}
}

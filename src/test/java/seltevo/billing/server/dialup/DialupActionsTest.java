/*
 * Calls the dial-up admin and RADIUS actions through action() and checks the XML reply or the
 * table rows they change. Services are filtered to module 1, global RADIUS pairs are added and
 * removed by name and value, and GetContract resolves a user by alias and password.
 */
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
		// Contract 40 holds services of modules 1 and 2, and only the module 1 service should be
		// listed.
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
		// Deleting with the same name and value leaves the table empty.
		action("DeleteRadiusInfo", "atribut", "Idle-Timeout", "value", "600");
		assertEquals("0", value("SELECT count(*) FROM radius_pair"));
	}

	@Test
	public void answersRadiusLookupByAlias() throws Exception {
		sql("INSERT INTO dialup_user (id, cid, session, mid, pswd) VALUES (7, 70, 2, 1, 'pw')",
				"INSERT INTO dialup_user_alias VALUES (7, 'joe')", "INSERT INTO dialup_radius_pair VALUES (7, 'Framed-IP-Address', '10.0.0.9')");
		// The alias joe maps to user 7, and max_session comes from that user's session column.
		Element reply = action("GetContract", "User-Name", "joe", "User-Password", "pw");
		assertEquals("70", first(reply, "contract").getAttribute("cid"));
		assertEquals("2", first(reply, "contract").getAttribute("max_session"));
		assertEquals("10.0.0.9", first(reply, "pair").getAttribute("value"));
		// A wrong password yields a contract element with no cid.
		assertFalse(first(action("GetContract", "User-Name", "07", "User-Password", "bad"), "contract").hasAttribute("cid"));
	}
}

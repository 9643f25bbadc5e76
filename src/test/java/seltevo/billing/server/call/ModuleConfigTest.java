package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.Test;
import org.w3c.dom.Element;

public class ModuleConfigTest extends ServerTestBase {
	@Test
	public void createsOpensActivatesAndDeletesConfig() throws Exception {
		Element saved = first(action("UpdateModuleConfig", "title", "new", "config", "vendors=5=Juniper\nx=1"), "config");
		String id = saved.getAttribute("id");
		assertEquals("admin", saved.getAttribute("user"));
		action("UpdateModuleConfig", "config_id", id, "title", "renamed", "config", "vendors=5=Juniper\ny=2");

		Element config = first(action("GetModuleConfig", "config_id", id), "config");
		assertEquals("renamed", config.getAttribute("title"));
		assertEquals("y=2", ((Element) config.getElementsByTagName("row").item(1)).getTextContent());

		Element info = action("ModuleInfo");
		assertEquals("1", first(info, "config").getAttribute("config_id"));
		assertEquals(2, rows(info));
		assertEquals("Cisco", first(first(action("VendorsList"), "vendors"), "item").getAttribute("title"));

		action("SetModuleConfig", "config_id", id);
		assertEquals(id, first(action("ModuleInfo"), "config").getAttribute("config_id"));
		assertEquals("Juniper", first(first(action("VendorsList"), "vendors"), "item").getAttribute("title"));

		action("DeleteModuleConfig", "config_id", "1");
		assertEquals(1, rows(action("ModuleInfo")));
	}

	@Test
	public void wrongOperatorPasswordRunsNothing() throws Exception {
		Element reply = post("executer", "pswd", "wrong", "action", "UpdateModuleConfig", "title", "x", "config", "");
		assertEquals("error", reply.getAttribute("status"));
		assertEquals("Неверное имя пользователя или пароль.", reply.getTextContent());
		assertEquals("0", value("SELECT count(*) FROM module_config WHERE title='x'"));
	}
}

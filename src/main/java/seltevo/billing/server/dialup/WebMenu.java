/*
 * Adds three dialup items to the web menu: sessions, login usage and login password change. Each
 * label is read from the module setup keys web.menuItem1 to web.menuItem3, with the Russian
 * defaults used when a key is absent.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.server.WebMenuBase;

public class WebMenu extends WebMenuBase {
    protected void addItems() {
        String menuItem1 = moduleSetup.getStringValue("web.menuItem1", "Просмотр сессий DialUp");
        String menuItem2 = moduleSetup.getStringValue("web.menuItem2", "Наработка по логинам DialUp");
        String menuItem3 = moduleSetup.getStringValue("web.menuItem3", "Cмена пароля на логины DialUp");

        addItem("ShowSessions", menuItem1, "dialup");
        addItem("ShowLoginsBalance", menuItem2, "dialup");
        addItem("ChangeLoginPassword",  menuItem3, "dialup");
    }
}

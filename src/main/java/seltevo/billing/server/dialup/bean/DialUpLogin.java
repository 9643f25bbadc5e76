/*
 * Login bean carrying per-realm attribute pairs, a mode number and a realm group on top of the
 * base login; a null or empty realm group reads back as "default".
 */
package seltevo.billing.server.dialup.bean;

import seltevo.billing.server.call.bean.Login;

import java.util.HashMap;

public class DialUpLogin extends Login {
    public static final int GLOBAL_AND_LOCAL_RA = 0;
    public static final int ONLY_LOCAL_RA = 1;

    private HashMap avpPairs;
    private int rpMode = 0;
    private String realmGroup;

    public HashMap getAvpPairs() {
	return avpPairs;
    }

    public void setAvpPairs(HashMap avpPairs) {
	this.avpPairs = avpPairs;
    }

    public int getRpMode() {
	return rpMode;
    }

    public void setRpMode(int rpMode) {
	this.rpMode = rpMode;
    }

    public String getRealmGroup() {
	// The fallback matches the "default" key that loadAVPPairs uses for pairs whose realm is
	// blank.
	return (realmGroup == null || realmGroup.length() == 0) ? "default" : realmGroup;
    }

    public void setRealmGroup(String realmGroup) {
	this.realmGroup = realmGroup;
    }
}

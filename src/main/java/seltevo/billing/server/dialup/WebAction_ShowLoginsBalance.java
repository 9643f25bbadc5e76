/*
 * Exposes the call module's logins-balance web action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class WebAction_ShowLoginsBalance extends seltevo.billing.server.call.WebAction_ShowLoginsBalance {
}

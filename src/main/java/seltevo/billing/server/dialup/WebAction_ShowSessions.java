/*
 * Exposes the call module's show-sessions web action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class WebAction_ShowSessions extends seltevo.billing.server.call.WebAction_ShowSessions {
}

/*
 * Exposes the call module's login sessions action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class ActionLoginSessions extends seltevo.billing.server.call.ActionLoginSessions {
}

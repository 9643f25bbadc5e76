/*
 * Exposes the call module's login connect log action under the dialup package.
 */
package seltevo.billing.server.dialup;

public class ActionLoginConnectLog extends seltevo.billing.server.call.ActionLoginConnectLog {
}

/*
 * Exposes the call module's logins amount action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class ActionLoginsAmount extends seltevo.billing.server.call.ActionLoginsAmount {
}

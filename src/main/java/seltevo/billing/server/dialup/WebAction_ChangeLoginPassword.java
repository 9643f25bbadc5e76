/*
 * Exposes the call module's change-login-password web action under the dialup package.
 */
package seltevo.billing.server.dialup;

public class WebAction_ChangeLoginPassword extends seltevo.billing.server.call.WebAction_ChangeLoginPassword {
}

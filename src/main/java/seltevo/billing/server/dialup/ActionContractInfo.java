/*
 * Exposes the call module's contract-info action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class ActionContractInfo extends seltevo.billing.server.call.ActionContractInfo {
}

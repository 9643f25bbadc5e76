/*
 * Exposes the call module's reports list action under the dialup package, unchanged.
 */
package seltevo.billing.server.dialup;

public class ActionReportsList extends seltevo.billing.server.call.ActionReportsList {
}

/*
 * Same period and modem-pool parameter panel as Report_3Params, with no changes.
 */
package seltevo.billing.module.services.call;

public class Report_5Params extends Report_3Params
{
}

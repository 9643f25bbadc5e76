/*
 * Same period and contract-group parameter panel as Report_4Params, with no changes.
 */
package seltevo.billing.module.services.call;

public class Report_6Params extends Report_4Params
{
}

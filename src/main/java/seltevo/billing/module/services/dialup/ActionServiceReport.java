/*
 * Reports under the dialup module by returning "dialup" from getModule.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.services.ActionServiceReportBase;

public class ActionServiceReport extends ActionServiceReportBase{
    protected String getModule()
    {
      return "dialup";
    }
}

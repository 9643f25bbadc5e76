/*
 * Registers the six call reports offered to the client. Each has a display title, the client class
 * that collects its parameters, and the name of its server report action.
 */
package seltevo.billing.server.call;

public class ActionReportsList extends ActionBase {

  public void doAction() {
    addReport("по загрузке по дням по группам",
        "seltevo.billing.module.services.call.Report_1Params",
        "Report1");

    // Report 4 is registered second, between reports 1 and 2, not in numeric order.
    addReport("по загрузке по группам за период",
        "seltevo.billing.module.services.call.Report_4Params",
        "Report4");

    addReport("по загрузке по дням по пулам",
        "seltevo.billing.module.services.call.Report_2Params",
        "Report2");

    addReport("по загрузке по пулам за период",
        "seltevo.billing.module.services.call.Report_3Params",
        "Report3");

    addReport("по средней загрузке пулов по времени суток",
        "seltevo.billing.module.services.call.Report_5Params",
        "Report5");

    addReport("по средней наработке групп по времени суток",
        "seltevo.billing.module.services.call.Report_6Params",
        "Report6");
  }

}

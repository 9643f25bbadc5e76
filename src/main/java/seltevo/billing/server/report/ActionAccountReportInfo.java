package seltevo.billing.server.report;

/**
 * The contract groups of the account report.
 */
public class ActionAccountReportInfo extends ActionContractReportInfo {
}

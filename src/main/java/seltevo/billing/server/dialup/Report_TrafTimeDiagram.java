/*
 * Dialup report class on BGReportBase whose getJasperPrint returns null, so it yields no report
 * bytes.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.server.reports.BGReportBase;

public class Report_TrafTimeDiagram extends BGReportBase{
	public byte[] getJasperPrint() {
		return null;
	}
}

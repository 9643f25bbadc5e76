package seltevo.billing.module.services;

import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.Request;

/**
 * The parameters of a report: getRequest gives them without the action, which is the report's.
 */
public abstract class ReportParams extends BGPanel {
	public abstract Request getRequest();
}

/*
 * Reuses the call module's report panel for dialup, hiding its VoIP part on construction.
 */
package seltevo.billing.module.services.dialup;

public class ServiceReportPanel extends seltevo.billing.module.services.call.ServiceReportPanel
{
    public ServiceReportPanel()
    {
        hideVoipPart();
    }
}

/*
 * Reuses the call module's configuration monitor unchanged for dialup services.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.services.call.CallServiceConfigMonitor;

public class DialUpServiceConfigMonitor extends CallServiceConfigMonitor
{
}

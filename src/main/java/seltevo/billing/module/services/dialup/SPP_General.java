/*
 * Reuses the call module's general properties panel unchanged for dialup.
 */
package seltevo.billing.module.services.dialup;

public class SPP_General extends seltevo.billing.module.services.call.SPP_General{
}

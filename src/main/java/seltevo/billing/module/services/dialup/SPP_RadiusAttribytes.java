/*
 * Reuses the call module's RADIUS attributes panel unchanged for dialup.
 */
package seltevo.billing.module.services.dialup;

public class SPP_RadiusAttribytes extends seltevo.billing.module.services.call.SPP_RadiusAttribytes{
}

/*
 * Reuses the call module's connection log panel unchanged for dialup.
 */
package seltevo.billing.module.services.dialup;

public class SPP_ConnectLog extends seltevo.billing.module.services.call.SPP_ConnectLog{
}

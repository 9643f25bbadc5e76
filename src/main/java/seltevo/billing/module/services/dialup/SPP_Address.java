/*
 * Reuses the common address panel unchanged in the dialup package.
 */
package seltevo.billing.module.services.dialup;

public class SPP_Address extends seltevo.billing.module.common.SPP_Address{
}

/*
 * Subclasses return their report's print as a byte array.
 */
package seltevo.billing.server.reports;

public abstract class BGReportBase {
	public abstract byte[] getJasperPrint();
}

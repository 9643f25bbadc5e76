/*
 * A module's version string, loaded by name for the Version menu item.
 */
package seltevo.billing.module.common;

public interface ModuleVersion {
	String getModuleVersion();
}

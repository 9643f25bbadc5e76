/*
 * Reports this module's version string through the common ModuleVersion interface.
 */
package seltevo.billing.module.services.dialup;

public class ModuleVersion implements seltevo.billing.module.common.ModuleVersion
{
    public String getModuleVersion()
    {
        return "3.0";
    }
}

package seltevo.billing.module.tariff;

/**
 * The node of a module at the root of the tariff tree.
 */
public interface ModuleRootTariffTreeNode {
	void setModuleTitle(String title);
}

package seltevo.billing.module.tariff;

/**
 * The conditions of a service limit; its class name is the help topic of the limit editor.
 */
public class ServiceConditionEditor extends ConditionEditor {
}

/*
 * Abstract dialup base action that inherits everything from the call module's ActionBase.
 */
package seltevo.billing.server.dialup;

public abstract class ActionBase extends seltevo.billing.server.call.ActionBase{

}

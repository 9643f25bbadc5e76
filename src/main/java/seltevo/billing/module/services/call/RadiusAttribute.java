/*
 * Holds an attribute name, its value and realm as public strings.
 */
package seltevo.billing.module.services.call;

class RadiusAttribute
{
  public String attrName;
  public String attrValue;
  public String realm;

}

/*
 * Mutable record of a type code, two parameter strings, two date strings, a services string, a
 * time condition, a comment and an isNew flag, read and written through plain getters and setters.
 * clone builds a copy field by field through the setters. toString lists every field on one line.
 */
package seltevo.billing.module.services.call;

public class LimitData implements Cloneable
{
  /**
   * Set only by the constructors and setNew; clone does not carry it over.
   */
  private boolean isNew   = false; 
  /**
   * Defaults to 1 when no type is set.
   */
  private int     type    = 1;
  private String  param1  = "";
  private String  param2  = "";
  private String  date1   = "";
  private String  date2   = "";
  /**
   * Unlike the other strings this starts as null, so getServices can return null and toString
   * prints "null" until a value is set.
   */
  private String  services = null; 
  private String  timeCondition = ""; 
  private String  comment = ""; 
  
  /**
   * Delegates to the flag constructor, so a default instance is not marked new.
   */
  public LimitData()
  {
    this(false);
  }
  public LimitData(boolean isNew)
  {
    this.isNew = isNew;
  }
  public void setNew(boolean value)
  {
    this.isNew = value;
  }
  public void setServices(String value)
  {
    this.services = value;
  }
  public void setTimeCondition(String value)
  {
    this.timeCondition = value;
  }  
  public void setType(int value)
  {
    this.type = value;
  }
  public void setComment(String value)
  {
    this.comment = value;
  }
  public void setParam1(String value)
  {
    this.param1 = value;
  }
  public void setParam2(String value)
  {
    this.param2 = value;
  }
  public void setDate1(String value)
  {
    this.date1 = value;
  }
  public void setDate2(String value)
  {
    this.date2 = value;
  }
  public boolean isNew()
  {
    return isNew;
  }
  public int getType()
  {
    return type;
  }
  public String getComment()
  {
    return comment;
  }
  public String getParam1()
  {
    return param1;
  }
  public String getParam2()
  {
    return param2;
  }
  public String getDate1()
  {
    return date1;
  }
  public String getDate2()
  {
    return date2;
  }
  public String getTimeCondition()
  {
    return timeCondition;
  }  
  public String getServices()
  {
    return services;
  }  
  
  /**
   * The copy is built with the no-arg constructor, so its isNew is always false whatever the
   * source holds. The strings are shared rather than duplicated, which is harmless because String
   * is immutable.
   */
  public Object clone()
  {
    LimitData limitData = new LimitData();
    limitData.setType(type);
    limitData.setDate1(date1);
    limitData.setDate2(date2);
    limitData.setParam1(param1);
    limitData.setParam2(param2);
    limitData.setServices(services);
    limitData.setTimeCondition(timeCondition);
    limitData.setComment(comment);
    return limitData;
  }
  
  public String toString()
  {
    // Produces "isNew = false; type = 1; param1 = ..." with every field in declaration order,
    // separated by "; ".
    StringBuffer buf = new StringBuffer();
    buf.append("isNew = ");buf.append(isNew);
    buf.append("; type = ");buf.append(type);
    buf.append("; param1 = ");buf.append(param1);
    buf.append("; param2 = ");buf.append(param2);
    buf.append("; date1 = ");buf.append(date1);
    buf.append("; date2 = ");buf.append(date2);
    buf.append("; services = ");buf.append(services);
    buf.append("; timeCondition = ");buf.append(timeCondition);
    buf.append("; comment = ");buf.append(comment);
    return buf.toString();
  }  
}

/*
 * Parameter panel for a monthly report over a set of pools, laid out as a month picker above a
 * list. setData asks the call module, with this panel's module id, for a NASList, fills the list
 * from the nas_list node through setDocument, and then initialises the month picker. getRequest
 * turns the chosen month and selected list values into a request for this panel's module, sending
 * the list values as pools.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGControlPanel_10;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ReportParams;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import org.w3c.dom.Document;

public class Report_2Params extends ReportParams
{
  /**
   * Pool list, filled from the nas_list node and read back as the pools attribute.
   */
  BGControlPanel_08 bGControlPanel_081 = new BGControlPanel_08();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Month picker; its calendar supplies both the year and the month.
   */
  BGControlPanel_10 bGControlPanel_101 = new BGControlPanel_10();
  BGTitleBorder bGTitleBorder2 = new BGTitleBorder();

  /**
   * Calendar.MONTH is zero-based, so a picker set to January sends month "0"; the receiving side
   * must use the same convention.
   */
  public Request getRequest()
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    Calendar date = bGControlPanel_101.getCalendar();
    request.setAttribute("year", String.valueOf(date.get(Calendar.YEAR)));
    request.setAttribute("month", String.valueOf(date.get(Calendar.MONTH)));
    String pools = bGControlPanel_081.getListValues();
    request.setAttribute("pools",pools);
    return request;
  }
  
  /**
   * Unlike Report_1Params, this request carries the module id, so the list comes from this module
   * instance. The date picker is set regardless of whether the reply passed the status check.
   */
  public void setData()
  {
    Request request = new Request();
    request.setModule("call");
    request.setModuleID(mid);
    request.setAction("NASList");
    setDocument(getDocument(request));
    bGControlPanel_101.setDate();
  }

  /**
   * Rebuilds the list only when Utils.checkStatus accepts the document; otherwise the previous
   * entries stay.
   */
  public void setDocument(Document doc)
  {
    if(Utils.checkStatus(getParentFrame(), doc))
      Utils.buildList(bGControlPanel_081.getList(),
        Utils.getNode(doc, "nas_list"));
  }

  public Report_2Params()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Same grid as Report_1Params: the month picker fills row 0 horizontally, and the pool list in
   * row 1 absorbs all extra width and height.
   */
  private void jbInit() throws Exception
  {
    bGTitleBorder1.setTitle(" Модемные пулы  ");
    bGControlPanel_081.setBorder(bGTitleBorder1);
    setLayout(gridBagLayout1);
    bGTitleBorder2.setTitle(" Месяц ");
    bGControlPanel_101.setBorder(bGTitleBorder2);
    add(bGControlPanel_081,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                               new Insets(0, 0, 0, 0), 0, 0));
    add(bGControlPanel_101,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                               new Insets(0, 0, 0, 0), 0, 0));
  }
}

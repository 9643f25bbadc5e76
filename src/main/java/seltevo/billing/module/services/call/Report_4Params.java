/*
 * Builds the parameter panel for a report over a date period and a set of contract groups. setData
 * asks the report module for ContractReportInfo, fills the group list from the reply's groups
 * node, and then resets the period to the current date. getRequest turns the chosen dates and
 * groups into a request for the inherited module and module ID. The list is rebuilt only when
 * Utils.checkStatus accepts the reply.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGControlPanel_14;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ReportParams;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import org.w3c.dom.Document;

public class Report_4Params extends ReportParams
{
	BGControlPanel_08 bGControlPanel1 = new BGControlPanel_08();
	BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	BGControlPanel_14 period = new BGControlPanel_14();
	BGTitleBorder bGTitleBorder2 = new BGTitleBorder();

    public Request getRequest()
    {
    	Request request = new Request();
    	request.setModule(module);
		request.setModuleID(mid);

  		// MONTH is zero-based, so March goes out as 2. Year and month both come from the begin
  		// date.
  		Calendar date = period.getBeginDate();
  		request.setAttribute("year",String.valueOf(date.get(Calendar.YEAR)));
  		request.setAttribute("month",String.valueOf(date.get(Calendar.MONTH)));
  		request.setAttribute("day1",String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

  		// From the end date only the day of month is sent.
  		date = period.getEndDate();
  		request.setAttribute("day2",String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

		// The selected groups go out in whatever form getListValues returns them.
		String groups = bGControlPanel1.getListValues();
		request.setAttribute("groups",groups);

		return request;
    }

    public void setData()
    {
      Request request = new Request();

      // This request names the report module and sets no module ID, unlike getRequest.
      request.setModule("report");
      request.setAction("ContractReportInfo");

      // The date reset below does not depend on whether the group list loaded.
      setDocument(getDocument(request));

      // устанавливаем текущкую дату
  	  period.setDate();
    }

    public void setDocument(Document doc)
    {
      if(Utils.checkStatus(getParentFrame(),doc))
      Utils.buildList(bGControlPanel1.getList(), Utils.getNode(doc,"groups"));
    }


	public Report_4Params()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			// Setup errors are printed and swallowed.
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		bGTitleBorder1.setTitle(" Группы договоров ");
		bGControlPanel1.setBorder(bGTitleBorder1);
		this.setLayout(gridBagLayout1);
		bGTitleBorder2.setTitle(" Месяц ");
		period.setBorder(bGTitleBorder2);

		// Row 1 with weighty 1.0 lets the group list absorb extra height, while the period in row
		// 0 keeps its natural height.
		this.add(bGControlPanel1,
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
           this.add(period,
                                     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	}

}

/*
 * Builds the parameter panel for a report over a date period and a set of modem pools. setData
 * loads the pool list from the server and then resets the period to the current date. The user
 * picks the dates and pools, and getRequest packs them into a report request for the inherited
 * module and module ID. setDocument fills the pool list only when the reply passes
 * Utils.checkStatus.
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

public class Report_3Params extends ReportParams
{
	/**
	 * Pool list panel, filled from the reply's nas_list node and read back by getListValues.
	 */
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

  		// Calendar.MONTH is zero-based, so a January begin date sends month=0. Year and month are
  		// taken from the begin date only.
  		Calendar date = period.getBeginDate();
  		request.setAttribute("year",String.valueOf(date.get(Calendar.YEAR)));
  		request.setAttribute("month",String.valueOf(date.get(Calendar.MONTH)));
  		request.setAttribute("day1",String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

  		// Only the end date's day of month is sent; its year and month are not part of the
  		// request.
  		date = period.getEndDate();
  		request.setAttribute("day2",String.valueOf(date.get(Calendar.DAY_OF_MONTH)));

		// Whatever getListValues returns goes out unchanged as the pools attribute.
		String pools = bGControlPanel1.getListValues();
		request.setAttribute("pools",pools);

		return request;
    }

    public void setData()
    {
      Request request = new Request();

      // The module name is fixed to call here, while getRequest uses the inherited module field.
      request.setModule("call");
      request.setModuleID(mid);
      request.setAction("NASList");

      // The list is filled before the date is reset. The reset runs even when the status check
      // fails and the list stays as it was.
      setDocument(getDocument(request));

      // устанавливаем текущкую дату
  	  period.setDate();
    }

    public void setDocument(Document doc)
    {
      if(Utils.checkStatus(getParentFrame(),doc))
      Utils.buildList(bGControlPanel1.getList(), Utils.getNode(doc,"nas_list"));
    }


	public Report_3Params()
	{
		// A failure in layout setup is only printed, and the constructor still returns a partly
		// built panel.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception
	{
		bGTitleBorder1.setTitle(" Модемные пулы  ");
		bGControlPanel1.setBorder(bGTitleBorder1);
		this.setLayout(gridBagLayout1);
		bGTitleBorder2.setTitle(" Месяц ");
		period.setBorder(bGTitleBorder2);

		// The pool list sits in row 1 with weighty 1.0, so it takes all spare height. The period
		// in row 0 has weighty 0 and only stretches sideways.
		this.add(bGControlPanel1,
                  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                  ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
           this.add(period,
                                     new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                     ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	}

}

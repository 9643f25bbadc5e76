/*
 * Shows a read-only table of login sessions for one contract. setData asks the server for
 * LoginConnectLog with the contract ID and this panel's id, and setDocument fills the table from
 * the reply's table node when Utils.checkStatus accepts it. updateData sends nothing and always
 * reports success.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceSubPropertiesPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;

public class SPP_ConnectLog extends ServiceSubPropertiesPanel
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JPanel jPanel2 = new JPanel();
  BGTable table = new BGTable();
  TitledBorder titledBorder1;

  public SPP_ConnectLog()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  	// The column header is set after jbInit, from rb_name and the key login_session.
  	table.setHeader(rb_name,"login_session");
  }

  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Логи ( 50 последних сессий за текущий месяц )");
    this.setLayout(gridBagLayout1);
    jPanel2.setBorder(titledBorder1);
    // One GridBagLayout instance serves both this panel and jPanel2. It keeps constraints per
    // component, so the two containers do not clash.
    jPanel2.setLayout(gridBagLayout1);
    this.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(table, null);
  }
  /**
   * Nothing here is editable, so there is nothing to save.
   */
  public boolean updateData()
  {
  	return true;
  }
  public void setData()
  {
  	// fl is set before the request and stays set even if the load fails.
  	fl = true;
  	Request request = new Request();
    request.setModule(module);
    request.setAction("LoginConnectLog");
		request.setModuleID(mid);
		request.setContractID(cid);
		request.setAttribute("id",String.valueOf(id));
		setDocument(getDocument(request));
  }
  public void setDocument(Document doc)
  {
   	// A rejected reply leaves the rows from the previous load in place.
   	if(Utils.checkStatus(parentFrame,doc))
	  {
	  	table.updateData(Utils.getNode(doc,"table"));
	  }
  }

}

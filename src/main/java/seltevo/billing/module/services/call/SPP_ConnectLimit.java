/*
 * Edits the list of limits for one service and contract, shown as a table that can swap to an
 * editor. setData loads the limits and the available services. The toolbar, key presses and double
 * clicks open the editor card for a new, copied or selected row. OK writes the edited LimitData
 * back into the table and returns to the table card. Changes stay local until updateData, which
 * first sends DeleteLimit and then sends one UpdateLimitService request per table row in table
 * order.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ServiceSubPropertiesPanel;
import seltevo.billing.module.tariff.ServiceConditionEditor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SPP_ConnectLimit extends ServiceSubPropertiesPanel implements ActionListener
{
	/**
	 * Services element from the last accepted reply, passed to every limitEditor.init call. It
	 * stays null until setData succeeds.
	 */
	private Element services = null;
	BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();
	LimitEditor limitEditor = new LimitEditor();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	DialogToolBar dialogToolBar = new DialogToolBar();
	TableLimit tableLimit = new TableLimit();
	JScrollPane jScrollPane = new JScrollPane();
	/**
	 * Switches jPanel4 between the table card (jPanel2) and the editor card (jPanel3).
	 */
	CardLayout cardLayout1 = new CardLayout();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JPanel jPanel4 = new JPanel();
	TitledBorder titledBorder1;
	TitledBorder titledBorder2;
	Border border2;

	public SPP_ConnectLimit()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
		// The toolbar is built from the command names below, in order. "separator" entries split
		// the buttons into groups, and each command is dispatched in actionPerformed.
		dialogToolBar.setDefaultButtons(this);
    dialogToolBar.setOrientation(SwingConstants.VERTICAL);
    Vector toolBarConfig = new Vector(5,5);
    toolBarConfig.addElement("newItem");
    toolBarConfig.addElement("copyItem");
    toolBarConfig.addElement("editItem");
    toolBarConfig.addElement("deleteItem");
    toolBarConfig.addElement("separator");
    toolBarConfig.addElement("refresh");
    toolBarConfig.addElement("separator");
    toolBarConfig.addElement("upItem");
    toolBarConfig.addElement("downItem");
    dialogToolBar.setToolBar(toolBarConfig);
    // These flags match the card layout's starting state: the table card, added first, is shown.
    jPanel2.setVisible(true);
    jPanel3.setVisible(false);
	}
	private void jbInit() throws Exception
	{
		this.setLayout(gridBagLayout1);
		titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Вид ограничения ");
		titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Ограничения ");
		this.setLayout(gridBagLayout1);
    jPanel2.setBorder(titledBorder2);
    jPanel2.setLayout(gridBagLayout2);
    jPanel3.setLayout(gridBagLayout4);
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    jPanel4.setLayout(cardLayout1);
    // The card names "table" and "editor" must match the strings passed to cardLayout1.show
    // throughout this class.
    jPanel4.add(jPanel2, "table");
    jPanel4.add(jPanel3, "editor");
    jPanel3.setVisible(false);
    jPanel2.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    jPanel2.add(jScrollPane,  new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel3.add(limitEditor,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    jPanel3.add(bGControlPanel_02,  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    this.add(jPanel4,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The table sits in the scroll pane's viewport, so long limit lists scroll.
    jScrollPane.getViewport().add(tableLimit, null);
    border2 = BorderFactory.createEmptyBorder(0,0,0,0);
    tableLimit.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        tableLimit_keyPressed(e);
      }
    });
    tableLimit.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        tableLimit_mouseClicked(e);
      }
    });
    dialogToolBar.setBorder(border2);
    dialogToolBar.setFloatable(false);
	}
    public void setData()
    {
      Request request = new Request();
      request.setModule(module);
      request.setModuleID(mid);
      request.setAction("ListServicesLimit");
      // The limits are selected by contract ID and by this panel's id, which is sent as lid.
      request.setContractID(cid);
      request.setAttribute("lid",Integer.toString(id));
      setDocument(getDocument(request));
    }

    public void setDocument(Document doc)
    {
    	// If the status check fails, both the table and services keep their previous values.
    	if (Utils.checkStatus(this, doc)) {
        tableLimit.setRowData(Utils.getNode(doc,"limit"));
        services = (Element) Utils.getNode(doc, "services");
      }
    }

	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if("newItem".equals(actionCommand))
    	{
    		newItem();
    	}
    	else if("copyItem".equals(actionCommand))
    	{
    		copyItem();
    	}
    	else if("editItem".equals(actionCommand))
    	{
    		editItem();
    	}
    	else if("deleteItem".equals(actionCommand))
    	{
    		deleteItem();
    	}
    	else if("refresh".equals(actionCommand))
    	{
    		setData();
    	}
    	else if("upItem".equals(actionCommand))
    	{
    		// Up and down map to moveRow(0) and moveRow(1). Since updateData numbers rows by
    		// position, moving a row changes the num it is saved with.
    		tableLimit.moveRow(0);
    	}
    	else if("downItem".equals(actionCommand))
    	{
    		tableLimit.moveRow(1);
    	}
	}
	// редактирование строки таблици
  void tableLimit_mouseClicked(MouseEvent e)
  {
  	// A double click opens the selected row in the editor. A single click only selects it.
  	if(e.getClickCount() == 2)
  	{
  		editItem();
  	}
  }

  void tableLimit_keyPressed(KeyEvent e)
  {
  	// Keyboard shortcuts: Insert adds, Enter edits, Delete removes, and Page Up and Page Down move
  	// the selected row.
  	if(e.getKeyCode() == KeyEvent.VK_INSERT)
  	{
  		newItem();
  	}
  	else if(e.getKeyCode() == KeyEvent.VK_ENTER)
  	{
  		editItem();
  	}
  	else if(e.getKeyCode() == KeyEvent.VK_DELETE)
  	{
  		deleteItem();
  	}
  	else if(e.getKeyCode() == KeyEvent.VK_PAGE_UP)
  	{
  		tableLimit.moveRow(0);
  	}
  	else if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
  	{
  		tableLimit.moveRow(1);
  	}
  }
  protected void newItem()
  {
  	// A fresh LimitData is built with true, and OK will append it because it is new.
  	limitEditor.init(setup, new LimitData(true), services); // данные для редактирования
  	cardLayout1.show(jPanel4,"editor");
  }
  protected void copyItem()
  {
    // With no row selected, getSelectedRow gives -1 and only a message is shown.
    int index = tableLimit.getSelectedRow();
		if(index == -1)
		{
			JOptionPane.showMessageDialog(parentFrame,"Выберите строку","Сообщение",JOptionPane.INFORMATION_MESSAGE);
		  return;
		}
  	LimitData limitData = (LimitData)tableLimit.getValueAt(index,0);
  	// The copy is edited, so the source row is not changed. It is flagged new after init, so OK
  	// appends it instead of overwriting the selected row.
  	LimitData limitDataClone = (LimitData)limitData.clone();
  	limitEditor.init(setup, limitDataClone, services); // данные для редактирования
  	limitDataClone.setNew(true); // запись новая
  	cardLayout1.show(jPanel4,"editor");
  }
  protected void editItem()
  {
		int index = tableLimit.getSelectedRow();
		if(index == -1)
		{
			JOptionPane.showMessageDialog(parentFrame,"Выберите строку","Сообщение",JOptionPane.INFORMATION_MESSAGE);
		  return;
		}
  	LimitData limitData = (LimitData)tableLimit.getValueAt(index,0);
  	// The row's own object is handed to the editor. OK then replaces the selected row with the
  	// edited data.
  	limitEditor.init(setup, limitData, services); // данные для редактирования
  	cardLayout1.show(jPanel4, "editor");
  }
  protected void deleteItem()
  {
		int index = tableLimit.getSelectedRow();
		if(index == -1)
		{
			JOptionPane.showMessageDialog(parentFrame,"Выберите строку","Сообщение",JOptionPane.INFORMATION_MESSAGE);
		  return;
		}
	  // The row is removed only from the table. The server sees the removal when updateData
	  // resends the whole list.
	  tableLimit.removeRow(index);
  }
  void bGControlPanel_02_actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    // Reset reloads the editor fields through limitEditor.setData and stays on the editor card.
    if("reset".equals(actionCommand))
    {
      limitEditor.setData();
    }
    else if("ok".equals(actionCommand)) // кнопка ОК
    {
    	// The editor fields must be copied into the LimitData before getLimitData reads it.
    	limitEditor.updateLimitData(); // обновляем данные
    	LimitData limitData = limitEditor.getLimitData();
    	if(limitData.isNew())
    	{
      	tableLimit.addRow(limitData);
      	// The flag is cleared after the row is added, so a later edit of this same object goes
      	// through the update path.
      	limitData.setNew(false); // УСТАНАВЛИВАЕМ ПРИЗНАК ЧТО ЗАПИСЬ НЕ НОВАЯ
    	}
    	else
    	{
		    int index = tableLimit.getSelectedRow();
    		// If no row is selected, the edit is dropped, but the view still returns to the table.
    		if(index > -1)
    		{
    			tableLimit.updateRow(index, limitData);
    		}
    	}
    	cardLayout1.show(jPanel4, "table");
    }
    else if("cancel".equals(actionCommand))
    {
    	cardLayout1.show(jPanel4, "table");
    }
    else if("help".equals(actionCommand)) // кнопка помощь
    {
    	// The help topic is keyed by the ServiceConditionEditor class name, not by this panel.
    	openHelp(ServiceConditionEditor.class.getName());
    }
  }
 /**
  * Saves by replacing: first DeleteLimit is sent for lid, then each row is written with num equal
  * to its index, so three rows are sent as num 0, 1 and 2. The checkStatus results are not used,
  * and the method always returns true.
  */
 public boolean updateData()
 {
  Request request = new Request();
  request.setModule(module);
	request.setAction("DeleteLimit");
	request.setAttribute("lid", id);
	request.setModuleID(mid);
	Utils.checkStatus(this,getDocument(request));

  DefaultTableModel model  = tableLimit.getDefaultModel();
  for (int i = 0; i < tableLimit.getRowCount() ; i++)
  {
    // Column 0 of each row holds the whole LimitData object, not just a display value.
    LimitData limitData = (LimitData) model.getValueAt(i, 0);
    request = new Request();
    request.setModule(module);
	  request.setAction("UpdateLimitService");
	  request.setModuleID(mid);
    request.setAttribute("lid", Integer.toString( id));
    request.setAttribute("num",String.valueOf(i));
    request.setAttribute("type",String.valueOf(limitData.getType()));
    request.setAttribute("param1",limitData.getParam1());
    request.setAttribute("param2",limitData.getParam2());
    request.setAttribute("date1",limitData.getDate1());
    request.setAttribute("date2",limitData.getDate2());
    request.setAttribute("sid",limitData.getServices());
    request.setAttribute("kr",limitData.getTimeCondition());
    request.setAttribute("comment",limitData.getComment());
    Utils.checkStatus(this,getDocument(request));
  }
  return true;
 }

}

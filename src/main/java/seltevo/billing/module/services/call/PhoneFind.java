/*
 * Phone lookup tab. The user enters a number, a sort column, a sort direction and a date range,
 * and setQuery sends a FindPhone request built from those widgets. The reply's table node fills
 * the grid, the pager and the total label. The find button and Enter in the phone field reset the
 * pager to page 1 before querying. Pager navigation events re-query at whatever page the pager now
 * shows. Double-clicking a row opens a contract editor tab for that row. setQuery reads every
 * widget directly, so it relies on jbInit having filled the sort list and selected a direction.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_11;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The fields are the widgets of the tab; the pager, sort list, direction buttons and date panel
 * double as the query state that setQuery reads on each request.
 */
public class PhoneFind extends ServiceConfigTabbedPanel
{
  GridBagLayout searchLayout = new GridBagLayout();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout phoneLayout = new GridBagLayout();
  GridBagLayout tableLayout = new GridBagLayout();
  GridBagLayout sortLayout = new GridBagLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  BGTable tablePhone = new BGTable();
  JPanel searchPanel = new JPanel();
  JPanel tablePanel = new JPanel();
  JPanel phonePanel = new JPanel();
  JPanel sortPanel = new JPanel();
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  BGTitleBorder sortTitle;
  JTextField phone = new JTextField();
  BGButton bGFind = new BGButton();
  /**
   * Pager. Its current value is sent as the page, and its current and max values are overwritten
   * from each reply.
   */
  BGControlPanel_11 bGControlPanel_111 = new BGControlPanel_11();
  /**
   * Date range panel; its two date strings become date1 and date2 of the request.
   */
  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  JToggleButton upButton = new JToggleButton();
  JToggleButton downButton = new JToggleButton();
  /**
   * Groups the up and down buttons so exactly one direction is selected; the selected button's
   * action command is sent as view.
   */
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JLabel totalLabel = new JLabel();
  /**
   * The selected index, not the item key, is sent as sort; index 0 is the placeholder entry.
   */
  JComboBox sort = new JComboBox();

  /**
   * A failure in jbInit is only printed, so construction continues with a partly built panel.
   * Icons are set after layout, and the table header is configured from the inherited resource
   * name.
   */
  public PhoneFind()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    Icon icon = new ImageIcon(PhoneFind.class.getResource("/img/item_up.gif"));
    upButton.setIcon(icon);
    icon = new ImageIcon(PhoneFind.class.getResource("/img/item_down.gif"));
    downButton.setIcon(icon);
    tablePhone.setHeader(rb_name, "phone");

  }

  /**
   * Builds the layout. The outer panel stacks the search panel (row 0, no vertical weight) over
   * the table panel (row 1, takes all extra height). The search panel holds the phone field, sort
   * controls, date panel and find button in columns 0 to 3, and only the phone column grows
   * horizontally. The table panel puts the total label and pager on row 0 and the scroll pane on
   * row 1, spanning three columns.
   */
  private void jbInit() throws Exception
  {
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2)," Параметры поиска ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2)," Результаты поиска ");
    sortTitle = new BGTitleBorder();
    sortTitle.setTitle(" Сортировка по");
    setLayout(gridBagLayout1);
    searchPanel.setLayout(searchLayout);
    phonePanel.setLayout(phoneLayout);
    tablePanel.setLayout(tableLayout);
    phonePanel.setBorder(bGTitleBorder1);
    sortPanel.setLayout(sortLayout);
    sortPanel.setBorder(sortTitle);
    bGTitleBorder1.setTitle(" Номер телефона ");
    searchPanel.setBorder(titledBorder2);
    bGFind.setText(" Искать ");
    bGFind.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        bGFind_actionPerformed(e);
      }
    });
    tablePhone.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        tablePhone_mouseClicked(e);
      }
    });
    phone.setMinimumSize(new Dimension(100, 24));
    phone.setPreferredSize(new Dimension(100, 24));
    phone.setHorizontalAlignment(SwingConstants.CENTER);
    totalLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    add(searchPanel,      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(tablePanel,      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    searchPanel.add(bGFind,       new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    searchPanel.add(phonePanel,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    searchPanel.add(sortPanel,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    sortPanel.add(sort,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    sortPanel.add(upButton,        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    sortPanel.add(downButton,      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    searchPanel.add(bGControlPanel_07,       new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    phonePanel.add(phone,      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    tablePanel.add(jScrollPane2,       new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    tablePanel.add(totalLabel,       new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 30), 0, 0));
    tablePanel.add(bGControlPanel_111,       new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // Enter in the phone field runs the same path as the find button.
    phone.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        phone_keyPressed(e);
      }
    });

    upButton.setActionCommand("1");
    // Preselecting the up button guarantees buttonGroup1.getSelection() is non-null when setQuery
    // first reads it.
    upButton.setSelected(true);
    downButton.setActionCommand("2");
    buttonGroup1.add(upButton);
    buttonGroup1.add(downButton);
    // Item keys are not used by setQuery; only the position matters, for example "телефону" at
    // index 2 sends sort=2.
    sort.addItem(new ComboBoxItem("0", " -----------"));
    sort.addItem(new ComboBoxItem("1", " номеру договора"));
    sort.addItem(new ComboBoxItem("2", " телефону "));
    sort.addItem(new ComboBoxItem("3", " периоду "));
    jScrollPane2.getViewport().add(tablePhone, null);
    // Starts the pager at page 1 of 1 before any search has run.
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    bGControlPanel_111.addPropertyChangeListener( new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        bGControlPanel_111_propertyChange(e);
      }
    });
  }

  /**
   * Sends one FindPhone request and, only when Utils.checkStatus accepts the reply, applies it.
   * The table node feeds the grid, then currentPage and maxPage reset the pager with 1 as the
   * default, and allRecord fills the total with 0 as the default. On a rejected reply the grid,
   * pager and label keep their previous contents.
   */
  void setQuery()
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction("FindPhone");
    request.setAttribute("page",String.valueOf(bGControlPanel_111.getCurrentValue()));
    request.setAttribute("phone",phone.getText());
    request.setAttribute("sort",sort.getSelectedIndex());
    request.setAttribute("view",buttonGroup1.getSelection().getActionCommand());
    request.setAttribute("date1",bGControlPanel_07.getDateString1());
    request.setAttribute("date2",bGControlPanel_07.getDateString2());
    Document doc = getDocument(request);
    if(Utils.checkStatus(this,doc))
    {
      Node node = Utils.getNode(doc, "table");
      tablePhone.updateData(node);
      bGControlPanel_111.setCurrentValue(Utils.parseIntString(Utils.getAttributeValue(node,"currentPage",null), 1));
      bGControlPanel_111.setMaxValue(Utils.parseIntString(Utils.getAttributeValue(node,"maxPage",null), 1));
      totalLabel.setText("Всего: "+Utils.parseIntString(Utils.getAttributeValue(node,"allRecord",null), 0));
    }
  }

  void sort_itemStateChanged(ItemEvent e)
  {
    if(e.getStateChange() == ItemEvent.SELECTED)
      setQuery();
  }

  /**
   * Resets the pager to 1 of 1 first, so a new search never asks for a page left over from the
   * previous result. For example, after viewing page 5 a fresh search still requests page 1.
   */
  void bGFind_actionPerformed(ActionEvent e)
  {
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    setQuery();
  }

  void button_actionPerformed(ActionEvent e)
  {
    setQuery();
  }

  /**
   * Passes null as the event, which works only because bGFind_actionPerformed ignores its
   * argument.
   */
  void phone_keyPressed(KeyEvent e)
  {
    if(e.getKeyCode() == KeyEvent.VK_ENTER)
      bGFind_actionPerformed(null);
  }

  /**
   * Acts only on a left-button double click. The id comes from the selected row's id and the title
   * from column 1. The id defaults to -1 when it cannot be parsed, so the editor tab opens only
   * for a positive id with a non-null title.
   */
  void tablePhone_mouseClicked(MouseEvent e)
  {
    if((e.getModifiers()&MouseEvent.BUTTON1_MASK)==0) return;
    if(e.getClickCount() != 2) return;
    int cid = Utils.parseIntString(Utils.getRowID(this, tablePhone, "Выберите строку"), -1);
    String title = Utils.getRowID(this, tablePhone, "Выберите строку", 1);
    if(cid>0 && title!=null)
      ((ShellFrame)parentFrame).addTab(
              new ContractEditor(parentFrame, setup, cid, title));
  }

  /**
   * Re-queries only for the four navigation property names listed. Other property changes fired by
   * the pager, such as those from setCurrentValue and setMaxValue, are filtered out so applying a
   * reply does not trigger another request.
   */
  void bGControlPanel_111_propertyChange(PropertyChangeEvent e)
  {
    String name = e.getPropertyName();
    if(name != null && "toFirst toPrev toNext toLast".indexOf(name)>-1)
      setQuery();
  }
}

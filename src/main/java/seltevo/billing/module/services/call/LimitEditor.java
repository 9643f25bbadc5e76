/*
 * Swing editor panel for one limit record (LimitData) of four types: access phone, access time,
 * usage in service units and usage in money. init copies a record into the controls, and
 * updateLimitData writes the controls back into the same object, so init must run before
 * updateLimitData or getLimitData. The type combo box picks which of four parameter cards is
 * shown. The time-condition tab swaps between a list card and a ConditionEditor card. The
 * toolbar's actionPerformed and the list card's componentShown handler pass work between them
 * through the isNew flag.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.DialogToolBar;
import seltevo.billing.module.common.FloatTextField;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.SetupData;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.tariff.Condition;
import seltevo.billing.module.tariff.ConditionEditor;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LimitEditor extends BGPanel implements ActionListener
{
  /**
   * Set by the "newItem" and "copyItem" actions and read, then cleared, by the list card's
   * componentShown handler. True means the editor holds a condition that is not yet in the list
   * and should be appended when the list reappears.
   */
  private boolean isNew = false;
  /**
   * Record bound by init; updateLimitData writes into this same object and getLimitData returns
   * it, so it stays null until init has run.
   */
  private LimitData limitData = null;

  BGControlPanel_08 bGControlPanel_08 = new BGControlPanel_08();
  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  ConditionEditor conditionEditor = new ConditionEditor();

  DialogToolBar dialogToolBar = new DialogToolBar();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  GridBagLayout gridBagLayout6 = new GridBagLayout();
  GridBagLayout gridBagLayout7 = new GridBagLayout();
  GridBagLayout gridBagLayout8 = new GridBagLayout();
  GridBagLayout gridBagLayout9 = new GridBagLayout();
  GridBagLayout gridBagLayout10 = new GridBagLayout();
  GridBagLayout gridBagLayout11 = new GridBagLayout();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  BGTitleBorder bGTitleBorder2 = new BGTitleBorder();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  /**
   * Type 3 quantity, stored as typed text; amount_money is the type 4 sum in display units, which
   * init divides by 100 and updateLimitData multiplies by 100.
   */
  IntTextField amount_time = new IntTextField();
  FloatTextField amount_money = new FloatTextField();
  /**
   * cardLayout1 switches jPanel1 between the parameter cards named "1" to "4"; cardLayout2
   * switches jPanel5 between the "list" and "editor" cards of the time-condition tab.
   */
  CardLayout cardLayout1 = new CardLayout();
  CardLayout cardLayout2 = new CardLayout();
  JTextField phone = new JTextField();
  JTextArea comment = new JTextArea();
  JList conditionList = new JList();
  /**
   * Selected index i stands for limit type i + 1 in init, updateLimitData and the card switch; the
   * ComboBoxItem keys are not read for this.
   */
  JComboBox jComboBox1 = new JComboBox();
  JComboBox for_time1 = new JComboBox();
  JComboBox for_time2 = new JComboBox();
  JComboBox allow1 = new JComboBox();
  JComboBox allow2 = new JComboBox();
  JComboBox enter = new JComboBox();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel7 = new JPanel();
  JPanel jPanel9 = new JPanel();
  JPanel jPanel10 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  TitledBorder titledBorder5;
  TitledBorder titledBorder6;
  TitledBorder titledBorder7;
  TitledBorder titledBorder8;
  Border border1;

  /**
   * If jbInit throws, only the stack trace is printed and the constructor still fills the combo
   * boxes and installs the listeners.
   */
  public LimitEditor()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // Item order matters: index 0 to 3 maps to stored type 1 to 4 and to card names "1" to "4".
    jComboBox1.addItem(new ComboBoxItem("1", "По телефонам доступа"));
    jComboBox1.addItem(new ComboBoxItem("2", "По времени доступа"));
    jComboBox1.addItem(new ComboBoxItem("3", "По наработке (ед. услуг)"));
    jComboBox1.addItem(new ComboBoxItem("4", "По наработке (деньги)"));

    // Later code casts this model back to DefaultListModel (delete, componentShown), so any model
    // put on conditionList must stay a DefaultListModel.
    DefaultListModel model = new DefaultListModel();
    conditionList.setModel(model);

    // The toolbar reports its buttons to actionPerformed, so each command string added here must
    // match a branch there.
    dialogToolBar.setDefaultButtons(this);
    Vector toolBarConfig = new Vector(5, 5);
    toolBarConfig.addElement("newItem"); // действие добавления нового
    toolBarConfig.addElement("copyItem"); // действие копирования
    toolBarConfig.addElement("editItem"); // действие редактирования
    toolBarConfig.addElement("deleteItem"); // действие удаления
    dialogToolBar.setToolBar(toolBarConfig);

    // For these combo boxes the persisted parameter is the selected index, so the item order is
    // the stored encoding: for example, for_time index 0 means per month and 1 means per day, and
    // reordering items would change the meaning of saved records.
    for_time1.addItem(new ComboBoxItem("0", "за месяц"));
    for_time1.addItem(new ComboBoxItem("1", "за день"));

    for_time2.addItem(new ComboBoxItem("0", "за месяц"));
    for_time2.addItem(new ComboBoxItem("1", "за день"));

    enter.addItem(new ComboBoxItem("0", "вход"));
    enter.addItem(new ComboBoxItem("1", "работа"));

    allow1.addItem(new ComboBoxItem("0", "разрешить"));
    allow1.addItem(new ComboBoxItem("1", "запретить"));

    allow2.addItem(new ComboBoxItem("0", "разрешить"));
    allow2.addItem(new ComboBoxItem("1", "запретить"));

    // componentShown fires when cardLayout2 makes the list card visible again, for example through
    // setDocument or when the editor card is left.
    jPanel7.addComponentListener(new ComponentAdapter()
                                 {
                                   public void componentShown(ComponentEvent e)
                                   {
                                     // при появлении этой панели на экране
                                     // добавить новое условие, если сделан переход от
                                     // editorPanel на listPanel после нажатия на кнопку
                                     // "новое" ("добавить") в dialogTooBar, а редактор
                                     // условий был заполнен (т.е. условие введено)
                                     if(isNew)
                                     {
                                       // The editor's current result is appended only when it is
                                       // not empty, so leaving a new condition blank adds nothing.
                                       Condition condition = conditionEditor.getData();
                                       if(!condition.isEmpty())
                                       {
                                         // fl is raised only for the duration of the addElement
                                         // call, the same bracketing setDocument uses around
                                         // setModel.
                                         fl = true;
                                         DefaultListModel model = (DefaultListModel)conditionList.getModel();
                                         model.addElement(condition);
                                         fl = false;
                                       }
                                     }
                                     // Cleared in every case so that a later showing of the list,
                                     // such as after an edit, does not append the editor's
                                     // condition a second time.
                                     isNew = false;
                                   }
                                 }
    );
  }

  private void jbInit() throws Exception
  {
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Стоимость ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Наименование услуги ");
    border1 = BorderFactory.createEmptyBorder(3, 0, 3, 5);
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Объем ");
    titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Ограничение ");
    titledBorder5 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Ограничение ");
    titledBorder6 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Ограничение ");
    titledBorder7 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Действие ");
    titledBorder8 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Действие ");
    // Outer grid: column 0 holds type (row 0), bGControlPanel_07 (row 1) and services (row 2);
    // column 1 holds the parameter cards (row 0) and the tabbed pane spanning rows 1 and 2.
    this.setLayout(gridBagLayout1);
    jPanel4.setLayout(gridBagLayout3);
    jPanel4.setBorder(titledBorder4);
    jPanel5.setLayout(cardLayout2);
    jLabel2.setText("ед. услуги");
    jLabel3.setText("действие");
    jLabel4.setText("сумма");
    jLabel5.setText("телефон");
    jLabel6.setText(" за ");
    amount_time.setHorizontalAlignment(SwingConstants.CENTER);
    amount_time.setText("0");
    amount_money.setText("0");
    amount_money.setHorizontalAlignment(SwingConstants.CENTER);
    dialogToolBar.setBorder(border1);
    dialogToolBar.setFloatable(false);
    jPanel7.setLayout(gridBagLayout5);
    jPanel3.setLayout(gridBagLayout4);
    jPanel3.setBorder(titledBorder6);
    jPanel9.setLayout(gridBagLayout9);
    jPanel9.setBorder(titledBorder5);
    jPanel10.setLayout(gridBagLayout10);
    jPanel10.setBorder(titledBorder5);
    jLabel1.setText(" за ");
    jPanel1.setLayout(cardLayout1);
    jPanel6.setLayout(gridBagLayout2);
    bGTitleBorder1.setTitle(" Услуги ");
    phone.setMinimumSize(new Dimension(77, 24));
    phone.setPreferredSize(new Dimension(77, 24));
    phone.setColumns(7);
    phone.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel5.setBorder(null);
    jPanel6.setBorder(null);
    bGControlPanel_08.setBorder(null);
    bGControlPanel_08.setTitledBorder1(bGTitleBorder1);
    jPanel2.setLayout(gridBagLayout11);
    bGTitleBorder2.setTitle(" Тип ");
    jPanel2.setBorder(bGTitleBorder2);
    // The listener is attached before the constructor adds the items, so selecting the first added
    // item already drives the card switch.
    jComboBox1.addItemListener(new ItemListener()
                               {
                                 public void itemStateChanged(ItemEvent e)
                                 {
                                   jComboBox1_itemStateChanged(e);
                                 }
                               }
    );
    // Card names "1" to "4" must equal String.valueOf(index + 1) built in
    // jComboBox1_itemStateChanged; "1" is the first card added and so the one shown at first.
    jPanel1.add(jPanel3, "1");
    this.add(bGControlPanel_07, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jPanel4, "2");
    // Row of the type 2 card: allow2 in column 0, label in column 1, enter in column 2; the two
    // 0.5 weights split spare width between the combo boxes.
    jPanel4.add(enter, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    jPanel4.add(jLabel3, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 5), 0, 0));
    jPanel4.add(allow2, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
    jPanel1.add(jPanel9, "3");
    jPanel1.add(jPanel10, "4");
    jPanel3.add(allow1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
    jPanel3.add(jLabel5, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 5, 5), 0, 0));
    jPanel3.add(phone, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    jPanel10.add(amount_money, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    jPanel10.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel10.add(for_time2, new GridBagConstraints(4, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    jPanel10.add(jLabel6, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    this.add(jPanel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(jComboBox1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    this.add(bGControlPanel_08, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // Only the tabbed pane has weight 1.0 in both directions, so it takes all extra space when the
    // panel grows.
    this.add(jTabbedPane1, new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jTabbedPane1.add(jPanel5, " Временные критерии ");
    jTabbedPane1.add(jPanel6, " Комментарий ");
    this.add(jPanel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel9.add(amount_time, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    jPanel9.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel9.add(for_time1, new GridBagConstraints(4, 0, 1, 1, 0.5, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    jPanel9.add(jLabel1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel6.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(comment, null);
    // These card names are the strings passed to cardLayout2.show in actionPerformed and
    // setDocument.
    jPanel5.add(jPanel7, "list");
    jPanel5.add(conditionEditor, "editor");
    jPanel7.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
    jPanel7.add(jScrollPane2, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(conditionList, null);
  }

  /**
   * Every parameter control is first reset to its default, so cards for types other than the
   * stored one show defaults. A new record keeps the type selectable; an existing one locks it,
   * since its params are stored in the layout of that type.
   */
  public void init(SetupData setup, LimitData limitData, Element services)
  {
    this.setup = setup;
    this.limitData = limitData;

    // список доступных услуг
    Utils.buildList(bGControlPanel_08.getList(), services);

    jTabbedPane1.setSelectedIndex(0);

    phone.setText("");
    amount_money.setText("0");
    amount_time.setText("0");
    allow1.setSelectedIndex(0);
    allow2.setSelectedIndex(0);
    for_time1.setSelectedIndex(0);
    for_time2.setSelectedIndex(0);
    enter.setSelectedIndex(0);

    // добавляем новый лимит, limitData.isNew()==true
    if(limitData.isNew())
    {
      jComboBox1.setSelectedIndex(0);
      jComboBox1.setEnabled(true);
      bGControlPanel_07.setDateString1(limitData.getDate1());
      bGControlPanel_07.setDateString2(limitData.getDate2());
      comment.setText("");
      ((DefaultListModel)conditionList.getModel()).removeAllElements();

      // убрать выбор всех услуг в списке доступных услуг
      ListModel listModel = bGControlPanel_08.getList().getModel();
      for(int i = 0; i < listModel.getSize(); i++)
      {
        ListItem item = (ListItem)listModel.getElementAt(i);
        item.setSelected(false);
      }
    }
    // редактируем лимит, limitData.isNew()==false
    else
    {
      // Expects getType() in 1 to 4, mapping to combo index 0 to 3.
      jComboBox1.setSelectedIndex(limitData.getType() - 1);
      jComboBox1.setEnabled(false);
      bGControlPanel_07.setDateString1(limitData.getDate1());
      bGControlPanel_07.setDateString2(limitData.getDate2());
      comment.setText(limitData.getComment());

      // если это тип лимита "по телефонам доступа"
      if(limitData.getType() == 1)
      {
        // param1 holds the allow1 index and param2 the phone text, the same layout updateLimitData
        // writes for type 1.
        int index = Utils.parseIntString(limitData.getParam1(), 0);
        allow1.setSelectedIndex(index);
        phone.setText(limitData.getParam2());
      }
      // если это тип лимита "по времени доступа"
      else if(limitData.getType() == 2)
      {
        int index = Utils.parseIntString(limitData.getParam1(), 0);
        allow2.setSelectedIndex(index);
        enter.setSelectedIndex(Utils.parseIntString(limitData.getParam2(), 0));
      }
      // если это тип лимита "по наработке (ед. услуг)"
      else if(limitData.getType() == 3)
      {
        amount_time.setText(limitData.getParam1());
        int index = Utils.parseIntString(limitData.getParam2(), 0);
        for_time1.setSelectedIndex(index);
      }
      // если это тип лимита "по наработке (деньги)"
      else if(limitData.getType() == 4)
      {
        // Money is stored in hundredths: param1 "1250" becomes 1250 / 100 = 12.5 and is shown as
        // "12.5".
        amount_money.setText(String.valueOf(CommonUtils.parseFloatString(limitData.getParam1(), 0f) / 100f));
        int index = Utils.parseIntString(limitData.getParam2(), 0);
        for_time2.setSelectedIndex(index);
      }

      // список условий
      StringTokenizer conditions = new StringTokenizer(limitData.getTimeCondition(), "-");
      DefaultListModel model = new DefaultListModel();
      while(conditions.hasMoreElements())
      {
        StringTokenizer fields = new StringTokenizer(conditions.nextToken(), "_");
        // Each group must hold four integers: fewer make nextToken throw NoSuchElementException, a
        // non-number makes parseInt throw NumberFormatException, and extra fields are ignored.
        int[] values = new int[4];
        values[0] = Integer.parseInt(fields.nextToken());
        values[1] = Integer.parseInt(fields.nextToken());
        values[2] = Integer.parseInt(fields.nextToken());
        values[3] = Integer.parseInt(fields.nextToken());
        model.addElement(new Condition(values));
      }
      // A fresh model replaces the old one, so conditions left from an earlier record are dropped.
      conditionList.setModel(model);

      // убрать все выборы услуг в списке доступных услуг
      ListModel listModel = bGControlPanel_08.getList().getModel();
      for(int i = 0; i < listModel.getSize(); i++)
      {
        ListItem item = (ListItem)listModel.getElementAt(i);
        item.setSelected(false);
      }
      // Ids are comma-separated and trimmed: "3, 7" selects the items whose "id" attribute is "3"
      // or "7".
      StringTokenizer st = new StringTokenizer(limitData.getServices(), ",");
      while(st.hasMoreTokens())
      {
        String sid = st.nextToken().trim();
        for(int i = 0; i < listModel.getSize(); i++)
        {
          ListItem item = (ListItem)listModel.getElementAt(i);
          String id = (String)item.getAttribute("id");
          // The match is exact string equality; items without an id are never selected, and every
          // item sharing a matching id is selected.
          if(id != null && sid.equals(id))
            item.setSelected(true);
        }
      }
    }
  }

  public LimitData getLimitData()
  {
    return limitData;
  }

  // очистить список условий и показать его
  public void setDocument(Document doc)
  {
    DefaultListModel model = new DefaultListModel();
    fl = true;
    conditionList.setModel(model);
    fl = false;
    cardLayout2.show(jPanel5, "list");
  }

  /**
   * new and copy set isNew and open the editor, so componentShown appends the result later. edit
   * opens the editor on the selected element without setting isNew. delete removes the selected
   * element after confirmation.
   */
  public void actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    if("newItem".equals(actionCommand))
    {
      isNew = true;

      Condition condition = new Condition();
      conditionEditor.setData(condition);
      cardLayout2.show(jPanel5, "editor");
    }
    else if("copyItem".equals(actionCommand))
    {
      if(conditionList.isSelectionEmpty())
      {

        JOptionPane.showMessageDialog(
            this,
            "Выберите условие для копирования!",
            "Сообщение",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      isNew = true; // копируемый объект не является уже существующим, поэтому создаем новый

      // The editor gets a clone, so editing the copy works on a separate Condition that
      // componentShown appends as a new element.
      Condition condition = (Condition)conditionList.getSelectedValue();
      conditionEditor.setData((Condition)condition.clone());
      cardLayout2.show(jPanel5, "editor");
    }
    else if("editItem".equals(actionCommand))
    {
      if(conditionList.isSelectionEmpty())
      {
        JOptionPane.showMessageDialog(
            this,
            "Выберите условие для редактирования!",
            "Сообщение",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The editor is given the selected element itself, and isNew stays false, so returning to
      // the list appends nothing.
      Condition condition = (Condition)conditionList.getSelectedValue();
      conditionEditor.setData(condition);
      cardLayout2.show(jPanel5, "editor");
    }
    else if("deleteItem".equals(actionCommand))
    {
      if(conditionList.isSelectionEmpty())
      {

        JOptionPane.showMessageDialog(
            this,
            "Выберите условие для удаления!",
            "Сообщение",
            JOptionPane.ERROR_MESSAGE);
        return;
      }

      if(!Utils.confirmDelete(this, "выбранное условие"))
        return;

      DefaultListModel model = (DefaultListModel)conditionList.getModel();
      // getSelectedIndex gives the lowest selected index, so one element is removed per action.
      model.removeElementAt(conditionList.getSelectedIndex());
    }
  }

  /**
   * The type and the params for the selected type are written; params of other types are not
   * touched by this method beyond param1 and param2 being overwritten.
   */
  public void updateLimitData()
  {
    limitData.setType(jComboBox1.getSelectedIndex() + 1);
    limitData.setDate1(bGControlPanel_07.getDateString1());
    limitData.setDate2(bGControlPanel_07.getDateString2());
    limitData.setServices(bGControlPanel_08.getListValues());
    limitData.setComment(comment.getText().trim());
    if(limitData.getType() == 1)
    {
      limitData.setParam1(String.valueOf(allow1.getSelectedIndex()));
      limitData.setParam2(phone.getText());
    }
    else if(limitData.getType() == 2)
    {
      limitData.setParam1(String.valueOf(allow2.getSelectedIndex()));
      limitData.setParam2(String.valueOf(enter.getSelectedIndex()));
    }
    else if(limitData.getType() == 3)
    {
      limitData.setParam1(amount_time.getText());
      limitData.setParam2(String.valueOf(for_time1.getSelectedIndex()));
    }
    else if(limitData.getType() == 4)
    {
      // Inverse of init's division: 12.5 typed becomes 12.5 * 100 = 1250.0, stored as "1250.0".
      limitData.setParam1(String.valueOf(CommonUtils.parseFloatString(amount_money.getText(), 0f) * 100f));
      limitData.setParam2(String.valueOf(for_time2.getSelectedIndex()));
    }

    // условия
    ListModel model = conditionList.getModel();
    StringBuffer tc = new StringBuffer();
    for(int i = 0; i < model.getSize(); i++)
    {
      Condition condition = (Condition)model.getElementAt(i);
      int[] values = condition.getValues();
      StringBuffer buf = new StringBuffer();
      for(int j = 0; j < values.length; j++)
      {
        buf.append(values[j]);
        if(j < values.length - 1)
          buf.append('_');
      }
      // '-' goes only between conditions, never before the first or after the last.
      if(tc.length() > 0)
        tc.append('-');
      tc.append(buf);
    }
    limitData.setTimeCondition(tc.toString());
  }

  void jComboBox1_itemStateChanged(ItemEvent e)
  {
    // JComboBox also fires DESELECTED for the old item, so only SELECTED events switch the card.
    if(e.getStateChange() == ItemEvent.SELECTED)
    {
      int type = jComboBox1.getSelectedIndex() + 1;
      // Index 2 gives type 3 and shows card "3", the jPanel9 row with amount_time and for_time1.
      cardLayout1.show(jPanel1, String.valueOf(type));
    }
  }
}

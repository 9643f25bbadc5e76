/*
 * Shows the NAS entries of the "call" module in a table and edits one at a time: its title,
 * address, secret, two dates, comment, vendor, port links and its stored configs. setData fetches
 * "NASList" into bGTable0 and refills the vendor combo box. A double click or editItem runs
 * editRow, which loads "NasInfo" into the hidden editor panel jPanel2 and the configs into
 * bGTable1. The config area is a CardLayout with a "table" card and an "editor" card, and
 * newConfig and config_id record which config the editor holds. The radio marked in bGTable1 is
 * sent as "config" when the NAS is saved through bGControlPanel_02.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.ConfigEditorPane;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGRadio;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fields id, mid, module, rb_name and parentFrame, and the methods getDocument and openHelp,
 * are not declared here and come from the superclass chain. Every request goes to the "call"
 * module with mid as module id.
 */
public class CallServiceConfigNAS extends ServiceConfigTabbedPanel
{

  /**
   * True from "Создать" until the next open or save. In saveConfigButton it decides whether the
   * returned row is inserted as a new row or replaces the selected one, and a new row always gets
   * an unselected radio.
   */
  private boolean newConfig = false;
  /**
   * Id of the config in the editor card. It is null for a new config, so the save request then
   * carries no config_id. Open and delete set it from the selected row of bGTable1, and a save
   * takes it from the server reply.
   */
  private String config_id = null;

  /**
   * Holds the two date strings that are read and written as attributes date1 and date2.
   */
  BGControlPanel_07 bGControlPanel_07 = new BGControlPanel_07();
  /**
   * Its action commands "ok", "reset", "cancel" and "help" are dispatched in
   * bGControlPanel_02_actionPerformed.
   */
  BGControlPanel_02 bGControlPanel_02 = new BGControlPanel_02();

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

  GridBagLayout gridBagLayout12 = new GridBagLayout();
  JPasswordField secret = new JPasswordField();

  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JScrollPane jScrollPane3 = new JScrollPane();
  JScrollPane jScrollPane4 = new JScrollPane();

  /**
   * Switches jPanel9 between the "table" card (bGTable1) and the "editor" card (configTitle and
   * configData).
   */
  CardLayout cardLayout1 = new CardLayout();
  BGButton saveConfigButton = new BGButton();
  BGButton newConfigButton = new BGButton();
  JTextField ipaddr = new JTextField();
  BGButton openConfigButton = new BGButton();
  BGButton setConfigButton = new BGButton();
  BGButton deleteConfigButton = new BGButton();
  BGButton cancelConfigButton = new BGButton();
  JTextField title = new JTextField();
  JTextArea comment = new JTextArea();
  /**
   * bGTable0 lists the NAS entries. In bGTable1, column 0 holds the config id and column 1 a
   * BGRadio; saveConfigButton builds rows in the order id, radio, dt, title, user.
   */
  BGTable bGTable0 = new BGTable();
  BGTable bGTable1 = new BGTable();
  ConfigEditorPane configData = new ConfigEditorPane();
  /**
   * Whole NAS editor: the fields, the config area, bGControlPanel_02 and portLinks. It stays
   * hidden until editRow or newItem shows it.
   */
  JPanel jPanel2 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel8 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel7 = new JPanel();
  JPanel jPanel9 = new JPanel();
  JPanel jPanel10 = new JPanel();
  JPanel jPanel11 = new JPanel();
  JPanel jPanel12 = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;
  TitledBorder titledBorder5;
  TitledBorder titledBorder6;
  JLabel jLabel1 = new JLabel();
  JTextField configTitle = new JTextField();
  JPanel jPanel13 = new JPanel();
  JComboBox vendorList = new JComboBox();
  GridBagLayout gridBagLayout13 = new GridBagLayout();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  ServicePortLinkEditor portLinks = new ServicePortLinkEditor();

  /**
   * If jbInit throws, the stack trace is printed and the panel is left partly built. rb_name must
   * be set before the two setHeader calls, because it is passed to them.
   */
  public CallServiceConfigNAS()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    rb_name = "seltevo.billing.module.services.call.setup";

    bGTable0.setHeader(rb_name, "naslist");
    bGTable1.setHeader(rb_name, "nasconfig");

    jPanel2.setVisible(false);
  }

  /**
   * Nests the panels: jScrollPane1 with bGTable0 fills the top row and takes all vertical weight,
   * and jPanel2 sits below it. Inside jPanel2, jPanel1 (fields on the left, configs on the right)
   * is above bGControlPanel_02, and portLinks spans both rows in a second column.
   */
  private void jbInit() throws Exception
  {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Идентификатор ");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Адрес ( X.X.X.X ) ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Редактор NAS ");
    titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Комментарий ");
    titledBorder5 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Конфигурация ");
    titledBorder6 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Секрет ");
    setLayout(gridBagLayout1);
    jPanel2.setLayout(gridBagLayout2);
    jPanel1.setLayout(gridBagLayout3);
    jPanel1.setVisible(true);
    jPanel1.setBorder(titledBorder3);
    jScrollPane1.setBorder(null);
    bGControlPanel_02.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        bGControlPanel_02_actionPerformed(e);
      }
    });
    bGTable0.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        bGTable0_mouseClicked(e);
      }
    });
    jPanel10.setBorder(titledBorder6);
    jPanel10.setLayout(gridBagLayout11);
    jPanel8.setLayout(gridBagLayout10);
    title.setMinimumSize(new Dimension(4, 24));
    title.setPreferredSize(new Dimension(275, 24));
    title.setRequestFocusEnabled(true);
    title.setColumns(25);
    title.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel4.setLayout(gridBagLayout5);
    jPanel4.setBorder(titledBorder2);
    jPanel5.setLayout(gridBagLayout6);
    jPanel5.setBorder(titledBorder4);
    comment.setPreferredSize(new Dimension(220, 51));
    comment.setColumns(20);
    comment.setRows(2);
    jScrollPane2.setMinimumSize(new Dimension(223, 51));
    jPanel3.setLayout(gridBagLayout4);
    jPanel3.setBorder(titledBorder1);
    secret.setMinimumSize(new Dimension(110, 24));
    secret.setPreferredSize(new Dimension(110, 24));
    secret.setColumns(10);
    secret.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel6.setLayout(gridBagLayout7);
    configData.setText("");
    ipaddr.setMinimumSize(new Dimension(114, 24));
    ipaddr.setPreferredSize(new Dimension(4, 24));
    ipaddr.setColumns(10);
    ipaddr.setHorizontalAlignment(SwingConstants.CENTER);
    jPanel2.setVerifyInputWhenFocusTarget(true);
    jPanel7.setLayout(gridBagLayout8);
    openConfigButton.setMargin(new Insets(2, 4, 2, 4));
    openConfigButton.setText("Открыть");
    openConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        openConfigButton_actionPerformed(e);
      }
    });
    setConfigButton.setMargin(new Insets(2, 4, 2, 4));
    setConfigButton.setText("Установить");
    setConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setConfigButton_actionPerformed(e);
      }
    });
    deleteConfigButton.setMargin(new Insets(2, 4, 2, 4));
    deleteConfigButton.setText("Удалить");
    deleteConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteConfigButton_actionPerformed(e);
      }
    });
    // Save and cancel start disabled because the config area first shows the "table" card, where
    // there is nothing to save.
    cancelConfigButton.setEnabled(false);
    cancelConfigButton.setMargin(new Insets(2, 4, 2, 4));
    cancelConfigButton.setText("Отменить");
    cancelConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelConfigButton_actionPerformed(e);
      }
    });
    jPanel9.setLayout(cardLayout1);
    jPanel12.setLayout(gridBagLayout9);
    jPanel7.setBorder(titledBorder5);
    titledBorder5.setTitleColor(Color.black);
    saveConfigButton.setEnabled(false);
    saveConfigButton.setMargin(new Insets(2, 4, 2, 4));
    saveConfigButton.setText("Сохранить");
    saveConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveConfigButton_actionPerformed(e);
      }
    });
    newConfigButton.setMargin(new Insets(2, 4, 2, 4));
    newConfigButton.setText("Создать");
    newConfigButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newConfigButton_actionPerformed(e);
      }
    });
    jPanel11.setLocale(java.util.Locale.getDefault());
    jPanel11.setLayout(gridBagLayout12);
    jLabel1.setText("Наименование: ");
    configTitle.setMinimumSize(new Dimension(4, 24));
    configTitle.setPreferredSize(new Dimension(67, 24));
    configTitle.setText("");
    jPanel13.setLayout(gridBagLayout13);
    bGTitleBorder1.setTitle(" Вендор ");
    jPanel13.setBorder(bGTitleBorder1);
    add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel2.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jPanel8, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(jPanel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel4.add(ipaddr, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel8.add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(title, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    jPanel8.add(bGControlPanel_07, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(jPanel5, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel5.add(jScrollPane2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel8.add(jPanel10, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel10.add(secret, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    jPanel8.add(jPanel13, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel13.add(vendorList, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane2.getViewport().add(comment, null);
    jPanel6.add(jScrollPane4, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel6.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel6.add(configTitle, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel1.add(jPanel7, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel7.add(jPanel9, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // "table" is the first card added to cardLayout1, so it is the one shown at start.
    jPanel9.add(jPanel12, "table");
    jPanel12.add(jScrollPane3, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane3.getViewport().add(bGTable1, null);
    jPanel9.add(jPanel6, "editor");
    jPanel7.add(jPanel11, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel11.add(newConfigButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
    jPanel11.add(openConfigButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
    jPanel11.add(deleteConfigButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 10), 0, 0));
    jPanel11.add(saveConfigButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
    jPanel11.add(cancelConfigButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
    jPanel11.add(setConfigButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
    jScrollPane4.getViewport().add(configData, null);
    jPanel2.add(bGControlPanel_02, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
    jPanel2.add(portLinks, new GridBagConstraints(1, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(bGTable0, null);
  }

  /**
   * Reloads the NAS list, then rebuilds the vendor list. Called at start and after a successful
   * save, a delete, or "reset".
   */
  public void setData()
  {
    Request request = new Request();
    request.setModule("call");
    request.setModuleID(mid);
    request.setAction("NASList");

    setDocument(getDocument(request));
    buildVendorsList();
  }

  /**
   * If Utils.checkStatus rejects the reply, bGTable0 keeps its old rows.
   */
  public void setDocument(Document doc)
  {
    if(Utils.checkStatus(this, doc))
    {
      bGTable0.updateData(Utils.getNode(doc, "table"));
    }
  }

  /**
   * Loads one NAS into the editor. It reads the selected row id, requests "NasInfo", and fills
   * bGTable1 from the reply's table node and the fields from its nas node. It then selects the
   * matching vendor, starts portLinks on the same id and shows jPanel2. Nothing changes if no row
   * is chosen or the reply is rejected.
   */
  protected void editRow()
  {
    id = Utils.getRowID(this, bGTable0, "Выберите строку для редактирования");
    if(id == null)
      return;

    Request request = new Request();
    request.setModule("call");
    request.setAction("NasInfo");
    request.setAttribute("id", id);
    request.setModuleID(mid);

    Document doc = getDocument(request);
    if(Utils.checkStatus(this, doc))
    {
      bGTable1.updateData(Utils.getNode(doc, "table"));
      // A config opened for the previous NAS is left, so it is not saved under this one.
      cancelConfigButton_actionPerformed(null);

      Node nas = Utils.getNode(doc, "nas");
      title.setText(Utils.getAttributeValue(nas, "title", "без названия"));
      ipaddr.setText(Utils.getAttributeValue(nas, "addr", ""));
      secret.setText(Utils.getAttributeValue(nas, "secret", "***********"));
      bGControlPanel_07.setDateString1(Utils.getAttributeValue(nas, "date1", null));
      bGControlPanel_07.setDateString2(Utils.getAttributeValue(nas, "date2", null));
      comment.setText(Utils.getAttributeValue(nas, "comment", ""));
      // The NAS's active config id marks a radio in column 1. A missing attribute gives null, and
      // 0 is the fallback passed to Utils.parseIntString.
      String config = Utils.getAttributeValue(nas, "config_id", null);
      bGTable1.setRadioValue(1, Utils.parseIntString(config, 0));

      // Compares each item's object with the vendor string through equals, e.g. vendor "3" against
      // items holding "0" and "3" selects index 1. If nothing matches, the previous selection
      // stays, and "0" is used when the attribute is absent.
      String vendor = Utils.getAttributeValue(nas, "vendor", "0");
      int size = vendorList.getItemCount();
      for(int i=0; i < size; i++)
      {
        ComboBoxItem item = (ComboBoxItem)vendorList.getItemAt(i);
        if(item.getObject().equals(vendor))
        {
          vendorList.setSelectedIndex(i);
          break;
        }
      }

      newConfigButton.setEnabled(true);
      // The ports of this NAS are linked to services beside its editor.
      portLinks.init(module, mid, -1);
      portLinks.setID(id);
      portLinks.setData();
      portLinks.setVisible(true);

      // The editor is shown only after every field has been filled.
      jPanel2.setVisible(true);
    }
  }

  /**
   * "reset" only reloads the list and leaves the editor as it is. "ok" sends every field as
   * "UpdateNasInfo", with no id when newItem cleared it. "cancel" hides the editor, and "help"
   * opens help keyed by this class name.
   */
  public void bGControlPanel_02_actionPerformed(ActionEvent e)
  {
    String actionCommand = e.getActionCommand();
    if("reset".equals(actionCommand))
    {
      setData();
    }
    else if("ok".equals(actionCommand))
    {
      Request request = new Request();
      request.setModule("call");
      request.setAction("UpdateNasInfo");
      request.setModuleID(mid);
      if(id != null)
        request.setAttribute("id", id);
      request.setAttribute("title", title.getText());
      request.setAttribute("secret", new String(secret.getPassword()));
      request.setAttribute("addr", ipaddr.getText());
      request.setAttribute("date1", bGControlPanel_07.getDateString1());
      request.setAttribute("date2", bGControlPanel_07.getDateString2());
      request.setAttribute("comment", comment.getText().trim());
      // Reads bGTable1 through column 0, where config ids are kept, and column 1, where the
      // BGRadio cells are, so the radio chosen with "Установить" is what gets sent.
      request.setAttribute("config", bGTable1.getRadioValue(0, 1));

      // "0" is sent when the combo box has no selected item.
      String vendor = "0";
      ComboBoxItem item = (ComboBoxItem)vendorList.getSelectedItem();
      if(item != null)
        vendor = (String)item.getObject();
      request.setAttribute("vendor", vendor);

      if(Utils.checkStatus(this, getDocument(request)))
      {
        jPanel2.setVisible(false);
        setData();
      }
      // Runs whether or not the save succeeded, so a config left open in the editor card is
      // dropped and the table card comes back.
      cancelConfigButton_actionPerformed(null);
    }
    else if("cancel".equals(actionCommand))
    {
      jPanel2.setVisible(false);
      cancelConfigButton_actionPerformed(null);
    }
    else if("help".equals(actionCommand))
    {
      openHelp(CallServiceConfigNAS.class.getName());
    }
  }

  /**
   * Any click without button 1 in its modifiers, such as a right click, is ignored. Only a left
   * double click opens the row.
   */
  void bGTable0_mouseClicked(MouseEvent e)
  {
    if((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
      return;

    if(e.getClickCount() == 2)
    {
      editRow();
    }
  }

  public void editItem()
  {
    editRow();
  }

  /**
   * Clears id so that "ok" sends no id. cancelConfigButton then disables newConfigButton, because
   * id is already null. The vendor selection is not reset. portLinks is hidden, since there is no
   * NAS id to link ports to yet.
   */
  public void newItem()
  {
    id = null;
    title.setText("New NAS");
    secret.setText("");
    comment.setText("");
    ipaddr.setText("");
    bGControlPanel_07.setDateString1(null);
    bGControlPanel_07.setDateString2(null);
    bGTable1.removeRows();
    cancelConfigButton_actionPerformed(null);
    newConfigButton.setEnabled(false);
    portLinks.setVisible(false);
    jPanel2.setVisible(true);
  }

  /**
   * Overwrites id with the selected row. After a yes in the dialog it sends "DeleteNas" and
   * reloads the list only if the reply passes Utils.checkStatus.
   */
  public void deleteItem()
  {
    id = Utils.getRowID(this, bGTable0, "Выберите строку для удаления");
    if(id == null)
      return;

    if(JOptionPane.showConfirmDialog(parentFrame, "Удалить NAS?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      Request request = new Request();
      request.setModule("call");
      request.setAction("DeleteNas");
      request.setAttribute("id", id);
      request.setModuleID(mid);

      if(Utils.checkStatus(parentFrame, getDocument(request)))
      {
        setData();
      }
    }
  }

  /**
   * Opens an empty editor card. Open, delete and set are disabled while editing, so the table
   * cannot change underneath the editor; save or cancel re-enables them.
   */
  void newConfigButton_actionPerformed(ActionEvent e)
  {
    newConfig = true;
    newConfigButton.setEnabled(false);
    openConfigButton.setEnabled(false);
    deleteConfigButton.setEnabled(false);
    saveConfigButton.setEnabled(true);
    cancelConfigButton.setEnabled(true);
    setConfigButton.setEnabled(false);
    config_id = null;
    configTitle.setText("");
    configData.setText("");
    cardLayout1.show(jPanel9, "editor");
  }

  /**
   * Loads the selected config into the editor card. Each child of the reply's config node adds its
   * first child's value plus a newline. For example, rows "a" and "b" give "a\nb\n". Children
   * without child nodes, such as whitespace text between rows, are skipped.
   */
  void openConfigButton_actionPerformed(ActionEvent e)
  {
    config_id = Utils.getRowID(this, bGTable1, "Выберите конфиг");
    if(config_id == null)
      return;

    newConfig = false;
    Request request = new Request();
    request.setModule("call");
    request.setAction("GetNasConfig");
    request.setModuleID(mid);
    request.setAttribute("config_id", config_id);
    Document doc = getDocument(request);
    // On a rejected reply the editor stays closed, but config_id keeps the selected id.
    if(Utils.checkStatus(parentFrame, doc))
    {

      Node config = Utils.getNode(doc, "config");
      configTitle.setText(Utils.getAttributeValue(config, "title", "-"));
      configData.setText("");
      if(config.hasChildNodes())
      {
        NodeList rows = config.getChildNodes();
        for(int i=0; i < rows.getLength(); i++)
        {
          Node row = rows.item(i);
          if(row.hasChildNodes())
          {
            configData.append(row.getFirstChild().getNodeValue());
            configData.append("\n");
          }
        }
      }

      newConfigButton.setEnabled(false);
      openConfigButton.setEnabled(false);
      deleteConfigButton.setEnabled(false);
      saveConfigButton.setEnabled(true);
      cancelConfigButton.setEnabled(true);
      setConfigButton.setEnabled(false);

      cardLayout1.show(jPanel9, "editor");
    }
  }

  /**
   * Sends "DeleteNasConfig" after confirmation, then removes the selected row locally instead of
   * reloading bGTable1. The confirm dialog is modal, so the selection cannot change before
   * removeRow runs.
   */
  void deleteConfigButton_actionPerformed(ActionEvent e)
  {
    config_id = Utils.getRowID(this, bGTable1, "Выберите конфиг");
    if(config_id == null)
      return;

    if(JOptionPane.showConfirmDialog(parentFrame, "Удалить конфиг?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    {
      Request request = new Request();
      request.setModule("call");
      request.setAction("DeleteNasConfig");
      request.setModuleID(mid);
      request.setAttribute("config_id", config_id);

      if(Utils.checkStatus(parentFrame, getDocument(request)))
      {
        bGTable1.removeRow(bGTable1.getSelectedRow());
      }
    }
  }

  /**
   * An empty or blank title stops the save before any request is sent. The request carries the NAS
   * id, the config_id only when an existing config is being edited, and the trimmed title and
   * text.
   */
  void saveConfigButton_actionPerformed(ActionEvent e)
  {
    if(configTitle.getText().trim().length() == 0)
    {
      JOptionPane.showMessageDialog(parentFrame, "Введите назнание", "Сообщение", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Request request = new Request();
    request.setModule("call");
    request.setAction("UpdateNasConfig");
    request.setModuleID(mid);
    request.setAttribute("id", id);

    if(config_id != null)
      request.setAttribute("config_id", config_id);

    request.setAttribute("title", configTitle.getText().trim());
    request.setAttribute("config", configData.getText().trim());

    Document doc = getDocument(request);
    if(Utils.checkStatus(parentFrame, doc))
    {
      Node config = Utils.getNode(doc, "config");
      // Keeps the current config_id if the reply has no id attribute. All four values must be
      // present, or the error message is shown and the editor card stays open.
      config_id = Utils.getAttributeValue(config, "id", config_id);
      String userName = Utils.getAttributeValue(config, "user", null);
      String dt = Utils.getAttributeValue(config, "dt", null);
      String title = Utils.getAttributeValue(config, "title", null);

      if(config_id != null && userName != null && dt != null && title != null)
      {
        // The row keeps its radio only when an existing config is re-saved and its row was the
        // active one.
        boolean selected = false;
        int rowIndex = bGTable1.getSelectedRow();
        if(rowIndex > -1)
        {
          Object value = bGTable1.getValueAt(rowIndex, 1);
          selected = !newConfig && (value instanceof BGRadio) && ((BGRadio)value).isSelected();
        }

        Vector rowData = new Vector();
        rowData.addElement(config_id);
        rowData.addElement(new BGRadio(selected));
        rowData.addElement(dt);
        rowData.addElement(title);
        rowData.addElement(userName);

        // A new config goes to the top of the list, or becomes its first row when the table is
        // empty.
        if(newConfig)
        {
          if(bGTable1.getRowCount() > 0)
            bGTable1.insertRow(0, rowData);
          else
            bGTable1.addRow(rowData);
        }
        else
        {
          // The old row is removed and the new one put back at the same index. For example, with 5
          // rows and the last one (index 4) selected, removal leaves 4 rows; 4 < 4 fails, so
          // addRow appends it back at index 4.
          bGTable1.removeRow(rowIndex);
          if(rowIndex > -1 && rowIndex < bGTable1.getRowCount())
            bGTable1.insertRow(rowIndex, rowData);
          else
            bGTable1.addRow(rowData);
        }

        newConfigButton.setEnabled(true);
        openConfigButton.setEnabled(true);
        deleteConfigButton.setEnabled(true);
        saveConfigButton.setEnabled(false);
        cancelConfigButton.setEnabled(false);
        setConfigButton.setEnabled(true);

        cardLayout1.show(jPanel9, "table");
      }
      else
      {
        JOptionPane.showMessageDialog(parentFrame, "config_id = null!!!", "Сообщение", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Returns the config area to the "table" card and restores the buttons for browsing. editRow,
   * newItem and both outcomes of bGControlPanel_02 call it with a null event.
   */
  void cancelConfigButton_actionPerformed(ActionEvent e)
  {
    // A config can only be made for a NAS that has an id.
    newConfigButton.setEnabled(id != null);
    openConfigButton.setEnabled(true);
    deleteConfigButton.setEnabled(true);
    saveConfigButton.setEnabled(false);
    cancelConfigButton.setEnabled(false);
    setConfigButton.setEnabled(true);
    cardLayout1.show(jPanel9, "table");
  }

  /**
   * Marks only the selected row's radio, e.g. with 3 rows and index 1 selected, rows 0 and 2 are
   * cleared and row 1 is set. Nothing reaches the server here; the choice is sent as "config" on
   * "ok".
   */
  void setConfigButton_actionPerformed(ActionEvent e)
  {
    int index = bGTable1.getSelectedRow();
    if(index == -1)
    {
      JOptionPane.showMessageDialog(parentFrame, "Выберите конфиг", "Сообщение", JOptionPane.ERROR_MESSAGE);
      return;
    }

    for(int i=0; i < bGTable1.getRowCount(); i++)
    {
      Object value = bGTable1.getValueAt(i, 1);
      if(value instanceof BGRadio)
      {
        ((BGRadio)value).setSelected(i == index);
      }
    }
    // setSelected changes the cell objects directly, and the repaint redraws them.
    bGTable1.repaint();
  }

  /**
   * Replaces the combo box model with the server's vendors. The selection is not restored here;
   * editRow matches the NAS's vendor afterwards. On a rejected reply the old model stays.
   */
  protected void buildVendorsList()
  {
    Request req = new Request();
    req.setModule("call");
    req.setModuleID(mid);
    req.setAction("VendorsList");

    Document doc = getDocument(req);
    if(Utils.checkStatus(this, doc))
    {
      Element vendors = Utils.getElement(doc, "vendors");
      vendorList.setModel(Utils.buildComboBox(vendors, ""));
    }
  }
}

/*
 * Builds a Swing panel for watching the call service: the user finds contracts by login, alias or
 * contract, picks a mode (errors, logs or current sessions) and a period, and views the matching
 * rows page by page. Almost every control ends in setData, which reads the shared fields from, to,
 * date and nasListLoad plus the selected widgets, sends one GetLogAndError request and hands the
 * reply to setDocument. setDocument fills the table for the current mode, the page control, the
 * contract summary fields and, once, the NAS list. Double-clicking or right-clicking a row in the
 * log or error table opens the RADIUS log panel, opens the contract, or deletes a session.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGControlPanel_11;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.CalendarDialog;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallServiceConfigMonitor extends ServiceConfigTabbedPanel
{
  /**
   * False until a reply carries a non-empty nas node. While false, setData asks the server for the
   * NAS list; once true, it sends the user's NAS selection instead.
   */
  protected boolean nasListLoad=false;
  /**
   * Hour offsets of the period relative to now. Values below 1 are sent to the server. The day
   * picker sets both to 1 so that setData leaves them out. The start values -1 and 0 match the "0
   * - 1" button, which is preselected.
   */
  protected int     from=-1, to=0;
  /**
   * Stays null while an hour range is active; it is set only through the day picker. setData,
   * getRadiusLogInfo and deleteSession send a date only when this is non-null.
   */
  protected Calendar date=null;
  /**
   * Context menu for the log table, filled in the constructor and shown from the log table's
   * mouseReleased handler.
   */
  protected JPopupMenu popup = new JPopupMenu ();

  /**
   * Page control; its page-navigation property events trigger a reload, and every mode or period
   * change resets it to page 1 of 1.
   */
  BGControlPanel_11 bGControlPanel_111 = new BGControlPanel_11();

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
  GridBagLayout gridBagLayout13 = new GridBagLayout();
  GridBagLayout gridBagLayout14 = new GridBagLayout();

  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  BGTitleBorder bGTitleBorder2 = new BGTitleBorder();
  BGTitleBorder bGTitleBorder3 = new BGTitleBorder();
  BGTitleBorder bGTitleBorder4 = new BGTitleBorder();
  BGTitleBorder bGTitleBorder5 = new BGTitleBorder();
  
  JToggleButton errorButton = new JToggleButton();
  JToggleButton logButton = new JToggleButton();
  JToggleButton currentButton = new JToggleButton();
  /**
   * NAS list; setDocument fills it from the reply, and setData sends its selected values once the
   * list has loaded.
   */
  BGControlPanel_08 nas = new BGControlPanel_08();
  JRadioButton jRadioButton1 = new JRadioButton();
  JRadioButton jRadioButton2 = new JRadioButton();
  JRadioButton jRadioButton3 = new JRadioButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  ButtonGroup buttonGroup2 = new ButtonGroup();
  ButtonGroup buttonGroup3 = new ButtonGroup();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JToggleButton bGButton1 = new JToggleButton();
  JToggleButton bGButton5 = new JToggleButton();
  JToggleButton bGButton3 = new JToggleButton();
  JToggleButton bGButton6 = new JToggleButton();
  JToggleButton bGButton4 = new JToggleButton();
  JToggleButton bGButton7 = new JToggleButton();
  JScrollPane jScrollPane3 = new JScrollPane();

  JSplitPane jSplitPane1 = new JSplitPane();
  BGButton clearButton = new BGButton();
  BGButton openButton = new BGButton();
  BGButton findButton = new BGButton();
  BGButton bGButton2 = new BGButton();

  /**
   * Body of the RADIUS log panel (jPanel12). getRadiusLogInfo rewrites it on each call.
   */
  JTextArea radiusLog = new JTextArea();
  JTextField balance = new JTextField();
  JTextField mode = new JTextField();
  JTextField limit = new JTextField();
  JTextField value = new JTextField();

  /**
   * bGTable1 holds the contract search results. bGTable2 holds the log and current-session rows.
   * bGTable3 holds the error rows. Only one of bGTable2 and bGTable3 sits in jScrollPane2 at a
   * time.
   */
  BGTable bGTable1 = new BGTable();
  BGTable bGTable2 = new BGTable();
  BGTable bGTable3 = new BGTable();

  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel11 = new JPanel();
  JPanel jPanel10 = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel9 = new JPanel();
  JPanel jPanel6 = new JPanel();
  JPanel jPanel8 = new JPanel();
  JPanel jPanel5 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();

  JPanel jPanel7 = new JPanel();
  JPanel jPanel12 = new JPanel();
  JPanel jPanel13 = new JPanel();
  JLabel jLabel5 = new JLabel();
  Component component1;
  Border border1;
  Border border2;

  /**
   * Exceptions from jbInit are printed and construction carries on, so the panel can end up partly
   * laid out but still has its listeners and popup wired below.
   */
  public CallServiceConfigMonitor()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // A local that shadows the date field: it only seeds the day picker with midnight two days ago
    // and leaves the field null, so the first requests use the hour range.
    Calendar date = new GregorianCalendar();
    date.add(Calendar.DATE,-2);
    Utils.clearCalendarHour(date);
    // The day picker keeps its current day as a client property. bGButton1_actionPerformed reads
    // it back to preset the calendar dialog.
    bGButton1.putClientProperty("date",date);
    bGButton1.setText(Utils.convertCalendarToString(date));
    // rb_name and the keys "lac", "log" and "error" choose the column headers for the search, log
    // and error tables.
    bGTable1.setHeader(rb_name, "lac");
    bGTable2.setHeader(rb_name, "log");
    bGTable3.setHeader(rb_name, "error");

    // These listeners refresh the RADIUS log only while its panel is open, so moving the selection
    // with the keyboard or mouse follows the new row. The adjusting check skips the intermediate
    // events of a drag, so only one request is sent.
    bGTable2.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
          if (!e.getValueIsAdjusting() && jPanel12.isVisible())
            getRadiusLogInfo(bGTable2);
        }
    });
    bGTable3.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
          if (!e.getValueIsAdjusting() && jPanel12.isVisible())
            getRadiusLogInfo(bGTable3);
        }
    });

    // One listener serves all three menu items and dispatches on each item's action command in
    // popupMenu_actionPerformed.
    ActionListener al = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        popupMenu_actionPerformed((JMenuItem)e.getSource());
      }
    };

    JMenuItem item = null;

    // The menu items, in order, open the contract, show the RADIUS logs and delete the session,
    // each for the row selected in the log table.
    item = new JMenuItem("Открыть договор");
    item.setActionCommand("contractOpen");
    item.addActionListener(al);
    popup.add(item);

    popup.addSeparator();

    item = new JMenuItem("Логи RADIUSа");
    item.setActionCommand("logRadius");
    item.addActionListener(al);
    popup.add(item);
    item = new JMenuItem("Удалить сессию");
    item.setActionCommand("sessionDelete");
    item.addActionListener(al);
    popup.add(item);
  }

  /**
   * Sets up the widgets and nests them. The top half of the split pane holds the search box, the
   * result table, the open button and the NAS list. The bottom half stacks the mode, period and
   * page bar, the contract summary row, the swapped result table and the RADIUS log panel, which
   * starts hidden.
   */
  private void jbInit() throws Exception
  {
    component1 = Box.createGlue();
    border1 = BorderFactory.createEmptyBorder();
    border2 = BorderFactory.createEmptyBorder();
    this.setLayout(gridBagLayout1);
    bGTitleBorder1.setTitle(" Логин/Алиас/Договор ");
    bGTitleBorder2.setTitle(" Режим ");
    bGTitleBorder4.setTitle(" Период ");
    jPanel11.setLayout(gridBagLayout12);
    jPanel2.setLayout(gridBagLayout3);
    jScrollPane2.setEnabled(true);
    jScrollPane2.setDoubleBuffered(true);
    jPanel3.setLayout(gridBagLayout4);
    jSplitPane1.setBorder(null);
    jSplitPane1.setDividerSize(5);
    jPanel10.setLayout(gridBagLayout11);
    jRadioButton3.setActionCommand("contract");
    jRadioButton3.setText("Договор");
    jPanel4.setLayout(gridBagLayout5);
    jPanel4.setBorder(bGTitleBorder1);
    jRadioButton1.setActionCommand("login");
    // "Login" is preselected so that buttonGroup1.getSelection() in findContractLoginAlias always
    // has a selection to read.
    jRadioButton1.setSelected(true);
    jRadioButton1.setText("Логин");
    value.setMinimumSize(new Dimension(110, 20));
    value.setText("");
    value.setColumns(10);
    value.setHorizontalAlignment(SwingConstants.CENTER);
    // Pressing Enter runs the search; see value_keyPressed for the empty-text check.
    value.addKeyListener(new java.awt.event.KeyAdapter()
        {
          public void keyPressed(KeyEvent e)
          {
            value_keyPressed(e);
          }
        });
    jRadioButton2.setActionCommand("alias");
    jRadioButton2.setText("Алиас");
    findButton.setMargin(new Insets(2, 2, 2, 2));
    findButton.setText(">>>");
    findButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            findButton_actionPerformed(e);
          }
        });
    jPanel9.setLayout(gridBagLayout10);
    clearButton.setMargin(new Insets(2, 2, 2, 2));
    clearButton.setText("X");
    clearButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            clearButton_actionPerformed(e);
          }
        });
    bGButton5.setToolTipText("2 - 4  часа назад");
    bGButton5.setMargin(new Insets(2, 2, 2, 2));
    bGButton5.setText("2 - 4");
    bGButton5.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton5_actionPerformed(e);
          }
        });
    jPanel6.setLayout(gridBagLayout7);
    jPanel6.setBorder(bGTitleBorder2);
    jPanel8.setLayout(gridBagLayout9);
    jPanel8.setBorder(bGTitleBorder4);
    bGButton3.setToolTipText("0 - 1  часа назад");
    bGButton3.setActionCommand("-1 час");
    bGButton3.setMargin(new Insets(2, 2, 2, 2));
    // Preselected to match the start values of from and to (-1 and 0).
    bGButton3.setSelected(true);
    bGButton3.setText("0 - 1");
    bGButton3.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton3_actionPerformed(e);
          }
        });
    errorButton.setActionCommand("error");
    errorButton.setMargin(new Insets(2, 2, 2, 2));
    // Preselected so that buttonGroup2.getSelection() in setData and setDocument has a selection
    // from the first request onward. "error" is then the mode sent, and bGTable3 is the table
    // already placed in jScrollPane2.
    errorButton.setSelected(true);
    errorButton.setText("Ошибки");
    errorButton.addItemListener(new java.awt.event.ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            errorButton_itemStateChanged(e);
          }
        });
    errorButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            errorButton_actionPerformed(e);
          }
        });
    bGButton6.setToolTipText("4 - 8  часов назад");
    bGButton6.setVerifyInputWhenFocusTarget(true);
    bGButton6.setMargin(new Insets(2, 2, 2, 2));
    bGButton6.setText("4 - 8");
    bGButton6.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton6_actionPerformed(e);
          }
        });
    jPanel5.setLayout(gridBagLayout6);
    bGButton4.setToolTipText(" 1 - 2  часа назад");
    bGButton4.setMargin(new Insets(2, 2, 2, 2));
    bGButton4.setText("1 - 2");
    bGButton4.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton4_actionPerformed(e);
          }
        });
    bGButton7.setToolTipText("8 - 24  часов назад");
    bGButton7.setMargin(new Insets(2, 2, 2, 2));
    bGButton7.setText("8 - 24");
    bGButton7.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton7_actionPerformed(e);
          }
        });
    logButton.setActionCommand("logs");
    logButton.setMargin(new Insets(2, 2, 2, 2));
    logButton.setSelected(false);
    logButton.setText("Логи");
    logButton.addItemListener(new java.awt.event.ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            logButton_itemStateChanged(e);
          }
        });
    logButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            logButton_actionPerformed(e);
          }
        });
    openButton.setText("Открыть договор");
    openButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            openContract(bGTable1, 0, 1);
          }
        });
    jLabel1.setFont(new Font("Dialog", 0, 14));
    jLabel1.setText(" ");
    jPanel1.setLayout(gridBagLayout2);
    jLabel2.setText("Лимит: ");
    limit.setMinimumSize(new Dimension(77, 22));
    limit.setEditable(false);
    limit.setText("");
    limit.setColumns(7);
    limit.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setText("Баланс: ");
    balance.setMinimumSize(new Dimension(77, 22));
    balance.setEditable(false);
    balance.setText("");
    balance.setColumns(7);
    balance.setHorizontalAlignment(SwingConstants.CENTER);
    bGButton1.setToolTipText("выбор суток");
    bGButton1.setMargin(new Insets(2, 2, 2, 2));
    bGButton1.setSelected(false);
    bGButton1.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton1_actionPerformed(e);
          }
        });
    currentButton.setActionCommand("active");
    currentButton.setMargin(new Insets(2, 2, 2, 2));
    currentButton.setText("Текущие");
    currentButton.addItemListener(new java.awt.event.ItemListener()
        {
          public void itemStateChanged(ItemEvent e)
          {
            currentButton_itemStateChanged(e);
          }
        });
    currentButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            currentButton_actionPerformed(e);
          }
        });
    jPanel7.setLayout(gridBagLayout8);
    jPanel7.setBorder(bGTitleBorder3);
    bGTitleBorder3.setTitle(" Страница ");
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    // Page changes come in as property change events. bGControlPanel_111_propertyChange filters
    // out the ones that should not reload.
    bGControlPanel_111.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent e)
          {
            bGControlPanel_111_propertyChange(e);
          }
        });
    jPanel12.setLayout(gridBagLayout13);
    // Starts hidden. A double click on a log or error row, or the popup's log item, shows it. Its
    // X button hides it, and so does deselecting a mode button.
    jPanel12.setVisible(false);
    radiusLog.setText("");
    radiusLog.setLineWrap(true);
    radiusLog.setRows(10);
    radiusLog.setWrapStyleWord(true);
    jScrollPane3.setMinimumSize(new Dimension(22, 183));
    jPanel13.setLayout(gridBagLayout14);
    bGButton2.setText("X");
    bGButton2.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            bGButton2_actionPerformed(e);
          }
        });
    jLabel4.setText(" RADIUS log:");
    bGTable1.addMouseListener(new java.awt.event.MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
            bGTable1_mousePressed(e);
          }
        });
    // Only the log table gets the context menu. Its mouseReleased handler checks the platform's
    // popup trigger, which avoids showing the menu twice.
    bGTable2.addMouseListener(new java.awt.event.MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
            bGTable2_mousePressed(e);
          }
          public void mouseReleased(MouseEvent e)
          {
            int index = bGTable2.getSelectedRow();

             Point p = e.getPoint();
             // The menu opens only for a right-button popup trigger while a row is selected. This
             // keeps the menu actions, which all read getSelectedRow, from running without a row.
             if ( ( (e.getModifiers() & MouseEvent.BUTTON3_MASK)>0 )
                 && popup.isPopupTrigger(e)
                  && index>-1
                 )
              popup.show(e.getComponent(), p.x, p.y);
          }
        });
    bGTable3.addMouseListener(new java.awt.event.MouseAdapter()
        {
          public void mousePressed(MouseEvent e)
          {
            bGTable3_mousePressed(e);
          }
        });
    mode.setMinimumSize(new Dimension(77, 22));
    mode.setEditable(false);
    mode.setText("");
    mode.setColumns(7);
    mode.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel5.setText("Режим: ");
    bGTitleBorder5.setTitle(" NAS ");
    nas.setBorder(null);
    nas.setTitledBorder1(bGTitleBorder5);
    jPanel2.setBorder(border1);
    jPanel3.setBorder(border1);
    // The panel holds only jPanel11 at grid row 2, with full weight, so the split pane takes all
    // the space.
    this.add(jPanel11,      new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel11.add(jSplitPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jSplitPane1.add(jPanel2, JSplitPane.TOP);
    jSplitPane1.add(jPanel3, JSplitPane.BOTTOM);
    jPanel3.add(jScrollPane2,  new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // bGTable3 is the first view in the swappable scroll pane, matching the preselected error
    // mode. The mode handlers replace the view later.
    jScrollPane2.getViewport().add(bGTable3, null);
    // The top pane starts 250 pixels tall.
    jSplitPane1.setDividerLocation(250);
    jPanel9.add(value,    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel9.add(clearButton,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    // The find button spans two rows and does not stretch (NONE). Its height is only what its
    // ">>>" text needs.
    jPanel9.add(findButton,   new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    jPanel2.add(nas,                   new GridBagConstraints(0, 3, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 0, 0), 0, 0));
    jPanel2.add(openButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(bGTable1, null);
    jPanel4.add(jPanel10,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel4.add(jPanel9,   new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel10.add(jRadioButton1,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    jPanel10.add(jRadioButton2,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel10.add(jRadioButton3,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    jPanel2.add(jPanel4,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel6.add(logButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    jPanel6.add(errorButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    jPanel6.add(currentButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    jPanel3.add(jPanel12,  new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel12.add(jPanel13,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel13.add(bGButton2,     new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
    jPanel13.add(component1,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel13.add(jLabel4,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel12.add(jScrollPane3,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane3.getViewport().add(radiusLog, null);
    jPanel5.add(jPanel7,  new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel7.add(bGControlPanel_111,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel3.add(jPanel1,  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The contract title label is the only cell in this row with x weight, so it takes the spare
    // width. The mode, limit and balance fields keep their set column widths on the right.
    jPanel1.add(jLabel1,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
    jPanel1.add(jLabel2,   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
    jPanel1.add(limit,     new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
    jPanel1.add(jLabel3,    new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
    jPanel1.add(balance,   new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 5), 0, 0));
    jPanel1.add(mode,    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
    jPanel1.add(jLabel5,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
    jPanel5.add(jPanel8,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel5.add(jPanel6,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(bGButton3,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    jPanel8.add(bGButton4,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel8.add(bGButton5,   new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel8.add(bGButton6,     new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel8.add(bGButton7,     new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanel8.add(bGButton1,     new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    jPanel3.add(jPanel5,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    // Each ButtonGroup makes its buttons mutually exclusive. The search type, the mode and the
    // period therefore each have exactly one value once the preselected buttons are in place.
    buttonGroup1.add(jRadioButton1);
    buttonGroup1.add(jRadioButton2);
    buttonGroup1.add(jRadioButton3);

    buttonGroup2.add(errorButton);
    buttonGroup2.add(logButton);
    buttonGroup2.add(currentButton);

    // Grouping the day picker with the hour buttons means that picking a day deselects the hour
    // range, and clicking an hour button deselects the day.
    buttonGroup3.add(bGButton3);
    buttonGroup3.add(bGButton4);
    buttonGroup3.add(bGButton5);
    buttonGroup3.add(bGButton6);
    buttonGroup3.add(bGButton7);
    buttonGroup3.add(bGButton1);
  }

  /**
   * Builds a GetLogAndError request from the whole panel state and applies the reply through
   * setDocument. If a search result row is selected, the request is narrowed to that contract and
   * login; otherwise only the period, mode, page, search text and NAS choice are sent.
   */
  public void setData()
  {
    int selectRowIndex=bGTable1.getSelectedRow();

    Request request=new Request();
    request.setModule(module);
    request.setAction("GetLogAndError");
    request.setModuleID(mid);
    // "error", "logs" or "active", from the mode toggle buttons. setDocument reads the same
    // selection again to choose the target table.
    request.setAttribute("mode",buttonGroup2.getSelection().getActionCommand());
    // Column 0 of the search table is the contract id and column 2 the login id. The same column 0
    // is what openButton opens.
    if (selectRowIndex>-1)
    {
      request.setAttribute("cid",(String)bGTable1.getValueAt(selectRowIndex, 0));
      request.setAttribute("lid",(String)bGTable1.getValueAt(selectRowIndex,2));
    }
    // Example: the "2 - 4" button gives from=-4 and to=-2, so both are sent. A picked day gives
    // from=to=1, so neither is sent and the date below stands alone.
    if (from<1)
      request.setAttribute("from",from);
    if (to<1)
      request.setAttribute("to",to);
    // The date goes out with hours and minutes here. getRadiusLogInfo and deleteSession use the
    // default format of Utils.convertCalendarToString.
    if (date!=null)
      request.setAttribute("date",Utils.convertCalendarToString(date,"dd.MM.yyyy HH:mm"));
    // The page requested is the page control's current value. Mode and period changes reset it to
    // 1 before they call in here.
    request.setAttribute("page", String.valueOf(bGControlPanel_111.getCurrentValue()));
    request.setAttribute("value",value.getText().trim());
    // The "1" flag asks for the NAS list. That list is sent only until a reply with a non-empty
    // nas node sets nasListLoad.
    if (!nasListLoad)
      request.setAttribute("nasList","1");
    else
      request.setAttribute("nas",nas.getListValues());
    setDocument(getDocument(request));
  }

  /**
   * Applies a server reply only when Utils.checkStatus accepts it. Otherwise every field keeps its
   * old content.
   */
  public void setDocument(Document doc)
  {
    if (Utils.checkStatus(parentFrame,doc))
    {
      // Both "logs" and "active" fill bGTable2, the table the log and current buttons place in the
      // scroll pane. Any other command leaves both tables untouched.
      String actionCommand=buttonGroup2.getSelection().getActionCommand();

      Node table=Utils.getNode(doc,"table");
      if ("error".equals(actionCommand))
        bGTable3.updateData(table);
      else if ("logs".equals(actionCommand))
        bGTable2.updateData(table);
      else if ("active".equals(actionCommand))
        bGTable2.updateData(table);

      // Missing or non-numeric page attributes fall back to 1. A reply without paging info
      // therefore shows page 1 of 1.
      bGControlPanel_111.setCurrentValue(Utils.parseIntString(Utils.getAttributeValue(table,"currentPage",null),1));
      bGControlPanel_111.setMaxValue(Utils.parseIntString(Utils.getAttributeValue(table,"maxPage",null),1));

      // The summary label reads "title [comment]". A missing title shows "???", and a missing
      // comment leaves empty brackets.
      Node contract=Utils.getNode(doc,"contract");
      StringBuffer buf = new StringBuffer();
      buf.append(Utils.getAttributeValue(contract,"title","???"));
      buf.append(" [");
      buf.append(Utils.getAttributeValue(contract,"comment",""));
      buf.append("]");
      jLabel1.setText(buf.toString());
      // A mode of "1" shows the debit label and any other value the credit label. A missing
      // attribute clears the field.
      String modeValue = Utils.getAttributeValue(contract,"mode",null);
      if (modeValue==null)
        mode.setText("");
      else mode.setText(modeValue.equals("1")?"Дебет":"Кредит");
      limit.setText(Utils.getAttributeValue(contract,"limit",""));
      balance.setText(Utils.getAttributeValue(contract,"balance",""));
      // The NAS list is rebuilt only when the reply carries entries. Once it has loaded, later
      // replies leave the user's NAS selection as it is.
      Node nasNode=Utils.getNode(doc,"nas");
      if (nasNode.hasChildNodes())
      {
        nasListLoad=true;
        Utils.buildList(nas.getList(),nasNode);
      }
    }
  }

  /**
   * With the search rows gone, no row is selected, so the next setData sends no cid or lid.
   */
  void clearButton_actionPerformed(ActionEvent e)
  {
    value.setText("");
    bGTable1.removeRows();
  }

  void findButton_actionPerformed(ActionEvent e)
  {
    findContractLoginAlias();
  }

  /**
   * Looks up contracts by the chosen key type ("login", "alias" or "contract") and the trimmed
   * text, and puts the matches in bGTable1. A reply rejected by checkStatus leaves the table as it
   * was.
   */
  void findContractLoginAlias()
  {
    Request request=new Request();
    request.setModule("call");
    request.setAction("FindContractLoginAlias");
    request.setModuleID(mid);
    request.setAttribute("type",buttonGroup1.getSelection().getActionCommand());
    request.setAttribute("value",value.getText().trim());
    Document doc=getDocument(request);
    if (Utils.checkStatus(parentFrame,doc))
      bGTable1.updateData(Utils.getNode(doc,"table"));
  }

  /**
   * Each mode button resets paging to 1 of 1, puts its table into the shared scroll pane and
   * reloads. The viewport is emptied first so that only one table is shown. The mode sent is the
   * one just selected in buttonGroup2.
   */
  void errorButton_actionPerformed(ActionEvent e)
  {
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    jScrollPane2.getViewport().removeAll();
    jScrollPane2.getViewport().add(bGTable3);
    setData();
  }

  /**
   * The log and current modes share bGTable2. Only the mode sent in setData and the rows returned
   * differ.
   */
  void logButton_actionPerformed(ActionEvent e)
  {
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    jScrollPane2.getViewport().removeAll();
    jScrollPane2.getViewport().add(bGTable2);
    setData();
  }

  void currentButton_actionPerformed(ActionEvent e)
  {
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    jScrollPane2.getViewport().removeAll();
    jScrollPane2.getViewport().add(bGTable2);
    setData();
  }

  /**
   * The one place where the period fields change. It also resets paging, since page numbers from
   * the old period would not apply, and then reloads.
   */
  void setPeriod(int from, int to, Calendar date)
  {
    this.from=from;
    this.to=to;
    this.date=date;
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    setData();
  }

  /**
   * The hour buttons pass offsets relative to now as (from, to). For example, "0 - 1" sends -1..0
   * and "8 - 24" sends -24..-8. A null date keeps setData and the RADIUS and delete requests on
   * the hour range.
   */
  void bGButton3_actionPerformed(ActionEvent e)
  {
    setPeriod(-1, 0, null);
  }

  void bGButton4_actionPerformed(ActionEvent e)
  {
    setPeriod(-2, -1, null);
  }

  void bGButton5_actionPerformed(ActionEvent e)
  {
    setPeriod(-4, -2, null);
  }

  void bGButton6_actionPerformed(ActionEvent e)
  {
    setPeriod(-8, -4, null);
  }

  void bGButton7_actionPerformed(ActionEvent e)
  {
    setPeriod(-24, -8, null);
  }

  /**
   * Opens the calendar dialog preset to the day stored on the button, then switches the period to
   * the chosen day. The dialog's choice is shown on the button but not stored back as the button's
   * client property.
   */
  void bGButton1_actionPerformed(ActionEvent e)
  {
    Calendar date2=(Calendar)bGButton1.getClientProperty("date");
    CalendarDialog dialog=new CalendarDialog(parentFrame);
    dialog.setCalendar(date2);
    dialog.setVisible(true);
    // A null result from the dialog is replaced by midnight two days ago, the same default the
    // constructor uses. The period therefore always ends up on a concrete day.
    date2=dialog.getCalendar();

    if (date2==null)
    {
      date2=new GregorianCalendar();
      date2.add(Calendar.DATE,-2);
      Utils.clearCalendarHour(date2);
    }
    bGButton1.setText(Utils.convertCalendarToString(date2));
    // from=to=1 makes setData omit both hour offsets and send only the date.
    setPeriod(1, 1, date2);
  }

  /**
   * Opens a contract editor tab for the selected row of the given table. idCol and titleCol say
   * where that table keeps the contract id and title: the search table passes 0 and 1, the log
   * table's popup 1 and 2.
   */
  void openContract(BGTable table, int idCol, int titleCol)
  {
    // A null id means no contract could be taken from the table, and nothing else happens. The
    // "Выберите договор" text is passed to Utils.getRowID along with the frame.
    String id=Utils.getRowID(parentFrame,table,"Выберите договор",idCol);
    if (id!=null)
    {
      int cid=Utils.parseIntString(id,-1);
      String title=Utils.getRowID(parentFrame,table,"",titleCol);
      
      // Ids that don't parse become -1 and fail the cid>0 test. The editor therefore opens only
      // for a positive id with a title.
      if (cid>0 && title!=null)
        ((ShellFrame)parentFrame).addTab(new ContractEditor(parentFrame,setup,cid,title));
    }
  }

  /**
   * Enter runs the search only when the field is non-empty. The find button has no such check.
   */
  void value_keyPressed(KeyEvent e)
  {
    if (e.getKeyChar()=='\n' && !value.getText().equals(""))
      findContractLoginAlias();
  }

  /**
   * Other property changes of the page control are ignored. Without this filter, the
   * setCurrentValue and setMaxValue calls in setDocument and the mode handlers could set off extra
   * reloads.
   */
  void bGControlPanel_111_propertyChange(PropertyChangeEvent e)
  {
    // reload only on page navigation events
    String name=e.getPropertyName();
    // A substring test on one joined string. For example, "toLast" is found at index 12 and
    // reloads, while a name that is not part of that string gives -1 and is ignored.
    if (name!=null && "toNexttoPrevtoLasttoFirst".indexOf(name)>-1)
      setData();
  }

  /**
   * Only hides the panel. The log text stays until the next getRadiusLogInfo call overwrites it.
   */
  void bGButton2_actionPerformed(ActionEvent e)
  {
    jPanel12.setVisible(false);
  }

  /**
   * A double click on a search result reloads the log, error or session view for that contract and
   * login.
   */
  void bGTable1_mousePressed(MouseEvent e)
  {
    if (e.getClickCount()==2 && bGTable1.getSelectedRow()>-1)
      setData();
  }

  /**
   * A double click on a log row, like one on an error row below, opens the RADIUS panel before
   * fetching. The fetched text therefore shows at once, and the selection listeners keep it
   * updated from then on.
   */
  void bGTable2_mousePressed(MouseEvent e)
  {
    if (e.getClickCount()==2 && bGTable2.getSelectedRow()>-1)
    {
      jPanel12.setVisible(true);
      getRadiusLogInfo(bGTable2);
    }
  }

  void bGTable3_mousePressed(MouseEvent e)
  {
    if (e.getClickCount()==2 && bGTable3.getSelectedRow()>-1)
    {
      jPanel12.setVisible(true);
      getRadiusLogInfo(bGTable3);
    }
  }

  /**
   * Fetches the RADIUS log lines for the selected row of a log or error table and shows them one
   * per line. Both tables keep the record id in column 0 and the contract id in column 1. Nothing
   * is sent when no row is selected.
   */
  void getRadiusLogInfo(BGTable table)
  {
    int row=table.getSelectedRow();
    if (row>-1)
    {
      // Cells that don't parse give -1, which is still sent as the id or contract id.
      int cid=Utils.parseIntString(table.getValueAt(row, 1).toString(), -1);
      int id=Utils.parseIntString(table.getValueAt(row, 0).toString(), -1);

      Request request=new Request();
      request.setModule("call");
      request.setAction("GetRadiusLogInfo");
      request.setModuleID(mid);
      request.setContractID(cid);
      request.setAttribute("id",id);
      // The date is sent only when a day is picked. On an hour range, the server gets just the id
      // and the contract.
      if (date!=null)
        request.setAttribute("date",Utils.convertCalendarToString(date));

      Document doc=getDocument(request);
      if (Utils.checkStatus(this,doc))
      {
        // The text area is cleared only after the reply passes checkStatus. A rejected reply
        // leaves the previous log in view.
        radiusLog.setText("");
        // Each child of the reply's root contributes the value of its first child node plus a
        // newline. For example, three children give three lines.
        Node rootNode=doc.getFirstChild();
        if (rootNode.hasChildNodes())
        {
          NodeList list=rootNode.getChildNodes();
          for (int i = 0; i < list.getLength(); i++)
          {
            radiusLog.append(list.item(i).getFirstChild().getNodeValue());
            radiusLog.append("\n");
          }
        }
      }
    }
  }

  /**
   * Switching mode through the button group deselects the previous button before the new one's
   * action fires. The RADIUS panel is therefore hidden before the table is swapped, and these
   * three item handlers do that hiding.
   */
  void errorButton_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange()==ItemEvent.DESELECTED)
      jPanel12.setVisible(false);
  }

  void logButton_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange()==ItemEvent.DESELECTED)
      jPanel12.setVisible(false);
  }

  void currentButton_itemStateChanged(ItemEvent e)
  {
    if (e.getStateChange()==ItemEvent.DESELECTED)
      jPanel12.setVisible(false);
  }

  /**
   * Dispatches a popup menu item by its action command. Each action works on the row selected in
   * the log table, whose columns are 0 record id, 1 contract id and 2 contract title.
   */
  void popupMenu_actionPerformed(JMenuItem item)
  {
    String actionCommand = item.getActionCommand();

    if ("contractOpen".equals(actionCommand))
      openContract(bGTable2, 1, 2);
    else if ("logRadius".equals(actionCommand))
    {
      jPanel12.setVisible(true);
      getRadiusLogInfo(bGTable2);
    }
    else
    if ("sessionDelete".equals(actionCommand))
      deleteSession();
  }

  /**
   * Asks for confirmation and then sends DeleteSession for the selected log row. A successful
   * reply reloads the view so that the deleted row disappears.
   */
  void deleteSession()
  {
    int index=bGTable2.getSelectedRow();
    if (index==-1) return;
    // Column 2 holds the contract title shown in the confirmation text. The delete request itself
    // uses the record id and contract id from columns 0 and 1.
    String title=bGTable2.getValueAt(index,2).toString();

    if (Utils.confirmDelete(this,new StringBuffer().append("сессию для договора ").append(title).toString()))
    {
      int id=Utils.parseIntString(bGTable2.getValueAt(index,0).toString(), -1);
      int cid=Utils.parseIntString(bGTable2.getValueAt(index,1).toString(), -1);
      Request request=new Request();
      request.setModule(module);
      request.setAction("DeleteSession");
      request.setModuleID(mid);
      request.setContractID(cid);
      request.setAttribute("id",id);

      // Unlike setData, this request always carries a date: the picked day when there is one,
      // otherwise nowDate.
      Calendar cal=date==null?nowDate:date;
      request.setAttribute("date",Utils.convertCalendarToString(cal));

      // The view reloads only after a reply accepted by checkStatus, so a failed delete keeps the
      // current rows.
      if (Utils.checkStatus(this,getDocument(request)))
      {
         setData();
      }
    }
  }

    /**
     * Lets a subclass hide the current-sessions mode button, which leaves only the error and log
     * modes to click.
     */
    protected void hideCurrentButton() {
        currentButton.setVisible(false);
    }
}

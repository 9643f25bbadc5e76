/*
 * Shows a contract's reports for one module: a login list, a period, buttons for sessions,
 * amounts, destinations and mailing, a result table with a totals line and a page control. setData
 * fills the login list, and every request from request carries the selected login id and the
 * period. Sessions come by pages: the button starts again at page 1, page control changes whose
 * name begins with "to" fetch the page again, and each reply sets how many pages there are. The
 * other reports go through the same show method with their own column header key.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_11;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The reports of a contract: the sessions of a login for a period (LoginSessions, by pages), the
 * amounts of the contract's logins (LoginsAmount), the sessions sent by e-mail
 * (MailSessionsReport) and, for VoIP, the amounts by destination (LoginDirect).
 */
public class ServiceReportPanel extends BGPanel
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JComboBox logins = new JComboBox();
  BGControlPanel_07 period = new BGControlPanel_07();
  JButton sessions = new JButton();
  JButton amounts = new JButton();
  JButton direct = new JButton();
  JButton send = new JButton();
  JTextField email = new JTextField(15);
  JScrollPane jScrollPane1 = new JScrollPane();
  BGTable table = new BGTable();
  JLabel total = new JLabel();
  /**
   * Its current value is the page sent with LoginSessions, and its maximum comes from the reply's
   * pages attribute.
   */
  BGControlPanel_11 pages = new BGControlPanel_11();

  public ServiceReportPanel()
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

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    jPanel1.setLayout(new GridBagLayout());
    jLabel1.setText("Логин");
    sessions.setText("Сессии");
    amounts.setText("Наработка");
    direct.setText("Направления");
    send.setText("Отправить на");
    sessions.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sessions_actionPerformed(e);
      }
    });
    amounts.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        amounts_actionPerformed(e);
      }
    });
    direct.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        direct_actionPerformed(e);
      }
    });
    send.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        send_actionPerformed(e);
      }
    });
    // Every property change is passed on; pages_propertyChange keeps only those whose name begins
    // with "to".
    pages.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        pages_propertyChange(e);
      }
    });
    // Layout: the button row spans both columns, the table takes all spare space, and the totals
    // sit bottom left with the page control bottom right.
    this.add(jPanel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(logins, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(period, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(sessions, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(amounts, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(direct, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(send, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(email, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jScrollPane1, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    this.add(total, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    this.add(pages, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(table, null);
  }

  /**
   * The login list of the contract.
   */
  public void setData()
  {
    Request request = request("LoginSessions");
    request.setContractID(cid);
    // The list comes from the same action as the sessions report, with loadList set; no login is
    // selected yet, so the id attribute is null here.
    request.setAttribute("loadList", "1");
    Document doc = getDocument(request);
    if (Utils.checkStatus(this, doc))
    {
      // The combo's model is replaced by the one built from the reply's logins node, not added to.
      logins.setModel(Utils.buildComboBox(Utils.getNode(doc, "logins"), null));
    }
  }

  /**
   * Hides only the destinations button, so LoginDirect can't be requested from this panel.
   */
  protected void hideVoipPart()
  {
    direct.setVisible(false);
  }

  void sessions_actionPerformed(ActionEvent e)
  {
    // A new sessions query starts on page 1, so changing the login or period doesn't keep the old
    // page number.
    pages.setCurrentValue(1);
    showSessions();
  }

  void pages_propertyChange(PropertyChangeEvent e)
  {
    if (e.getPropertyName().startsWith("to")) showSessions();
  }

  void amounts_actionPerformed(ActionEvent e)
  {
    show("LoginsAmount", "logins_amount");
  }

  void direct_actionPerformed(ActionEvent e)
  {
    show("LoginDirect", "login_direct");
  }

  void send_actionPerformed(ActionEvent e)
  {
    // Only the reply's status is checked; the table and totals are left as they were.
    Request request = request("MailSessionsReport");
    request.setContractID(cid);
    request.setAttribute("email", email.getText().trim());
    Utils.checkStatus(this, getDocument(request));
  }

  private void showSessions()
  {
    Request request = request("LoginSessions");
    request.setContractID(cid);
    request.setAttribute("page", pages.getCurrentValue());
    Node data = show(request, "login_session");
    // At least one page is allowed: pages="0" or a missing attribute gives 1, and pages="5" gives
    // 5.
    if (data != null) pages.setMaxValue(Math.max(1, Utils.parseIntString(Utils.getAttributeValue(data, "pages", "1"), 1)));
  }

  private void show(String action, String header)
  {
    Request request = request(action);
    request.setContractID(cid);
    show(request, header);
  }

  /**
   * The reply's rows under the header key, and its totals; gives the table's data, null when it
   * failed.
   */
  private Node show(Request request, String header)
  {
    Document doc = getDocument(request);
    if (!Utils.checkStatus(this, doc)) return null;
    // The header is set on every run because each report has its own columns; the column count it
    // sets decides how many f attributes updateData reads from each row.
    table.setHeader(rb_name, header);
    table.updateData(Utils.getNode(doc, "table"));
    // The totals come from the first data element under the table: count_amount defaults to "0",
    // the time and money totals to an empty string.
    Node data = ((Element) Utils.getNode(doc, "table")).getElementsByTagName("data").item(0);
    total.setText("Сессий: " + Utils.getAttributeValue(data, "count_amount", "0") + ", время: "
        + Utils.getAttributeValue(data, "time_amount", "") + ", сумма: " + Utils.getAttributeValue(data, "money_amount", ""));
    return data;
  }

  private Request request(String action)
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction(action);
    ComboBoxItem login = (ComboBoxItem) logins.getSelectedItem();
    // With an empty login list the id attribute is null.
    request.setAttribute("id", login == null ? null : login.getObject());
    request.setAttribute("date1", period.getDateString1());
    request.setAttribute("date2", period.getDateString2());
    return request;
  }
}

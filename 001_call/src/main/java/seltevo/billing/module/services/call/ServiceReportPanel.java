package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGControlPanel_11;
import seltevo.billing.module.common.BGPanel;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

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
public class ServiceReportPanel extends BGPanel {
  JComboBox logins = new JComboBox();
  BGControlPanel_07 period = new BGControlPanel_07();
  BGControlPanel_11 pages = new BGControlPanel_11();
  JTextField email = new JTextField(15);
  JButton direct = new JButton("Направления");
  JLabel total = new JLabel();
  BGTable table = new BGTable();

  public ServiceReportPanel() {
    setLayout(new BorderLayout());
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton sessions = new JButton("Сессии");
    JButton amounts = new JButton("Наработка");
    JButton send = new JButton("Отправить на");
    top.add(new JLabel("Логин"));
    top.add(logins);
    top.add(period);
    top.add(sessions);
    top.add(amounts);
    top.add(direct);
    top.add(send);
    top.add(email);
    JPanel bottom = new JPanel(new BorderLayout());
    bottom.add(total);
    bottom.add(pages, BorderLayout.EAST);
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(table));
    add(bottom, BorderLayout.SOUTH);
    sessions.addActionListener(e -> {
      pages.setCurrentValue(1);
      showSessions();
    });
    pages.addPropertyChangeListener(e -> {
      if (e.getPropertyName().startsWith("to")) showSessions();
    });
    amounts.addActionListener(e -> show("LoginsAmount", "logins_amount"));
    direct.addActionListener(e -> show("LoginDirect", "login_direct"));
    send.addActionListener(e -> {
      Request request = request("MailSessionsReport");
      request.setContractID(cid);
      request.setAttribute("email", email.getText().trim());
      Utils.checkStatus(this, getDocument(request));
    });
  }

  /**
   * The login list of the contract.
   */
  public void setData() {
    Request request = request("LoginSessions");
    request.setContractID(cid);
    request.setAttribute("loadList", "1");
    Document doc = getDocument(request);
    if (Utils.checkStatus(this, doc)) {
      logins.setModel(Utils.buildComboBox(Utils.getNode(doc, "logins"), null));
    }
  }

  protected void hideVoipPart() {
    direct.setVisible(false);
  }

  private void showSessions() {
    Request request = request("LoginSessions");
    request.setContractID(cid);
    request.setAttribute("page", pages.getCurrentValue());
    Node data = show(request, "login_session");
    if (data != null) pages.setMaxValue(Math.max(1, Utils.parseIntString(Utils.getAttributeValue(data, "pages", "1"), 1)));
  }

  private void show(String action, String header) {
    Request request = request(action);
    request.setContractID(cid);
    show(request, header);
  }

  /**
   * The reply's rows under the header key, and its totals; gives the table's data, null when it
   * failed.
   */
  private Node show(Request request, String header) {
    Document doc = getDocument(request);
    if (!Utils.checkStatus(this, doc)) return null;
    table.setHeader(rb_name, header);
    table.updateData(Utils.getNode(doc, "table"));
    Node data = ((Element) Utils.getNode(doc, "table")).getElementsByTagName("data").item(0);
    total.setText("Сессий: " + Utils.getAttributeValue(data, "count_amount", "0") + ", время: "
        + Utils.getAttributeValue(data, "time_amount", "") + ", сумма: " + Utils.getAttributeValue(data, "money_amount", ""));
    return data;
  }

  private Request request(String action) {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction(action);
    ComboBoxItem login = (ComboBoxItem) logins.getSelectedItem();
    request.setAttribute("id", login == null ? null : login.getObject());
    request.setAttribute("date1", period.getDateString1());
    request.setAttribute("date2", period.getDateString2());
    return request;
  }
}

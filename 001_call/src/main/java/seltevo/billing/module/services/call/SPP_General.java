package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_07;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceSubPropertiesPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The general tab of the login editor: number, period, access, sessions, aliases and comment
 * (GeneralLoginInfo, saved by UpdateLoginInfo), and the password with its log. A login without an
 * id is new: saving it gives its id to the other tabs.
 */
public class SPP_General extends ServiceSubPropertiesPanel {
  JLabel login = new JLabel();
  BGControlPanel_07 period = new BGControlPanel_07();
  JComboBox access = new JComboBox(new String[] { "разрешен", "запрещен" });
  IntTextField session = new IntTextField();
  JTextField alias = new JTextField();
  JTextField comment = new JTextField();
  JPasswordField password = new JPasswordField();
  BGButton setPassword = new BGButton();
  BGTable passwordLog = new BGTable();

  public SPP_General() {
    setLayout(new GridBagLayout());
    String[] titles = { "Логин", "Период", "Доступ", "Сессий", "Алиасы", "Комментарий", "Пароль" };
    java.awt.Component[] fields = { login, period, access, session, alias, comment, password };
    for (int i = 0; i < titles.length; i++) {
      add(new JLabel(titles[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }
    setPassword.setText("Установить");
    setPassword.addActionListener(e -> setPassword());
    add(setPassword, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    JScrollPane log = new JScrollPane(passwordLog);
    BGTitleBorder logTitle = new BGTitleBorder();
    logTitle.setTitle(" Смена пароля ");
    log.setBorder(logTitle);
    add(log, new GridBagConstraints(0, 7, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    passwordLog.setHeader(rb_name, "password_log");
  }

  public void setData() {
    setPassword.setEnabled(id > 0);
    if (id <= 0) return;
    Document doc = getDocument(request("GeneralLoginInfo"));
    if (Utils.checkStatus(this, doc)) setDocument(doc);
    showPasswordLog();
  }

  private void showPasswordLog() {
    Document doc = getDocument(request("PasswordLog"));
    if (Utils.checkStatus(this, doc)) passwordLog.updateData(Utils.getNode(doc, "table"));
  }

  public void setDocument(Document doc) {
    Node node = Utils.getNode(doc, "login");
    login.setText(Utils.getAttributeValue(node, "login", ""));
    period.setDateString1(Utils.getAttributeValue(node, "date1", ""));
    period.setDateString2(Utils.getAttributeValue(node, "date2", ""));
    access.setSelectedIndex(Utils.parseIntString(Utils.getAttributeValue(node, "status", "0"), 0) == 0 ? 0 : 1);
    session.setText(Utils.getAttributeValue(node, "session", "0"));
    alias.setText(Utils.getAttributeValue(node, "alias", ""));
    comment.setText(Utils.getAttributeValue(node, "comment", ""));
  }

  /**
   * Saves the login; a new one (id 0 for the server) passes its id on to the other tabs.
   */
  public boolean updateData() {
    Request request = request("UpdateLoginInfo");
    request.setAttribute("lid", Math.max(id, 0));
    request.setContractID(cid);
    request.setAttribute("access", access.getSelectedIndex());
    request.setAttribute("session", String.valueOf(Utils.parseIntString(session.getText(), 0)));
    request.setAttribute("date1", period.getDateString1());
    request.setAttribute("date2", period.getDateString2());
    request.setAttribute("alias", alias.getText().trim());
    request.setAttribute("comment", comment.getText().trim());
    Document doc = getDocument(request);
    if (!Utils.checkStatus(this, doc)) return false;
    if (id <= 0) setLoginID(Utils.parseIntString(doc.getDocumentElement().getAttribute("lid"), -1));
    return true;
  }

  private void setPassword() {
    Request request = request("UpdatePassword");
    request.setAttribute("value", new String(password.getPassword()));
    if (Utils.checkStatus(this, getDocument(request))) {
      password.setText("");
      showPasswordLog();
    }
  }

  private Request request(String action) {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction(action);
    request.setAttribute("lid", id);
    return request;
  }
}

/*
 * Edits a login's general properties and its password inside the login editor. setData disables
 * the password button and loads nothing while id is 0 or less; otherwise it fills the fields from
 * GeneralLoginInfo through setDocument and then loads the password log. updateData sends the
 * fields as UpdateLoginInfo and, for a new login, hands the id from the reply to every sibling tab
 * through setLoginID. Every request is built by request, which sets module, module id, action and
 * the login id.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
public class SPP_General extends ServiceSubPropertiesPanel
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  JLabel login = new JLabel();
  BGControlPanel_07 period = new BGControlPanel_07();
  /**
   * The selected index is sent as access: 0 for the first entry, 1 for the second.
   */
  JComboBox access = new JComboBox(new String[] { "разрешен", "запрещен" });
  IntTextField session = new IntTextField();
  JTextField alias = new JTextField();
  JTextField comment = new JTextField();
  JPasswordField password = new JPasswordField();
  BGButton setPassword = new BGButton();
  JScrollPane jScrollPane1 = new JScrollPane();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
  BGTable passwordLog = new BGTable();

  public SPP_General()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // The bundle key password_log sets the log's columns; updateData makes one cell per column, so
    // without this header rows would have no cells. This call is outside the try, so a missing key
    // makes the constructor throw.
    passwordLog.setHeader(rb_name, "password_log");
  }

  private void jbInit() throws Exception
  {
    this.setLayout(gridBagLayout1);
    jLabel1.setText("Логин");
    jLabel2.setText("Период");
    jLabel3.setText("Доступ");
    jLabel4.setText("Сессий");
    jLabel5.setText("Алиасы");
    jLabel6.setText("Комментарий");
    jLabel7.setText("Пароль");
    setPassword.setText("Установить");
    setPassword.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setPassword_actionPerformed(e);
      }
    });
    bGTitleBorder1.setTitle(" Смена пароля ");
    jScrollPane1.setBorder(bGTitleBorder1);
    this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(login, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(period, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(access, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(session, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(alias, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel6, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(comment, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(jLabel7, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    this.add(password, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(setPassword, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    // The log spans all three columns and is the only component with vertical weight, so it takes
    // the spare height.
    this.add(jScrollPane1, new GridBagConstraints(0, 7, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jScrollPane1.getViewport().add(passwordLog, null);
  }

  public void setData()
  {
    // An id of 0 or less means the login isn't saved yet, so there is nothing to load and no
    // password to set.
    setPassword.setEnabled(id > 0);
    if (id <= 0) return;
    Document doc = getDocument(request("GeneralLoginInfo"));
    // The fields are refilled only on a good reply, but the password log is requested either way.
    if (Utils.checkStatus(this, doc)) setDocument(doc);
    showPasswordLog();
  }

  private void showPasswordLog()
  {
    Document doc = getDocument(request("PasswordLog"));
    if (Utils.checkStatus(this, doc)) passwordLog.updateData(Utils.getNode(doc, "table"));
  }

  public void setDocument(Document doc)
  {
    Node node = Utils.getNode(doc, "login");
    login.setText(Utils.getAttributeValue(node, "login", ""));
    period.setDateString1(Utils.getAttributeValue(node, "date1", ""));
    period.setDateString2(Utils.getAttributeValue(node, "date2", ""));
    // Status 0 selects the first access entry and any other number the second; for example "2"
    // selects index 1.
    access.setSelectedIndex(Utils.parseIntString(Utils.getAttributeValue(node, "status", "0"), 0) == 0 ? 0 : 1);
    session.setText(Utils.getAttributeValue(node, "session", "0"));
    alias.setText(Utils.getAttributeValue(node, "alias", ""));
    comment.setText(Utils.getAttributeValue(node, "comment", ""));
  }

  /**
   * Saves the login; a new one (id 0 for the server) passes its id on to the other tabs.
   */
  public boolean updateData()
  {
    Request request = request("UpdateLoginInfo");
    // A new login goes out as lid 0, so an id of -1 is sent as 0.
    request.setAttribute("lid", Math.max(id, 0));
    request.setContractID(cid);
    request.setAttribute("access", access.getSelectedIndex());
    // The session count is passed through parseIntString with 0 as fallback before being sent back
    // as text.
    request.setAttribute("session", String.valueOf(Utils.parseIntString(session.getText(), 0)));
    request.setAttribute("date1", period.getDateString1());
    request.setAttribute("date2", period.getDateString2());
    request.setAttribute("alias", alias.getText().trim());
    request.setAttribute("comment", comment.getText().trim());
    Document doc = getDocument(request);
    // On a failed reply id is left unchanged, so a later save of a new login still sends lid 0.
    if (!Utils.checkStatus(this, doc)) return false;
    // The new id is read from the lid attribute of the reply's root element, with -1 as fallback;
    // setLoginID sets it on this tab too. The password button stays disabled until setData runs
    // again.
    if (id <= 0) setLoginID(Utils.parseIntString(doc.getDocumentElement().getAttribute("lid"), -1));
    return true;
  }

  /**
   * The password is sent as plain text in the value attribute; the field is cleared and the log
   * reloaded only when the reply's status passes.
   */
  void setPassword_actionPerformed(ActionEvent e)
  {
    Request request = request("UpdatePassword");
    request.setAttribute("value", new String(password.getPassword()));
    if (Utils.checkStatus(this, getDocument(request)))
    {
      password.setText("");
      showPasswordLog();
    }
  }

  /**
   * Shared by all requests of this tab; lid here is the raw id, including -1 for an unsaved login.
   */
  private Request request(String action)
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction(action);
    request.setAttribute("lid", id);
    return request;
  }
}

/*
 * Lets the user ask the server for free logins in a closed interval and shows the result as a list
 * with a total. The constructor builds the layout through jbInit, and the Get button runs
 * sendButton_actionPerformed. That handler sends a FreeLogins request for the "call" module with
 * the two bounds and the optional card-exclusion flag. It then fills the count label and the text
 * area from the reply, and only when the reply's status check passes.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CallServiceConfigFreeLogins extends ServiceConfigTabbedPanel
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  IntTextField fromLogin = new IntTextField();
  JLabel jLabel2 = new JLabel();
  IntTextField toLogin = new IntTextField();
  JLabel jLabel3 = new JLabel();
  JButton sendButton = new JButton();
  Component component1;
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea freeLogins = new JTextArea();
  JPanel jPanel2 = new JPanel();
  JLabel jLabel4 = new JLabel();
  JLabel freeLoginsCount = new JLabel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  Component component2;
  JCheckBox exceptCard = new JCheckBox();

  /**
   * Any exception from jbInit is printed and swallowed, so the panel is still created, possibly
   * with only part of its layout.
   */
  public CallServiceConfigFreeLogins()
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
    // Both 8-pixel struts sit in columns with weightx 1.0, so they absorb spare width and keep the
    // other controls packed at their preferred sizes.
    component1 = Box.createHorizontalStrut(8);
    component2 = Box.createHorizontalStrut(8);
    setLayout(gridBagLayout1);
    jLabel1.setText("Свободные логины в интервале: [");
    fromLogin.setMinimumSize(new Dimension(4, 24));
    fromLogin.setPreferredSize(new Dimension(59, 24));
    fromLogin.setText("intTextField1");
    fromLogin.setColumns(5);
    jLabel2.setText(", ");
    toLogin.setMinimumSize(new Dimension(4, 24));
    toLogin.setPreferredSize(new Dimension(59, 24));
    toLogin.setText("intTextField2");
    jLabel3.setText("]");
    sendButton.setText("Получить");
    sendButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        sendButton_actionPerformed(e);
      }
    });
    jPanel1.setLayout(gridBagLayout2);
    freeLogins.setText("");
    jLabel4.setText("Всего свободно логинов:");
    jPanel2.setLayout(gridBagLayout3);
    freeLoginsCount.setText("");
    exceptCard.setText("Исключить карточки");
    // The form row goes in row 0 and the results scroll pane in row 1; only the scroll pane has
    // weighty 1.0, so it takes all extra height when the tab is resized.
    add(jPanel1,
            new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                    ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    jPanel1.add(jLabel1,
                new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(fromLogin,
                new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0
                            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jLabel2,
                new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    jPanel1.add(toLogin,
                new GridBagConstraints(3, 0, 1, 3, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jLabel3,
                new GridBagConstraints(4, 0, 0, 3, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    // The strut in column 4 is the only stretching cell in this row, so it pushes the Get button
    // in column 6 to the right edge.
    jPanel1.add(component1,
                new GridBagConstraints(4, 1, 2, 0, 1.0, 0.0
                            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(sendButton,
                new GridBagConstraints(6, 0, 1, 3, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel1.add(exceptCard,
                new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    add(jScrollPane1,
            new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    add(jPanel2,
            new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
    jPanel2.add(jLabel4,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel2.add(freeLoginsCount,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel2.add(component2,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // The text area goes into the scroll pane's viewport, so long login lists scroll instead of
    // enlarging the panel.
    jScrollPane1.getViewport().add(freeLogins, null);
  }

  /**
   * Sends the bounds as the raw text of the two fields and does no numeric check here, so any
   * validation happens on the server. The "ec" attribute is set to 1 only when the checkbox is
   * ticked and is left out otherwise. If Utils.checkStatus rejects the reply, both the count and
   * the list keep their previous contents.
   */
  void sendButton_actionPerformed(ActionEvent e)
  {
    Request req = new Request();
    req.setModule("call");
    req.setModuleID(mid);
    req.setAction("FreeLogins");
    req.setAttribute("from", fromLogin.getText());
    req.setAttribute("to", toLogin.getText());
    if(exceptCard.isSelected())
      req.setAttribute("ec", 1);
    Document doc = getDocument(req);
    if(Utils.checkStatus(this, doc))
    {
      String count = doc.getDocumentElement().getAttribute("count");
      // Expects at least one logins element under data in the reply and reads the whole list from
      // the single text node that is that element's first child.
      Element logins = (Element)Utils.getElementsByPath(doc, "/data/logins").item(0);
      String loginsEnum = logins.getFirstChild().getNodeValue();
      // The count is shown exactly as the server sent it in the root element's count attribute and
      // is not recomputed from the list; for example, a list "12%13%15" appears as three lines
      // whatever count says.
      freeLoginsCount.setText(count);
      // logins arrive separated by '%'
      freeLogins.setText(loginsEnum.replace('%','\n'));
    }
  }

}

/*
 * Undecorated window owned by a frame that shows a bordered list backed by a DefaultListModel.
 * Callers fill the list through getModel and show or hide the window with setVisible, which also
 * takes focus when the window appears.
 */
package seltevo.billing.module.services.call;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PopupList extends JWindow
{
  private BorderLayout borderLayout1 = new BorderLayout();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private DefaultListModel model = new DefaultListModel();
  private JPanel jPanel1 = new JPanel();

  private JList list = new JList();
  private Border border1;

  /**
   * Private, so outside code must supply an owner frame.
   */
  private PopupList()
  {
    this(null);
  }
  public PopupList(JFrame frame)
  {
    super(frame);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Sizes the window once, while the model is still empty; later model changes do not resize it
    // here.
    pack();
  }

  public DefaultListModel getModel()
  {
    return model;
  }

  /**
   * After showing, requests focus so the popup receives keyboard input; hiding skips the focus
   * request.
   */
  public void setVisible(boolean flag)
  {
    super.setVisible(flag);
    if(isVisible())
      requestFocus();
  }

  private void jbInit() throws Exception
  {
    border1 = BorderFactory.createLineBorder(Color.black,1);
    getContentPane().setLayout(borderLayout1);
    jPanel1.setLayout(gridBagLayout1);
    jPanel1.setBorder(border1);
    list.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        System.err.println("valueChanged = " + e);
      }
    });
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    // The list is bound to the same model getModel returns, so items added there appear in the
    // list.
    list.setModel(model);
    jPanel1.add(list,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                   ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                   new Insets(0,0,0,0), 0, 0));
  }
}

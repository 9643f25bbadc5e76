/*
 * Manages the stored configurations of a module: it lists them in a table, edits one at a time,
 * and marks which one is active. Two cards share one area: the table card, where Create, Open,
 * Delete and Set work, and the editor card with a title and free text, where Save and Cancel work.
 * Each handler switches the enabled buttons to match the card it shows. setData loads the list and
 * the active id through setDocument. Create and Open set the shared newConfig and config_id state,
 * Save reads that state to choose the request and where the returned row goes, and Set moves the
 * radio mark in column 1.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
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
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallServiceConfigModule extends ServiceConfigTabbedPanel
{
  /**
   * True from Create until Save succeeds. Save then inserts the returned row at the top instead of
   * replacing the selected row, and gives it no radio mark.
   */
  private boolean newConfig = false;
  /**
   * Id of the configuration being opened, deleted, set or saved. Create sets it to null so Save
   * sends no config_id, Open, Delete and Set take it from the selected row, and Save overwrites it
   * with the id in the reply when one is present.
   */
  private String config_id = null;

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout mainLayout = new GridBagLayout();
  GridBagLayout buttonLayout = new GridBagLayout();
  CardLayout tableCardLayout = new CardLayout();
  GridBagLayout infoLayout = new GridBagLayout();
  GridBagLayout noteLayout = new GridBagLayout();
  GridBagLayout gridBagLayout12 = new GridBagLayout();
  JScrollPane jScrollPane3 = new JScrollPane();
  JScrollPane jScrollPane4 = new JScrollPane();
  BGButton saveConfigButton = new BGButton();
  BGButton newConfigButton = new BGButton();
  BGButton openConfigButton = new BGButton();
  BGButton setConfigButton = new BGButton();
  BGButton deleteConfigButton = new BGButton();
  BGButton cancelConfigButton = new BGButton();
  BGTable bGTable1 = new BGTable();
  JTextArea configData = new JTextArea();
  JPanel mainPanel = new JPanel();
  JPanel tablePanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JPanel infoPanel = new JPanel();
  JPanel notePanel = new JPanel();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  TitledBorder titledBorder4;

  TitledBorder mainTB;
  TitledBorder titledBorder6;
  JLabel jLabel1 = new JLabel();
  JTextField configTitle = new JTextField();

  public CallServiceConfigModule()
  {
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Runs after the try block, so the table header is set even when jbInit fails.
    bGTable1.setHeader(rb_name, "nasconfig");
  }

  private void jbInit() throws Exception
  {
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Редактор NAS ");
    titledBorder4 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Комментарий ");
    mainTB = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Конфигурация ");
    titledBorder6 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Секрет ");
    setLayout(gridBagLayout1);
    configData.setText("");
    mainPanel.setLayout(mainLayout);
    tablePanel.setLayout(tableCardLayout);
    buttonPanel.setLayout(buttonLayout);
    infoPanel.setLayout(infoLayout);
    notePanel.setLayout(noteLayout);
    openConfigButton.setMargin(new Insets(2, 4, 2, 4));
    openConfigButton.setText("Открыть");
    openConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        openConfigButton_actionPerformed(e);
      }
    });
    setConfigButton.setMargin(new Insets(2, 4, 2, 4));
    setConfigButton.setText("Установить");
    setConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        setConfigButton_actionPerformed(e);
      }
    });
    deleteConfigButton.setMargin(new Insets(2, 4, 2, 4));
    deleteConfigButton.setText("Удалить");
    deleteConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        deleteConfigButton_actionPerformed(e);
      }
    });
    // Save and Cancel start disabled because the table card is visible first, and they are enabled
    // only while the editor card is shown.
    cancelConfigButton.setEnabled(false);
    cancelConfigButton.setMargin(new Insets(2, 4, 2, 4));
    cancelConfigButton.setText("Отменить");
    cancelConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        cancelConfigButton_actionPerformed(e);
      }
    });
    mainPanel.setBorder(mainTB);
    mainTB.setTitleColor(Color.black);
    saveConfigButton.setEnabled(false);
    saveConfigButton.setMargin(new Insets(2, 4, 2, 4));
    saveConfigButton.setText("Сохранить");
    saveConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        saveConfigButton_actionPerformed(e);
      }
    });
    newConfigButton.setMargin(new Insets(2, 4, 2, 4));
    newConfigButton.setText("Создать");
    newConfigButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        newConfigButton_actionPerformed(e);
      }
    });
    jLabel1.setText("Наименование: ");
    configTitle.setMinimumSize(new Dimension(4, 24));
    configTitle.setPreferredSize(new Dimension(67, 24));
    configTitle.setText("");
    add(mainPanel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    mainPanel.add(tablePanel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(buttonPanel,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The card names "table" and "editor" are the keys the handlers pass to tableCardLayout.show;
    // the card added first is visible initially, so the panel opens on the table.
    tablePanel.add(infoPanel, "table");
    tablePanel.add(notePanel, "editor");
    infoPanel.add(jScrollPane3,
                  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jScrollPane3.getViewport().add(bGTable1, null);
    jScrollPane4.getViewport().add(configData, null);
    // In the editor the title label and field share row 0, and the text area spans both columns in
    // row 1, taking all spare space.
    notePanel.add(jScrollPane4,
          new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    notePanel.add(jLabel1,
          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    notePanel.add(configTitle,
          new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    buttonPanel.add(newConfigButton,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
       ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
    buttonPanel.add(openConfigButton,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
    buttonPanel.add(deleteConfigButton,
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 10), 0, 0));
    buttonPanel.add(saveConfigButton,
                    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));
    buttonPanel.add(cancelConfigButton,
                    new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 10), 0, 0));
    buttonPanel.add(setConfigButton,
                    new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
  }

  /**
   * Builds a ModuleInfo request for this module instance and hands the reply straight to
   * setDocument, which does all the parsing.
   */
  public void setData()
  {
    Request request = new Request();
    request.setModule(module);
    request.setModuleID(mid);
    request.setAction("ModuleInfo");
    setDocument(getDocument(request));
  }

  /**
   * On a passing status it replaces the table rows from the "table" node and re-enables Create. It
   * then reads the config_id attribute of the "config" node, passing 0 as the parse fallback when
   * that attribute is absent or not a number.
   */
  public void setDocument(Document doc)
  {
    if (Utils.checkStatus(this, doc))
    {
      bGTable1.updateData(Utils.getNode(doc, "table"));
      newConfigButton.setEnabled(true);
      Node configNode = Utils.getNode(doc, "config");
      String config = Utils.getAttributeValue(configNode, "config_id", null);
      // mark the active config in the radio column
      bGTable1.setRadioValue(1, Utils.parseIntString(config, 0));
    }
  }

  /**
   * Clears config_id and both editor fields so that Save makes a new configuration rather than
   * overwriting the last one opened. It locks every table-card button and then shows the editor.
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
    tableCardLayout.show(tablePanel, "editor");
  }

  /**
   * Stops without a request when Utils.getRowID gives null. On a passing reply the title defaults
   * to "-" when the attribute is missing. The editor text is rebuilt from the children of the
   * config node: each child that has children adds its first child's value plus a newline. For
   * example, two elements holding "a" and "b" give "a\nb\n", while bare text nodes between them
   * are skipped because they have no children.
   */
  void openConfigButton_actionPerformed(ActionEvent e)
  {
    config_id = Utils.getRowID(this, bGTable1, "Выберите конфиг");
    if (config_id == null)
      return;
    newConfig = false;
    Request request = new Request();
    request.setModule(module);
    request.setAction("GetModuleConfig");
    request.setModuleID(mid);
    request.setAttribute("config_id", config_id);
    Document doc = getDocument(request);
    if (Utils.checkStatus(parentFrame, doc))
    {
      Node config = Utils.getNode(doc, "config");
      configTitle.setText(Utils.getAttributeValue(config, "title", "-"));
      configData.setText("");
      if (config.hasChildNodes())
      {
        NodeList rows = config.getChildNodes();
        for (int i = 0; i < rows.getLength(); i++)
        {
          Node row = rows.item(i);
          if (row.hasChildNodes())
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
      tableCardLayout.show(tablePanel, "editor");
    }
  }

  /**
   * Asks for confirmation and sends DeleteModuleConfig only on Yes. On success it removes the row
   * that is selected at that moment, which is the same row getRowID read, since nothing runs in
   * between.
   */
  void deleteConfigButton_actionPerformed(ActionEvent e)
  {
    config_id = Utils.getRowID(this, bGTable1, "Выберите конфиг");
    if (config_id == null)
      return;
    if (JOptionPane.showConfirmDialog(parentFrame, "Удалить конфиг?", "Удаление", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;
    Request request = new Request();
    request.setModule(module);
    request.setAction("DeleteModuleConfig");
    request.setModuleID(mid);
    request.setAttribute("config_id", config_id);
    Document doc = getDocument(request);
    if (Utils.checkStatus(parentFrame, doc))
      bGTable1.removeRow(bGTable1.getSelectedRow());
  }


  /**
   * Requires a non-blank title and sends the trimmed title and text. config_id is added only when
   * editing an existing configuration, and a new one sends none. The row is rebuilt only when the
   * reply carries id, user, dt and title. The id falls back to the current config_id, and the
   * other three have no fallback, so a reply missing any of them shows the error dialog and leaves
   * the editor open.
   */
  void saveConfigButton_actionPerformed(ActionEvent e)
  {
    if (configTitle.getText().trim().length() == 0)
    {
      JOptionPane.showMessageDialog(parentFrame, "Введите назначение", "Сообщение", JOptionPane.OK_OPTION);
      return;
    }
    Request request = new Request();
    request.setModule(module);
    request.setAction("UpdateModuleConfig");
    request.setModuleID(mid);
    request.setAttribute("id", id);
    if (config_id != null)
      request.setAttribute("config_id", config_id);
    request.setAttribute("title", configTitle.getText().trim());
    request.setAttribute("config", configData.getText().trim());
    Document doc = getDocument(request);
    if (Utils.checkStatus(parentFrame, doc))
    {

      Node config = Utils.getNode(doc, "config");

      config_id = Utils.getAttributeValue(config, "id", config_id);
      String userName = Utils.getAttributeValue(config, "user", null);
      String dt = Utils.getAttributeValue(config, "dt", null);
      String title = Utils.getAttributeValue(config, "title", null);
      if (config_id != null && userName != null && dt != null && title != null)
      {
        // The radio mark carries over only when an existing configuration is saved and its
        // selected row was already marked; a newly created configuration always starts unmarked.
        boolean selected = false;
        int rowIndex = bGTable1.getSelectedRow();
        if (rowIndex > -1)
        {
          Object value = bGTable1.getValueAt(rowIndex, 1);
          selected = !newConfig && value instanceof BGRadio && ((BGRadio)value).isSelected();
        }
        // Column order is id, radio, date, title, user; the radio has to stay in column 1 because
        // setDocument, Save and Set all read it there.
        Vector rowData = new Vector();
        rowData.addElement(config_id);
        rowData.addElement(new BGRadio(selected));
        rowData.addElement(dt);
        rowData.addElement(title);
        rowData.addElement(userName);
        // New rows go to the top. insertRow is used when rows exist and addRow when the table is
        // empty.
        if (newConfig)
        {
          if (bGTable1.getRowCount() > 0)
            bGTable1.insertRow(0, rowData);
          else
            bGTable1.addRow(rowData);
        }
        else
        {
          // Relies on the selected row still being the one opened. The row is removed and
          // reinserted at the same index. For example, with 5 rows and index 2, 4 rows remain and
          // 2 < 4, so it goes back at index 2. With index 4 (the last row), 4 is not < 4, so
          // addRow appends it, which is again the last position.
          bGTable1.removeRow(rowIndex);
          if (rowIndex > -1 && rowIndex < bGTable1.getRowCount())
            bGTable1.insertRow(rowIndex, rowData);
          else
            bGTable1.addRow(rowData);
        }
        // Returns to the table card with the same button states that Cancel restores.
        newConfigButton.setEnabled(true);
        openConfigButton.setEnabled(true);
        deleteConfigButton.setEnabled(true);
        saveConfigButton.setEnabled(false);
        cancelConfigButton.setEnabled(false);
        setConfigButton.setEnabled(true);
        tableCardLayout.show(tablePanel, "table");
      }
      else
      {
        JOptionPane.showMessageDialog(parentFrame, "config_id = null!!!", "Сообщение", JOptionPane.OK_OPTION);
      }
    }
  }


  /**
   * Discards the editor contents without contacting the server; newConfig and config_id keep their
   * values until the next Create or Open sets them again.
   */
  void cancelConfigButton_actionPerformed(ActionEvent e)
  {
    newConfigButton.setEnabled(true);
    openConfigButton.setEnabled(true);
    deleteConfigButton.setEnabled(true);
    saveConfigButton.setEnabled(false);
    cancelConfigButton.setEnabled(false);
    setConfigButton.setEnabled(true);
    tableCardLayout.show(tablePanel, "table");
  }

  /**
   * The selected index is captured before the request. On success only that row's radio is set and
   * every other BGRadio in column 1 is cleared, so at most one row stays marked. The radio objects
   * are changed in place, and repaint redraws the table, which happens whether or not the request
   * succeeded.
   */
  void setConfigButton_actionPerformed(ActionEvent e)
  {
    config_id = Utils.getRowID(this, bGTable1, "Выберите конфиг");
    if (config_id == null)
      return;
    Request request = new Request();
    request.setModule(module);
    request.setAction("SetModuleConfig");
    request.setModuleID(mid);
    request.setAttribute("config_id", config_id);
    int index = bGTable1.getSelectedRow();
    Document doc = getDocument(request);
    if (Utils.checkStatus(parentFrame, doc))
    {
      for (int i = 0; i < bGTable1.getRowCount(); i++)
      {
        Object value = bGTable1.getValueAt(i, 1);
        if (value instanceof BGRadio)
          ((BGRadio)value).setSelected((i == index));
      }
    }
    bGTable1.repaint();
  }
}

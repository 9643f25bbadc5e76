/*
 * Edits the RADIUS attribute rows of one service as name, value and realm triples, and sends them
 * back with the realm-inheritance settings. setData asks the server for "RadiusInfo", and
 * setDocument fills the table, the radio buttons and the realm-group field from the reply. The
 * add, delete and double-click handlers change only the local table model. Nothing reaches the
 * server until updateData hex-encodes every row and sends "UpdateRadiusInfo". The module, mid and
 * id fields inherited from ServiceSubPropertiesPanel pick the module instance and the record in
 * both requests.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceSubPropertiesPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SPP_RadiusAttribytes extends ServiceSubPropertiesPanel
{
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextField jTextField1 = new JTextField();
  JTextField jTextField2 = new JTextField();
  JComboBox jComboBox1 = new JComboBox();
  BGButton bGButton1 = new BGButton();
  BGButton bGButton2 = new BGButton();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel4 = new JPanel();
  BGTable table = new BGTable();
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  JPanel jPanel2 = new JPanel();
  JRadioButton globalAndLocal_RB = new JRadioButton();
  JRadioButton local_RB = new JRadioButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JTextField realmGroup_TF = new JTextField();
  BGTitleBorder bGTitleBorder1 = new BGTitleBorder();

  /**
   * Builds the layout first, so that the table and combo box exist before their header and items
   * are set. It then fills the attribute-name choices from the resource bundle named by rb_name.
   */
  public SPP_RadiusAttribytes()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    table.setHeader(rb_name, "radius_attr");

    ResourceBundle rb = ResourceBundle.getBundle(rb_name);
    if (rb == null) return;

    try
    {
      // The bundle value is split on ";" and each piece is trimmed, so "A; B" gives the items "A"
      // and "B". If the key or bundle cannot be read, the exception is swallowed and the combo box
      // stays empty.
      String radiusAttributes = rb.getString("radius.attrubyte");
      StringTokenizer st = new StringTokenizer(radiusAttributes, ";");
      while(st.hasMoreTokens())
      {
        jComboBox1.addItem(st.nextToken().trim());
      }
      // Index -1 clears the selection, so the editable combo box starts blank instead of showing
      // the first attribute.
      jComboBox1.setSelectedIndex(-1);
    }
    catch(Exception ex){}
  }

  /**
   * The panel has two rows. Row 0 holds the inheritance rules: the radio pair, plus the
   * realm-group label and field. Row 1 holds the attribute table, with an input strip below it:
   * name combo, value field (it takes the extra width), realm field, then the add and delete
   * buttons.
   */
  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Атрибуты ");
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), " Шаблоны ");
    this.setLayout(gridBagLayout1);
    jPanel1.setLayout(gridBagLayout2);
    jTextField1.setMinimumSize(new Dimension(114, 24));
    jTextField1.setPreferredSize(new Dimension(114, 24));
    jTextField1.setCaretPosition(0);
    jTextField1.setText("");
    jTextField1.setColumns(10);
    jPanel4.setLayout(gridBagLayout3);
    bGButton1.setIconFileName("/img/item_add.gif");
    bGButton1.setMargin(new Insets(0, 0, 0, 0));
    bGButton1.setText("");
    bGButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGButton1_actionPerformed(e);
      }
    });
    bGButton2.setIconFileName("/img/item_delete.gif");
    bGButton2.setMargin(new Insets(0, 0, 0, 0));
    bGButton2.setText("");
    bGButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGButton2_actionPerformed(e);
      }
    });
    table.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        table_mouseClicked(e);
      }
    });
    jPanel1.setBorder(titledBorder1);
    jComboBox1.setEditable(true);
    jTextField2.setMinimumSize(new Dimension(114, 24));
    jTextField2.setPreferredSize(new Dimension(114, 24));
    jTextField2.setColumns(10);
    // "global+local" is the default until setDocument applies the stored rp_mode.
    globalAndLocal_RB.setSelected(true);
    globalAndLocal_RB.setText("глобальные+локальные");
    local_RB.setText("только локальные");
    jPanel2.setLayout(gridBagLayout4);
    jLabel1.setText("Присваивать атрибуты:");
    jLabel2.setText("Группа REALMов:");
    realmGroup_TF.setMinimumSize(new Dimension(4, 24));
    realmGroup_TF.setPreferredSize(new Dimension(63, 24));
    bGTitleBorder1.setTitle(" Правила наследования ");
    jPanel2.setBorder(bGTitleBorder1);
    this.add(jPanel1,       new GridBagConstraints(0, 1, 1, 1, 0.6, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jPanel4,      new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel4.add(jComboBox1,     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    jPanel4.add(jTextField1,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    jPanel4.add(bGButton1,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    jPanel4.add(bGButton2,    new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    jPanel4.add(jTextField2,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    jPanel1.add(jScrollPane1,    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    this.add(jPanel2,        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(globalAndLocal_RB,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(table, null);
    // The group makes the two inheritance modes mutually exclusive.
    buttonGroup1.add(local_RB);
    buttonGroup1.add(globalAndLocal_RB);
    jPanel2.add(jLabel1,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    jPanel2.add(realmGroup_TF,   new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 50, 5, 5), 0, 0));
    jPanel2.add(local_RB,  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    jPanel2.add(jLabel2,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 0, 0));
  }

  /**
   * Each of the three columns becomes a separate list of hex strings, each followed by ", ". The
   * final trim removes only the last space. For example, rows named "ab" and "c" give atribut
   * "00610062, 0063,". Always returns true, whether or not a request was sent.
   */
  public boolean updateData() {

    StringBuffer atribut = new StringBuffer();
    StringBuffer value = new StringBuffer();
    StringBuffer realm = new StringBuffer();

    int n = table.getBGTableModel().getRowCount();
    for (int i = 0; i < n; i++) {
      RadiusAttribute ra = getRadiusAttributeFromRow(i);
      atribut.append(toHexString(ra.attrName));
      atribut.append(", ");
      value.append(toHexString(ra.attrValue));
      value.append(", ");
      realm.append(toHexString(ra.realm));
      realm.append(", ");
    }
    // With no module or a zero module ID, no request is sent, yet the method still reports
    // success.
    if(module != null && mid != 0) {
      Request request = new Request();
      request.setModule(module);
      request.setModuleID(mid);
      request.setAction("UpdateRadiusInfo");
      request.setAttribute("lid", String.valueOf(id));
      request.setAttribute("atribut", atribut.toString().trim());
      request.setAttribute("value", value.toString().trim());
      request.setAttribute("realm", realm.toString().trim());
      request.setAttribute("realm_group", realmGroup_TF.getText());
      // Maps the radio pair to the code that setDocument reads back: "0" for global+local, "1" for
      // local only.
      request.setAttribute("rp_mode", globalAndLocal_RB.isSelected() ? "0" : "1");
      getDocument(request);
    }
    return true;
  }

  /**
   * Writes each UTF-16 char as exactly four uppercase hex digits, so 'A' (0x0041) becomes "0041".
   * The receiver can therefore split the text at fixed widths, and commas or spaces inside values
   * cannot clash with the ", " list separator.
   */
  private String toHexString(String value)
  {
    final char HEX[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    int ch;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
    {
      ch = value.charAt(i);
      // Each mask keeps one nibble, and the shift moves it down to 0..15 so it can index HEX. The
      // digits run from the high nibble to the low one.
      buf.append(HEX[(ch & 0xf000) >> 12]);
      buf.append(HEX[(ch & 0x0f00) >> 8]);
      buf.append(HEX[(ch & 0x00f0) >> 4]);
      buf.append(HEX[ch & 0x000f]);
    }
    return buf.toString();
  }

  /**
   * Loads the stored attributes for record id. setDocument checks the reply status, so nothing
   * changes when the request fails.
   */
  public void setData() {
    Request request = new Request();
    request.setModule(module);
    request.setAction("RadiusInfo");
    request.setModuleID(mid);
    request.setAttribute("lid", String.valueOf(id));
    setDocument(getDocument(request));
  }

  /**
   * Only a reply that passes Utils.checkStatus changes the table, the radio pair or the
   * realm-group field.
   */
  public void setDocument(Document doc) {
    if (Utils.checkStatus(parentFrame, doc)) {
      table.updateData(Utils.getNode(doc, "table"));
      Element realmOptions = Utils.getElement(doc, "realmOptions");
      String rpMode = realmOptions.getAttribute("rp_mode");
      String realmGroup = realmOptions.getAttribute("realm_group");
      // Both buttons are set from the same rp_mode string, so "0" selects global+local and "1"
      // selects local only.
      globalAndLocal_RB.setSelected(rpMode.equals("0"));
      local_RB.setSelected(rpMode.equals("1"));
      realmGroup_TF.setText(realmGroup);
    }
  }

  /**
   * Appends a row built from the input strip. An attribute name can be picked or typed, because
   * the combo box is editable.
   */
  void bGButton1_actionPerformed(ActionEvent e)
  {
    Object item = jComboBox1.getSelectedItem();
    String value = jTextField1.getText().trim();
    String realm  = jTextField2.getText().trim();
    // A name and a value are required. The realm may be empty, and it is then stored as "" rather
    // than the "default" used for null cells.
    if (item == null || "".equals(value) || "".equals(item.toString().trim())) return;
    String atribut = item.toString();
    Vector row = new Vector();
    row.add(0, atribut);
    row.add(1, value);
    row.add(2, realm);
    table.getBGTableModel().addRow(row);
  }

  /**
   * Removes the selected row from the model only. The server copy changes at the next updateData.
   */
  void bGButton2_actionPerformed(ActionEvent e)
  {
    int row = table.getSelectedRow();
    if (row > -1) {
      table.getBGTableModel().removeRow(row);
    }
    else
      JOptionPane.showMessageDialog(parentFrame, "Выберите строку для удаления", "Сообщение", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Copies a row into the input strip so it can be edited and added again. The original row stays
   * in the table.
   */
  private void table_mouseClicked(MouseEvent e)
  {
    // Only a left-button double click is handled. Other buttons and single clicks are ignored.
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
    if (e.getClickCount() != 2) return;
    int selRow = table.getSelectedRow();
    RadiusAttribute ra = getRadiusAttributeFromRow(selRow);
    jComboBox1.setSelectedItem(ra.attrName);
    jTextField1.setText(ra.attrValue);
    jTextField2.setText(ra.realm);
  }
  /**
   * Reads columns 0, 1 and 2 as name, value and realm. These are the same positions bGButton1 uses
   * when it builds a row.
   */
  private RadiusAttribute getRadiusAttributeFromRow(int row)
  {
    TableModel model = table.getModel();
    RadiusAttribute ra = new RadiusAttribute();
    String name  = (String)model.getValueAt(row, 0);
    String value = (String)model.getValueAt(row, 1);
    String realm = (String)model.getValueAt(row, 2);
    // A missing realm cell becomes "default", so updateData and the double-click handler always
    // get a non-null realm.
    if (realm == null) realm = "default";
    ra.attrName  = name;
    ra.attrValue = value;
    ra.realm     = realm;
    return ra;
  }
}

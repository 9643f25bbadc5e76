/*
 * Provides an address search panel: it loads city, area, street and quarter lists from the server,
 * sends the typed address as a search request, shows the results page by page, and opens a
 * contract tab when a result row is double-clicked. setData must run first, because it fills both
 * the combo models and the four vectors that the type-ahead popup filters. The Find button and the
 * page controls both go through setQuery, which reads every input field and the current page.
 * Pressing Enter in an editable combo shows popupList, listing that combo's loaded entries that
 * contain the typed text.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.BGButton;
import seltevo.billing.module.common.BGControlPanel_11;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.common.ListItem;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.contract.ContractEditor;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CallServiceConfigFind extends ServiceConfigTabbedPanel
{
  GridBagLayout addressGB = new GridBagLayout();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  /**
   * Shared type-ahead popup for all four combos. ComboBox_actionPerformed clears and refills its
   * model on each edit and places it under whichever combo fired.
   */
  PopupList popupList = null;
  JScrollPane jScrollPane2 = new JScrollPane();
  BGTable tableAddress = new BGTable();
  JPanel addressPanel = new JPanel();
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder2;
  TitledBorder titledBorder3;
  JLabel cityLabel = new JLabel();
  JLabel areaLabel = new JLabel();
  JLabel streetLabel = new JLabel();
  JLabel houseLabel = new JLabel();
  JLabel fracLabel = new JLabel();
  JLabel korpusLabel = new JLabel();
  JLabel flatLabel = new JLabel();
  JLabel quarterLabel = new JLabel();
  JLabel podLabel = new JLabel();
  JLabel floorLabel = new JLabel();
  JComboBox cityComboBox = new JComboBox();
  JComboBox areaComboBox = new JComboBox();
  JComboBox streetComboBox = new JComboBox();
  JComboBox quarterComboBox = new JComboBox();
  IntTextField houseField = new IntTextField();
  JTextField fracField = new JTextField();
  IntTextField korpusField = new IntTextField();
  IntTextField flatField = new IntTextField();
  IntTextField podField = new IntTextField();
  IntTextField floorField = new IntTextField();
  BGButton bGFind = new BGButton();
  BGControlPanel_11 bGControlPanel_111 = new BGControlPanel_11();
  JLabel totalLabel = new JLabel();

  /**
   * Filter sources for the popup, each holding ListItem entries built by setDocument. Index order
   * follows the child order of the matching XML node.
   */
  Vector cityVector = new Vector();
  Vector areaVector = new Vector();
  Vector streetVector = new Vector();
  Vector quarterVector = new Vector();

  public CallServiceConfigFind()
  {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    tableAddress.setHeader(rb_name, "find");
    // This instance replaces the one jbInit created. The combo handlers use this one, which
    // carries only the focus listener added below.
    popupList = new PopupList(parentFrame);
    // While the popup is visible, losing focus makes it ask for focus back, so it stays usable
    // until it is hidden.
    popupList.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        System.err.println("focusGained");
        super.focusGained(e);
      }
      public void focusLost(FocusEvent e){
        System.err.println("focusLost");
        super.focusLost(e);
        if(popupList.isVisible()) popupList.requestFocus();
      }
    });
  }

  /**
   * Builds the widget tree. The four editable combos share one handler and pass a mode number to
   * select their vector. Results go to the lower panel.
   */
  private void jbInit() throws Exception
  {
    titledBorder2 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Адрес ");
    titledBorder3 = new TitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153),2)," Результаты поиска ");
    setLayout(gridBagLayout1);
    addressPanel.setLayout(addressGB);
    cityLabel.setText(" Город: ");
    areaLabel.setText(" Район: ");
    streetLabel.setText(" Улица: ");
    houseLabel.setText(" Дом: ");
    fracLabel.setText(" Дробь: ");
    korpusLabel.setText(" Корпус: ");
    flatLabel.setText(" Квартира: ");
    quarterLabel.setText(" Квартал: ");
    podLabel.setText(" Подъезд: ");
    floorLabel.setText(" Этаж: ");
    bGFind.setBackground(Color.yellow);
    bGFind.setFont(new Font("Dialog", 1, 14));
    bGFind.setForeground(Color.blue);
    bGFind.setText(" Искать ");
    bGFind.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGFind_actionPerformed(e);
      }
    });
    jPanel2.setLayout(gridBagLayout4);
    jPanel2.setBorder(titledBorder3);
    addressPanel.setBorder(titledBorder2);
    tableAddress.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        tableAddress_mouseClicked(e);
      }
    });
    houseField.setMinimumSize(new Dimension(59, 24));
    houseField.setPreferredSize(new Dimension(59, 24));
    fracField.setMinimumSize(new Dimension(59, 24));
    fracField.setColumns(5);
    fracField.setHorizontalAlignment(SwingConstants.CENTER);
    flatField.setMinimumSize(new Dimension(59, 24));
    flatField.setPreferredSize(new Dimension(59, 24));
    podField.setMinimumSize(new Dimension(59, 24));
    podField.setPreferredSize(new Dimension(59, 24));
    korpusField.setMinimumSize(new Dimension(59, 24));
    korpusField.setPreferredSize(new Dimension(59, 24));
    floorField.setMinimumSize(new Dimension(59, 24));
    floorField.setPreferredSize(new Dimension(59, 24));
    cityComboBox.setDebugGraphicsOptions(0);
    cityComboBox.setEditable(true);
    // The combo has no items yet, so nothing is selected until setDocument installs a model.
    cityComboBox.setSelectedIndex(-1);
    // Mode numbers used by ComboBox_actionPerformed: 1 is city, 2 is area, 3 is street and 4 is
    // quarter.
    ActionListener lst_city = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        ComboBox_actionPerformed(e,1);
      }
    };
    cityComboBox.addActionListener(lst_city);
    areaComboBox.setEditable(true);
    ActionListener lst_area = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        ComboBox_actionPerformed(e,2);
      }
    };
    areaComboBox.addActionListener(lst_area);
    streetComboBox.setEditable(true);
    ActionListener lst_street = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        ComboBox_actionPerformed(e,3);
      }
    };
    streetComboBox.addActionListener(lst_street);
    quarterComboBox.setEditable(true);
    ActionListener lst_quarter = new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        ComboBox_actionPerformed(e,4);
      }
    };
    quarterComboBox.addActionListener(lst_quarter);
    // The address panel takes no extra height (weighty 0.0), and the results panel below takes all
    // of it (weighty 1.0).
    this.add(addressPanel,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jPanel2,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // Address grid: each of columns 0 to 4 holds a label in row 0, its field in row 1, a second
    // label in row 2 and its field in row 3.
    addressPanel.add(areaLabel,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    // The Find button sits in column 5 and spans all four rows, so it is as tall as the whole
    // address grid.
    addressPanel.add(bGFind,     new GridBagConstraints(5, 0, 1, 4, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(cityLabel,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(cityComboBox,  new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(streetLabel,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(streetComboBox,     new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(quarterLabel,   new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(areaComboBox,      new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(quarterComboBox,   new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(houseLabel,   new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(houseField,    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(flatLabel,            new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(flatField,      new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(fracLabel,    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(fracField,   new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(podLabel,     new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(podField,      new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(korpusLabel,  new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(korpusField,  new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    addressPanel.add(floorLabel,   new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    addressPanel.add(floorField,     new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    // Results panel: the total label and the page control share row 0, and the table's scroll pane
    // spans both columns of row 1.
    jPanel2.add(jScrollPane2,     new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    jPanel2.add(bGControlPanel_111,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 5), 0, 0));
    jPanel2.add(totalLabel,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
    jScrollPane2.getViewport().add(tableAddress, null);
    popupList = new PopupList((JFrame)this.getTopLevelAncestor());
    popupList.addComponentListener(new ComponentAdapter(){
      public void componentHidden(ComponentEvent e){
        super.componentHidden(e);
      }
    });
    // When this popup loses focus while visible, it requests focus again and is raised above other
    // windows.
    popupList.addFocusListener(new FocusAdapter(){
      public void focusLost(FocusEvent e){
        System.err.println("Lost");
        if(popupList.isVisible()){
          popupList.requestFocus();
          popupList.toFront();
        }
      }
    });
    // Places the popup's top edge its own height above y=100, using whatever height the popup has
    // at this point.
    popupList.setLocation(100,100-popupList.getHeight());

    // The page control starts at page 1 of 1 until a search reports the real page counts.
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    // Page navigation events are routed to bGControlPanel_111_propertyChange, which decides which
    // of them trigger a query.
    bGControlPanel_111.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        bGControlPanel_111_propertyChange(e);
      }
    });
  }
  /**
   * Asks the server for the address lookup lists (action FindAddressInfo) and hands the reply to
   * setDocument.
   */
  public void setData(){
    Request request = new Request();
    request.setModule(module);      // Устанавливаем имя модуля
    request.setModuleID(mid);
    request.setAction("FindAddressInfo");        // Устанавливаем имя запроса
    setDocument(getDocument(request));
  }
  /**
   * Does nothing unless Utils.checkStatus accepts the reply. On success it sets four combo models
   * and then appends to the four filter vectors.
   */
  public void setDocument(Document doc){
    if(Utils.checkStatus(this,doc)){
      // The combo models are built from the same nodes that the loops below read into the vectors,
      // so a popup entry and a combo entry come from one XML item.
      cityComboBox.setModel(Utils.buildComboBox(Utils.getNode(doc,"cities"),null));
      streetComboBox.setModel(Utils.buildComboBox(Utils.getNode(doc,"streets"),null));
      areaComboBox.setModel(Utils.buildComboBox(Utils.getNode(doc,"areas"),null));
      quarterComboBox.setModel(Utils.buildComboBox(Utils.getNode(doc,"quarters"),null));

      // Each child of a node becomes a ListItem and is appended. Nothing here clears a vector, so
      // a second call adds a second copy of every entry.
      Node cityNode = Utils.getNode(doc, "cities");
      if( cityNode!=null && cityNode.hasChildNodes() ){
        NodeList list = cityNode.getChildNodes();
        for( int i=0; i<list.getLength(); i++ ){
          Node item = list.item(i);
          String item_name = Utils.getAttributeValue(item, "title", null);
          ListItem li = new ListItem(item_name);
          // The text and the 'id' attribute both come from the node's title attribute; only the
          // fallback argument differs (null versus "0").
          li.setAttribute("id", Utils.getAttributeValue(item, "title", "0"));
          cityVector.addElement(li);
        }
      }
      Node areaNode = Utils.getNode(doc, "areas");
      if( areaNode!=null && areaNode.hasChildNodes() ){
        NodeList list = areaNode.getChildNodes();
        for( int i=0; i<list.getLength(); i++ ){
          Node item = list.item(i);
          String item_name = Utils.getAttributeValue(item, "title", null);
          ListItem li = new ListItem(item_name);
          li.setAttribute("id", Utils.getAttributeValue(item, "title", "0"));
          areaVector.addElement(li);
        }
      }
      Node streetNode = Utils.getNode(doc, "streets");
      if( streetNode!=null && streetNode.hasChildNodes() ){
        NodeList list = streetNode.getChildNodes();
        for( int i=0; i<list.getLength(); i++ ){
          Node item = list.item(i);
          String item_name = Utils.getAttributeValue(item, "title", null);
          ListItem li = new ListItem(item_name);
          li.setAttribute("id", Utils.getAttributeValue(item, "title", "0"));
          streetVector.addElement(li);
        }
      }
      Node quarterNode = Utils.getNode(doc, "quarters");
      if( quarterNode!=null && quarterNode.hasChildNodes() ){
        NodeList list = quarterNode.getChildNodes();
        for( int i=0; i<list.getLength(); i++ ){
          Node item = list.item(i);
          String item_name = Utils.getAttributeValue(item, "title", null);
          ListItem li = new ListItem(item_name);
          li.setAttribute("id", Utils.getAttributeValue(item, "title", "0"));
          quarterVector.addElement(li);
        }
      }
    }
  }
  /**
   * The id of the combo's item. Typed text that was never picked from the list stands for the item
   * of that title; text that names none, or an empty combo, sends 0, which sets no condition.
   */
  Object getSelectedID(JComboBox comboBox){
    Object selected = comboBox.getSelectedItem();
    // An item picked from the list is a ComboBoxItem, so its object is returned directly.
    if(selected instanceof ComboBoxItem) return ((ComboBoxItem)selected).getObject();
    // Typed text is a plain String. It is trimmed and compared to each item's toString, so " Main
    // " finds the item shown as "Main". The matched item is cast to ComboBoxItem.
    for(int i=0; i<comboBox.getItemCount(); i++){
      if(comboBox.getItemAt(i).toString().equals(String.valueOf(selected).trim())) return ((ComboBoxItem)comboBox.getItemAt(i)).getObject();
    }
    // Returned when no item matches, including a null selection, which String.valueOf turns into
    // "null".
    return "0";
  }
  /**
   * Sends the search (action FindAddress) with the four combo ids, the raw text of the number
   * fields, the trimmed fraction text, and the page number from the page control.
   */
  void setQuery(){
    Request request = new Request();
    request.setModule(module);      // Устанавливаем имя модуля
    request.setModuleID(mid);
    request.setAction("FindAddress");        // Устанавливаем имя запроса

    request.setAttribute("cityid",getSelectedID(cityComboBox));
    request.setAttribute("areaid",getSelectedID(areaComboBox));
    request.setAttribute("streetid",getSelectedID(streetComboBox));
    // These texts are sent as typed. Only the fraction field is trimmed, so spaces in the other
    // fields reach the server.
    request.setAttribute("house",houseField.getText());
    request.setAttribute("frac",fracField.getText().trim());
    request.setAttribute("korpus",korpusField.getText());
    request.setAttribute("flat",flatField.getText());
    request.setAttribute("quarterid",getSelectedID(quarterComboBox));
    request.setAttribute("pod",podField.getText());
    request.setAttribute("floor",floorField.getText());

    // The page is the control's current value. That value is 1 after the Find button, or wherever
    // the navigation buttons left it.
    request.setAttribute("page",String.valueOf(bGControlPanel_111.getCurrentValue()));
    Document doc = getDocument(request);
    if(Utils.checkStatus(this,doc)){
      // The table node drives the table rows, the page control and the total.
      Node node = Utils.getNode(doc,"table");
      tableAddress.updateData(node);
      // Page counts come from the reply, with 1 passed as the fallback for both current and
      // maximum page. The total label uses 0 as its fallback.
      bGControlPanel_111.setCurrentValue(Utils.parseIntString(Utils.getAttributeValue(node,"currentPage",null),1));
      bGControlPanel_111.setMaxValue(Utils.parseIntString(Utils.getAttributeValue(node,"maxPage",null),1));
      totalLabel.setText("Всего: "+Utils.parseIntString(Utils.getAttributeValue(node,"allRecord",null),0));
    }
  }
  /**
   * A new search always asks for page 1. Otherwise the page reached in an earlier search would be
   * sent with the new conditions.
   */
  void bGFind_actionPerformed(ActionEvent e)
  {
    bGControlPanel_111.setCurrentValue(1);
    bGControlPanel_111.setMaxValue(1);
    setQuery();
  }
  /**
   * Opens the clicked result as a contract editor tab in the shell frame.
   */
  void tableAddress_mouseClicked(MouseEvent e)
  {
    int mod = e.getModifiers();
    // Only double clicks with the left button are handled. A single click, or a click with any
    // other button, returns early.
    if((mod & InputEvent.BUTTON1_MASK)==0) return;
    if(e.getClickCount()!=2) return;
    // The row id is parsed with -1 as the fallback argument, and the row title is read from column
    // 1. A tab opens only for a positive id with a non-null title.
    int cid=Utils.parseIntString(Utils.getRowID(this,tableAddress,"Выберите строку"),-1);
    String title = Utils.getRowID(this,tableAddress,"Выберите строку",1);
    if(cid>0&&title!=null){
     ((ShellFrame)parentFrame).addTab(new ContractEditor(parentFrame,setup,cid,title));
    }
  }
  /**
   * Re-runs the query for the four navigation events and ignores other property changes from the
   * page control.
   */
  void bGControlPanel_111_propertyChange(PropertyChangeEvent e)
  {
    String name = e.getPropertyName();
    // This is a substring search in a space-separated list, so "toFirst" is found at index 0 and
    // "toNext" at index 15. The test is > -1 rather than > 0 so that index 0 counts.
    if(name!=null&&"toFirst toPrev toNext toLast".indexOf(name)>-1){
      setQuery();
    }
  }



  /**
   * Handles Enter in an editable combo: it shows the popup, empties it, places it below the firing
   * combo and lists that combo's entries containing the typed text.
   */
  void ComboBox_actionPerformed(ActionEvent e,int mode) {
    String name = e.getActionCommand();
    // An editable JComboBox fires "comboBoxEdited" when editing is committed. Plain selection
    // changes carry another command and are ignored.
    if (name != null && "comboBoxEdited".equals(name)) {
      // The combo's screen position is read so the popup can be placed directly under it, at the
      // combo's width and 150 pixels tall.
      Point p = ((JComboBox)e.getSource()).getLocationOnScreen();
      // The popup is shown before its model is refilled, and the removeAllElements call below
      // drops the previous combo's matches.
      popupList.setVisible(true);
      String findText;
      ListItem listItem;
      DefaultListModel model = popupList.getModel();
      model.removeAllElements();
      if(mode==1){
        popupList.setLocation(p.x,p.y+cityComboBox.getHeight());
        popupList.setSize(cityComboBox.getWidth(),150);
        // getSelectedObjects returns an empty array when nothing is selected, so this relies on
        // the edited text being the selection.
        findText = cityComboBox.getSelectedObjects()[0].toString().trim();
        for(int i=0; i<cityVector.size(); i++){
          listItem = (ListItem)cityVector.get(i);
          // The match is a case-sensitive containment test: "ark" lists both "Park" and "Clark".
          // Empty text is found at index 0 in every title, so all entries are listed.
          if( listItem.getText().indexOf(findText)>-1 ) model.addElement(listItem);
        }
      }
      else if(mode==2){
        popupList.setLocation(p.x,p.y+areaComboBox.getHeight());
        popupList.setSize(areaComboBox.getWidth(),150);
        findText = areaComboBox.getSelectedObjects()[0].toString().trim();
        for(int i=0; i<areaVector.size(); i++){
          listItem = (ListItem)areaVector.get(i);
          if( listItem.getText().indexOf(findText)>-1 ) model.addElement(listItem);
        }
      }
      else if(mode==3){
        popupList.setLocation(p.x,p.y+streetComboBox.getHeight());
        popupList.setSize(streetComboBox.getWidth(),150);
        findText = streetComboBox.getSelectedObjects()[0].toString().trim();
        for(int i=0; i<streetVector.size(); i++){
          listItem = (ListItem)streetVector.get(i);
          if( listItem.getText().indexOf(findText)>-1 ) model.addElement(listItem);
        }
      }
      else if(mode==4){
        popupList.setLocation(p.x,p.y+quarterComboBox.getHeight());
        popupList.setSize(quarterComboBox.getWidth(),150);
        findText = quarterComboBox.getSelectedObjects()[0].toString().trim();
        for(int i=0; i<quarterVector.size(); i++){
          listItem = (ListItem)quarterVector.get(i);
          if( listItem.getText().indexOf(findText)>-1 ) model.addElement(listItem);
        }
      }
    }
  }

  /**
   * City-only variant of the popup logic. It keeps the current popup list and refills it from
   * cityVector only when the list is empty.
   */
  void cityComboBox_actionPerformed(ActionEvent e) {
    String name = e.getActionCommand();
    if (name != null && "comboBoxEdited".equals(name)) {
      DefaultListModel model = popupList.getModel();
      // A non-empty model is left as is, so the list still shows the matches from the previous
      // edit.
      if( model.size()==0 ){
        String findText;
        ListItem listItem;
        model.removeAllElements();
        findText = cityComboBox.getSelectedObjects()[0].toString().trim();
        for(int i=0; i<cityVector.size(); i++){
          listItem = (ListItem)cityVector.get(i);
          if( listItem.getText().indexOf(findText)>-1 ) model.addElement(listItem);
        }
      }
      Point p = ((JComboBox)e.getSource()).getLocationOnScreen();
      popupList.setLocation(p.x,p.y+cityComboBox.getHeight());
      popupList.setSize(cityComboBox.getWidth(),150);
      // An already visible popup is only refocused and raised. A hidden one is made visible.
      if(popupList.isVisible()){
        popupList.requestFocus();
        popupList.show();
        popupList.toFront();
      }
      else{
        popupList.setVisible(true);
      }
    }
  }

}

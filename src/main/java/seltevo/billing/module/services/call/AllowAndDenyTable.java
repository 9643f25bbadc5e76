/*
 * Shows and edits an ordered list of allow/deny rules as a seven-column table: action, year,
 * month, day of month, day of week, hours and minutes. setRowData fills the table from the child
 * nodes of an XML element. The row methods add, copy, move and delete rows, and getData turns
 * every row back into one string. The year editor combo is state shared by these methods:
 * setRowData adds any year it reads that the combo lacks, so that value can still be chosen.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BGObject_01;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AllowAndDenyTable extends BGTable {
  /**
   * Editor for the year column, kept as a field so setRowData can add to its choices after
   * construction.
   */
  private JComboBox year = null;

  public AllowAndDenyTable() {
    super();

    // Only the action and year columns (indexes 0 and 1) can be edited in the table; the other
    // five columns hold BGObject_01 values.
    tableModel = new DefaultTableModel() {
        public boolean isCellEditable(int rowIndex, int columnIndex) {
          boolean edit = false;
          if (columnIndex < 2) edit = true;
          return edit;
        }
      };
    setModel(tableModel);
    getSelectionModel().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    tableModel.setColumnCount(7);
    setColumnProperties( 0, "Действие",   60, 60, 60 );
    setColumnProperties( 1, "Год",        50, 50, 50 );
    setColumnProperties( 2, "Месяц",      70, -1, -1 );
    setColumnProperties( 3, "День месяца",70, -1, -1 );
    setColumnProperties( 4, "День недели",70, -1, -1);
    setColumnProperties( 5, "Часы",       70, -1, -1 );
    setColumnProperties( 6, "Минуты",     70, -1, -1 );

    JComboBox action =  new JComboBox();
     action.addItem("allow");
     action.addItem("deny");

     Calendar now = new GregorianCalendar();
     int yy = now.get(Calendar.YEAR);

     // With a current year of N, the choices are "*", N and N+1, all stored as strings.
     year =  new JComboBox();
     year.addItem("*");
     year.addItem(yy+"");
     year.addItem((yy+1)+"");

     getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(action));
     getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(year));

  }

  public void setRowData(Node rows) {
    // Existing rows are cleared first, so a null or childless node leaves the table empty.
    removeRows();

    if (rows == null) return;
    if (!rows.hasChildNodes()) return;
    NodeList list = rows.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {

      Node item = list.item(i);
      // A missing yy attribute gives an empty string, which is then added to the year choices like
      // any other unseen value.
      String yy = Utils.getAttributeValue(item, "yy", "");


      // Добавление запси в перечень возможных
    boolean isNew = true;
    for (int j = 0; j < year.getItemCount(); j++) {
      if (yy.equals(year.getItemAt(j))) {
        isNew = false;
        break;
        }
    }
    if (isNew) {
      year.addItem(yy);
    }

    // This column order must match the constructor's headers, because getData depends on these
    // indexes.
    Vector rowData = new Vector(5, 5);
      rowData.addElement(Utils.getAttributeValue(item, "action", "deny"));
      rowData.addElement(yy);
      rowData.addElement(new BGObject_01(1,12,1,Utils.getAttributeValue(item, "mm", "0")));
      rowData.addElement(new BGObject_01(1,31,1,Utils.getAttributeValue(item, "dm", "0")));
      rowData.addElement(new BGObject_01(1,7,1, Utils.getAttributeValue(item, "ww", "0")));
      rowData.addElement(new BGObject_01(0,23,1, Utils.getAttributeValue(item, "hh", "0")));
      rowData.addElement(new BGObject_01(0,55,5,Utils.getAttributeValue(item, "hm", "0")));
      tableModel.addRow(rowData);

    }
  }
  public String getData() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < getRowCount(); i++) {
      for (int j = 0; j < getColumnCount(); j++) {
        Object cell = getValueAt(i, j);
        // Columns 0 and 1 are appended as they are. Every later cell is cast to BGObject_01, so a
        // row built any other way would throw ClassCastException here.
        if (j < 2)
          buf.append(cell);
          else buf.append(((BGObject_01)cell).getValue());
        // Cells are joined with '_' and rows with ';', with no trailing separator. For example,
        // two rows come out as a_b_c_d_e_f_g;a_b_c_d_e_f_g.
        if (j < (getColumnCount() - 1)) buf.append('_');
      }
      if (i < (getRowCount() - 1)) buf.append(';');
    }
    return buf.toString();
  }

  /**
   * A new row defaults to deny for any year ("*").
   */
  public void addRowData() {
      Vector rowData = new Vector(5, 5);
      rowData.addElement("deny");
      rowData.addElement("*");

      rowData.addElement(new BGObject_01(1,12,1,0L));
      rowData.addElement(new BGObject_01(1,31,1,0L));
      rowData.addElement(new BGObject_01(1,7,1, 0L));
      rowData.addElement(new BGObject_01(0,23,1, 0L));
      rowData.addElement(new BGObject_01(0,55,5, 0L));

      tableModel.addRow(rowData);
      repaint();
  }

  public void upRow() {
    int row = getSelectedRow();
    // Row 0 or no selection (-1) is left as it is; otherwise the single selected row moves up one
    // place.
    if (row > 0) {
      tableModel.moveRow(row, row, row - 1);
      repaint();
    }
  }

  public void downRow() {
    int row = getSelectedRow();
    // A selection on the last row, or no selection, is left in place.
    if((row >= 0) && (row < getRowCount() - 1)) {
      tableModel.moveRow(row, row, row + 1);
      repaint();
    }
  }

  public void copyRow() {
    int pos = getSelectedRow();
    if (pos > -1) {
      // Appends a default row, then overwrites each of its cells with the value from the selected
      // row.
      addRowData();
      int lastPos = getRowCount()-1;
      for (int i = 0; i < getColumnCount(); i++){
        setValueAt(getValueAt(pos, i), lastPos, i);
      }
    }
    repaint();
  }

  public void deleteRowData() {
    int row = getSelectedRow();
    // Without a selection, getSelectedRow returns -1 and nothing is removed.
    if ((row > -1) && (row < getRowCount())) tableModel.removeRow(row);
    repaint();
  }
}

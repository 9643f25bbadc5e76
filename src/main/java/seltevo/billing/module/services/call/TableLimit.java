/*
 * Shows limits in a read-only, single-selection Swing table whose five columns are filled from
 * LimitData objects. setRowData empties the shared tableModel and rebuilds it from the child
 * elements of an XML node, turning each one that has a "type" attribute into a LimitData. buildRow
 * turns a LimitData into the row cells, putting the LimitData object itself in column 0 so it can
 * be read back through getDefaultModel. addRow, updateRow and moveRow then change that same model
 * in place.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableLimit extends BGTable {

    public TableLimit() {
        // Cells can't be edited from the table, so rows change only through the methods below.
        tableModel = new DefaultTableModel() {

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
        this.setModel(tableModel);
        getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tableModel.setColumnCount(5);
        setColumnProperties(0, "ID", 0, 0, 0);
        setColumnProperties(1, "Тип", 30, 30, 30);
        setColumnProperties(2, "Ограничение", 150, 150, 200);
        setColumnProperties(3, "Период", 150, 150, 150);
        setColumnProperties(4, "Комментарий", -1, -1, -1);

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setRowData(Node rows) {
        // Each call replaces the old rows rather than adding to them.
        while (tableModel.getRowCount() > 0) {
            tableModel.removeRow(0);
        }

        if (rows != null && rows.hasChildNodes()) {
            NodeList items = rows.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                Node item = items.item(i);
                String typeString = Utils.getAttributeValue(item, "type", null);
                // Children without a "type" attribute are skipped, and a type that can't be parsed
                // is stored as -1.
                if (typeString != null) {
                    LimitData limit = new LimitData();
                    limit.setType(Utils.parseIntString(typeString, -1));
                    limit.setParam1(Utils.getAttributeValue(item, "param1", "0"));
                    limit.setParam2(Utils.getAttributeValue(item, "param2", "0"));
                    limit.setDate1(Utils.getAttributeValue(item, "date1", ""));
                    limit.setDate2(Utils.getAttributeValue(item, "date2", ""));
                    limit.setServices(Utils.getAttributeValue(item, "sid", ""));
                    limit.setComment(Utils.getAttributeValue(item, "comment", ""));
                    // getElementsByTagName matches every descendant named "item", not only direct
                    // children.
                    NodeList timeCondition = ((Element) item).getElementsByTagName("item");
                    // each condition is written as hh_dw_dm_mm, conditions are joined with '-'
                    StringBuffer buf = new StringBuffer();
                    for (int j = 0; j < timeCondition.getLength(); j++) {
                        Element tc = (Element) timeCondition.item(j);
                        int hh, mm, dm, dw;
                        try {
                            // An empty attribute counts as 0, so hh="9", dw="", dm="", mm="30"
                            // gives "9_0_0_30", and a second condition is added after a '-'.
                            hh = ("".equals(tc.getAttribute("hh"))) ? 0 : Integer.parseInt(tc.getAttribute("hh"));
                            dw = ("".equals(tc.getAttribute("dw"))) ? 0 : Integer.parseInt(tc.getAttribute("dw"));
                            dm = ("".equals(tc.getAttribute("dm"))) ? 0 : Integer.parseInt(tc.getAttribute("dm"));
                            mm = ("".equals(tc.getAttribute("mm"))) ? 0 : Integer.parseInt(tc.getAttribute("mm"));
                            if(buf.length() > 0) {
                                buf.append('-');
                            }
                            buf.append(hh);
                            buf.append("_");
                            buf.append(dw);
                            buf.append("_");
                            buf.append(dm);
                            buf.append("_");
                            buf.append(mm);
                            // The whole buffer is stored after each parsed condition, so the last
                            // call holds every condition. If none parse, the time condition is
                            // never set.
                            limit.setTimeCondition(buf.toString());
                        } catch (Exception ex) {
                            // Nothing is appended until all four values parse, so a bad condition
                            // is dropped whole and leaves no partial text.
                            continue;
                        }

                    }
                    addRow(limit);

                }
            }
        }
    }

    private Vector buildRow(LimitData limit) {
        Vector rowData = new Vector(5);
        rowData.addElement(limit);
        rowData.addElement(String.valueOf(limit.getType()));
        StringBuffer buf = new StringBuffer();
        // For types 1 and 2, a param1 of "0" shows "allow" and any other value shows "deny". For
        // type 4, param1 is read as hundredths, so "1250" shows 12.5. A non-numeric value throws
        // out of buildRow.
        if (limit.getType() == 1 || limit.getType() == 2) {
            buf.append(limit.getParam1().equals("0") ? "allow" : "deny");
        } else if (limit.getType() == 4) {
        	float f = Float.parseFloat(limit.getParam1()) / 100;
        	buf.append(Float.toString(f));
        } else {
            buf.append(limit.getParam1());
        }
        buf.append(" ");
        // param2 is shown as a word for types 2, 3 and 4, and as its raw text for any other type.
        if (limit.getType() == 2) {
            buf.append("0".equals(limit.getParam2()) ? "вход" : "работа");
        } else if (limit.getType() == 3 || limit.getType() == 4) {
            buf.append("0".equals(limit.getParam2()) ? "за месяц" : "за день");
        } else {
            buf.append(limit.getParam2());
        }
        rowData.addElement(buf.toString());
        // When both dates are empty, the cell shows " - ".
        rowData.addElement(limit.getDate1() + " - " + limit.getDate2());
        rowData.addElement(limit.getComment());
        return rowData;
    }

    public void addRow(LimitData limit) {
        tableModel.addRow(buildRow(limit));
    }

    public void updateRow(int row, LimitData limit) {
        // The new row goes in first, which pushes the old row down to row + 1, where it is then
        // removed. row must already exist.
        Vector rowData = buildRow(limit);
        tableModel.insertRow(row, rowData);
        tableModel.removeRow(row + 1);
    }

    /**
     * direction 0 swaps the selected row with the one above it and 1 with the one below. Other
     * values, or a row already at that edge, change nothing.
     */
    public void moveRow(int direction) {
        int row = getSelectedRow();

        if (row == -1) {
            return;
        }

        // Moving the upper neighbour down to the selected index has the same effect as moving the
        // selected row up.
        if (direction == 0 && row != 0) {
            Vector row_up = (Vector) tableModel.getDataVector().get(row - 1);
            tableModel.removeRow(row - 1);
            tableModel.insertRow(row, row_up);
            row -= 1;
        }
        // For example, with row 2 selected, row 3 is taken out and put back at index 2, so the
        // selected row ends up at index 3.
        if (direction == 1 && row != tableModel.getRowCount() - 1) {
            Vector row_down = (Vector) tableModel.getDataVector().get(row + 1);
            tableModel.removeRow(row + 1);
            tableModel.insertRow(row, row_down);
            row += 1;
        }

    }

    public DefaultTableModel getDefaultModel() {
        return tableModel;
    }

    private void jbInit() throws Exception {
    }
}

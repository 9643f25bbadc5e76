package seltevo.billing.module.common.table;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A table whose columns come from a bundle key, "title:width[:radio];..." per column, and whose
 * rows come from the server's table/data/row elements (attributes f0..fn).
 */
public class BGTable extends JTable {
	protected DefaultTableModel tableModel = new DefaultTableModel() {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private boolean[] radio = new boolean[0];

	public BGTable() {
		setModel(tableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultRenderer(Object.class, new javax.swing.table.DefaultTableCellRenderer() {
			private final JRadioButton button = new JRadioButton();

			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
				if(!(value instanceof BGRadio)) return super.getTableCellRendererComponent(table, value, selected, focus, row, column);
				button.setSelected(((BGRadio) value).isSelected());
				button.setHorizontalAlignment(CENTER);
				button.setBackground(selected ? table.getSelectionBackground() : table.getBackground());
				return button;
			}
		});
	}

	public void setHeader(String rbName, String key) {
		String[] columns = ResourceBundle.getBundle(rbName).getString(key).split(";");
		tableModel.setColumnCount(columns.length);
		radio = new boolean[columns.length];
		for(int i = 0; i < columns.length; i++) {
			String[] parts = columns[i].split(":");
			int width = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
			setColumnProperties(i, parts[0].trim(), width, -1, -1);
			radio[i] = parts.length > 2 && parts[2].trim().equals("radio");
		}
	}

	/**
	 * Column header and widths; -1 leaves a width as it is.
	 */
	public void setColumnProperties(int col, String title, int width, int minWidth, int maxWidth) {
		TableColumn column = getColumnModel().getColumn(col);
		column.setHeaderValue(title);
		if(minWidth >= 0) column.setMinWidth(minWidth);
		if(maxWidth >= 0) column.setMaxWidth(maxWidth);
		if(width >= 0) column.setPreferredWidth(width);
		getTableHeader().repaint();
	}

	/**
	 * The rows of the table element; radio columns get unselected radios.
	 */
	public void updateData(Node table) {
		removeRows();
		Node data = table == null ? null : ((Element) table).getElementsByTagName("data").item(0);
		for(Node row = data == null ? null : data.getFirstChild(); row != null; row = row.getNextSibling()) {
			if(!(row instanceof Element)) continue;
			Vector cells = new Vector();
			for(int i = 0; i < tableModel.getColumnCount(); i++) {
				cells.add(i < radio.length && radio[i] ? new BGRadio(false) : ((Element) row).getAttribute("f" + i));
			}
			tableModel.addRow(cells);
		}
	}

	public void removeRows() {
		tableModel.setRowCount(0);
	}

	/**
	 * A row outside the table is left alone.
	 */
	public void removeRow(int row) {
		if(row >= 0 && row < tableModel.getRowCount()) tableModel.removeRow(row);
	}

	public void insertRow(int row, Vector data) {
		tableModel.insertRow(row, data);
	}

	public void addRow(Vector data) {
		tableModel.addRow(data);
	}

	/**
	 * Selects the radio of the row whose column 0 is idValue, and clears the others.
	 */
	public void setRadioValue(int radioCol, int idValue) {
		for(int i = 0; i < tableModel.getRowCount(); i++) {
			Object cell = tableModel.getValueAt(i, radioCol);
			if(cell instanceof BGRadio) ((BGRadio) cell).setSelected(String.valueOf(idValue).equals(tableModel.getValueAt(i, 0)));
		}
		repaint();
	}

	/**
	 * The idCol value of the row whose radio is selected, or null.
	 */
	public String getRadioValue(int idCol, int radioCol) {
		for(int i = 0; i < tableModel.getRowCount(); i++) {
			Object cell = tableModel.getValueAt(i, radioCol);
			if(cell instanceof BGRadio && ((BGRadio) cell).isSelected()) return (String) tableModel.getValueAt(i, idCol);
		}
		return null;
	}

	public DefaultTableModel getBGTableModel() {
		return tableModel;
	}
}

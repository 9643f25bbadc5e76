/*
 * Shows ListItems as check boxes inside a scroll pane. The check state lives in each ListItem, not
 * in the JList's own selection. A click flips the clicked item's flag, and `getListValues`
 * collects the ids of the checked items. The model must hold only ListItems.
 */
package seltevo.billing.module.common;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

/**
 * A list of ListItems that are checked by a click.
 */
public class BGControlPanel_08 extends JPanel {
	private final JList list = new JList();

	public BGControlPanel_08() {
		super(new BorderLayout());
		// A single check box is reused to paint every row. The `selected` flag is ignored, so the
		// JList's own selection highlight never shows.
		list.setCellRenderer(new ListCellRenderer() {
			private final JCheckBox box = new JCheckBox();

			public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
				box.setText(String.valueOf(value));
				box.setSelected(((ListItem) value).isSelected());
				box.setBackground(l.getBackground());
				return box;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The result is -1 only when the list is empty.
				int index = list.locationToIndex(e.getPoint());
				if(index < 0) return;
				ListItem item = (ListItem) list.getModel().getElementAt(index);
				item.setSelected(!item.isSelected());
				// The item's flag changed without the model noticing, so the list is repainted by
				// hand.
				list.repaint();
			}
		});
		add(new JScrollPane(list));
	}

	public JList getList() {
		return list;
	}

	/**
	 * The ids of the checked items, separated by commas.
	 */
	public String getListValues() {
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < list.getModel().getSize(); i++) {
			ListItem item = (ListItem) list.getModel().getElementAt(i);
			// For example, checked items with ids 3 and 7 give "3,7", and no checked items give
			// "".
			if(item.isSelected()) result.append(result.length() > 0 ? "," : "").append(item.getAttribute("id"));
		}
		return result.toString();
	}

	public void setTitledBorder1(TitledBorder border) {
		setBorder(border);
	}
}

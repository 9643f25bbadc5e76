/*
 * Shows one combo box per Condition field, each listing "*" and then 1 up to that field's MAX, so
 * a box's selected index equals the stored value. setData points the editor at a Condition and
 * loads its values. "Готово" writes the indices back into that same array and switches the
 * parent's CardLayout to its "list" card.
 */
package seltevo.billing.module.tariff;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits a Condition in place, "*" (0) being any value; "Готово" returns to the "list" card of the
 * parent.
 */
public class ConditionEditor extends JPanel {
	private static final String[] NAMES = { "Час", "День недели", "День месяца", "Месяц" };
	/**
	 * Index 0 is "*", so the hour box offers 1 to 23 and the month box 1 to 12.
	 */
	private static final int[] MAX = { 23, 7, 31, 12 };
	private final JComboBox[] fields = new JComboBox[4];
	private Condition condition = new Condition();

	public ConditionEditor() {
		super(new FlowLayout(FlowLayout.LEFT));
		for(int i = 0; i < fields.length; i++) {
			fields[i] = new JComboBox();
			fields[i].addItem("*");
			for(int value = 1; value <= MAX[i]; value++) fields[i].addItem(String.valueOf(value));
			add(new JLabel(NAMES[i]));
			add(fields[i]);
		}
		JButton done = new JButton("Готово");
		done.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for(int i = 0; i < fields.length; i++) {
					// The index is the value itself: picking "12" in the month box (index 12)
					// stores 12. The parent must use a CardLayout holding a "list" card.
					condition.values[i] = fields[i].getSelectedIndex();
				}
				((CardLayout) getParent().getLayout()).show(getParent(), "list");
			}
		});
		add(done);
	}

	public void setData(Condition condition) {
		this.condition = condition;
		// JComboBox rejects an index past its last item, so a stored value above the field's MAX
		// makes this throw.
		for(int i = 0; i < fields.length; i++) fields[i].setSelectedIndex(condition.values[i]);
	}

	public Condition getData() {
		return condition;
	}
}

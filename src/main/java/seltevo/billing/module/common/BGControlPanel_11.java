/*
 * A page navigator. The four buttons compute a target page, clamp it to 1..max, update the label
 * and fire a property change named after the button. The owner calls `setMaxValue` and
 * `setCurrentValue` and listens for these events.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Pages: the buttons move the current page and fire toFirst, toPrev, toNext or toLast.
 */
public class BGControlPanel_11 extends JPanel {
	private final JLabel label = new JLabel();
	private int current = 1, max = 1;

	public BGControlPanel_11() {
		super(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		add(button("<<", "toFirst", 0));
		add(button("<", "toPrev", 1));
		add(label);
		add(button(">", "toNext", 2));
		add(button(">>", "toLast", 3));
		showPages();
	}

	private JButton button(String text, final String event, final int kind) {
		JButton result = new JButton(text);
		result.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int old = current;
				// Kind 0 means the first page, 1 the previous, 2 the next, and 3 the last.
				int page = kind == 0 ? 1 : kind == 1 ? current - 1 : kind == 2 ? current + 1 : max;
				page = Math.max(1, Math.min(max, page));
				// For example, with current 1 and max 5, "<" clamps to 1 and nothing happens,
				// while ">>" moves to 5 and fires `toLast` (1 to 5). When max is below 1, every
				// target clamps to 1.
				if(page == old) return;
				setCurrentValue(page);
				firePropertyChange(event, old, page);
			}
		});
		return result;
	}

	private void showPages() {
		label.setText(current + " / " + max);
	}

	/**
	 * This method neither clamps nor fires events. The caller must keep the value within 1..max.
	 */
	public void setCurrentValue(int value) {
		current = value;
		showPages();
	}

	public void setMaxValue(int value) {
		max = value;
		showPages();
	}

	public int getCurrentValue() {
		return current;
	}
}

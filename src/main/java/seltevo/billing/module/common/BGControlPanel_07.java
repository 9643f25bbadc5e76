/*
 * Two eight-column text fields hold the start and end of a period. The text is neither parsed nor
 * checked here, so callers must validate the dates.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A period: two dates as dd.MM.yyyy, an empty one open.
 */
public class BGControlPanel_07 extends JPanel {
	private final JTextField date1 = new JTextField(8);
	private final JTextField date2 = new JTextField(8);

	public BGControlPanel_07() {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		add(new JLabel("с"));
		add(date1);
		add(new JLabel("по"));
		add(date2);
	}

	/**
	 * The text is trimmed, so a field holding only spaces reads as empty, meaning an open bound.
	 */
	public String getDateString1() {
		return date1.getText().trim();
	}

	public String getDateString2() {
		return date2.getText().trim();
	}

	public void setDateString1(String date) {
		date1.setText(date);
	}

	public void setDateString2(String date) {
		date2.setText(date);
	}
}

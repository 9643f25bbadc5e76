/*
 * A month drop-down plus a year spinner, read back as the first day of the chosen month.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A month of a year.
 */
public class BGControlPanel_10 extends JPanel {
	private static final String[] MONTHS = { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август", "Сентябрь",
			"Октябрь", "Ноябрь", "Декабрь" };
	private final JComboBox month = new JComboBox(MONTHS);
	/**
	 * Years range from 1990 to 2100, starting at 2000.
	 */
	private final JSpinner year = new JSpinner(new SpinnerNumberModel(2000, 1990, 2100, 1));

	public BGControlPanel_10() {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// The "#" pattern shows the year without grouping separators.
		year.setEditor(new JSpinner.NumberEditor(year, "#"));
		add(month);
		add(year);
	}

	/**
	 * The current month.
	 */
	public void setDate() {
		Calendar now = new GregorianCalendar();
		month.setSelectedIndex(now.get(Calendar.MONTH));
		year.setValue(now.get(Calendar.YEAR));
	}

	public Calendar getCalendar() {
		// The month index is zero-based like `Calendar.MONTH`, and the time fields are zero. For
		// example, the third entry with 2024 gives 1 March 2024 at midnight.
		return new GregorianCalendar((Integer) year.getValue(), month.getSelectedIndex(), 1);
	}
}

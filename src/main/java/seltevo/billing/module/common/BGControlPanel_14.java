/*
 * Two date spinners in dd.MM.yyyy form a period. Each getter returns a new Calendar that still
 * carries the time of day.
 */
package seltevo.billing.module.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A period from a begin date to an end date.
 */
public class BGControlPanel_14 extends javax.swing.JPanel {
	private final JSpinner begin = new JSpinner(new SpinnerDateModel());
	private final JSpinner end = new JSpinner(new SpinnerDateModel());

	public BGControlPanel_14() {
		begin.setEditor(new JSpinner.DateEditor(begin, "dd.MM.yyyy"));
		end.setEditor(new JSpinner.DateEditor(end, "dd.MM.yyyy"));
		add(begin);
		add(end);
	}

	/**
	 * From the first of this month to today.
	 */
	public void setDate() {
		Calendar first = new GregorianCalendar();
		// Only the day changes, so the begin date keeps the current time of day.
		first.set(Calendar.DATE, 1);
		begin.setValue(first.getTime());
		end.setValue(new Date());
	}

	public Calendar getBeginDate() {
		return calendar(begin);
	}

	public Calendar getEndDate() {
		return calendar(end);
	}

	/**
	 * A new Calendar is made on each call, so callers may change it freely.
	 */
	private static Calendar calendar(JSpinner spinner) {
		Calendar result = new GregorianCalendar();
		result.setTime((Date) spinner.getValue());
		return result;
	}
}

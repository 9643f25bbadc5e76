/*
 * A modal day picker. `setVisible(true)` blocks until OK or cancel disposes it. OK copies the
 * spinner's date into `calendar` and cancel clears it.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Picks a day; getCalendar is null when the dialog was cancelled.
 */
public class CalendarDialog extends JDialog {
	private final JSpinner day = new JSpinner(new SpinnerDateModel());
	private Calendar calendar;

	public CalendarDialog(Frame owner) {
		// The dialog is modal, so `setCalendar` must be called before it is shown.
		super(owner, "Дата", true);
		getContentPane().setLayout(new FlowLayout());
		day.setEditor(new JSpinner.DateEditor(day, "dd.MM.yyyy"));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Отмена");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calendar = new GregorianCalendar();
				calendar.setTime((Date) day.getValue());
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing the window without either button leaves `calendar` unchanged, which is
				// null on the first showing.
				calendar = null;
				dispose();
			}
		});
		getContentPane().add(day);
		getContentPane().add(ok);
		getContentPane().add(cancel);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * This sets the spinner only. The result is still null until OK is pressed.
	 */
	public void setCalendar(Calendar c) {
		day.setValue(c.getTime());
	}

	public Calendar getCalendar() {
		return calendar;
	}
}

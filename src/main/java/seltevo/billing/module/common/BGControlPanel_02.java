/*
 * Lays out four buttons in a right-aligned row. Every listener the owner adds receives all four
 * buttons, and the owner tells them apart by action command.
 */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons ok, cancel, reset and help; each sends its name as the action command.
 */
public class BGControlPanel_02 extends JPanel {
	/**
	 * This field is declared before `buttons` because fields initialise in textual order, and the
	 * array needs `reset` already built.
	 */
	private final JButton reset = button("reset", "Сбросить");
	private final JButton[] buttons = { button("ok", "OK"), button("cancel", "Отмена"), reset, button("help", "Справка") };

	public BGControlPanel_02() {
		super(new FlowLayout(FlowLayout.RIGHT));
		for(int i = 0; i < buttons.length; i++) add(buttons[i]);
	}

	private static JButton button(String command, String text) {
		JButton result = new JButton(text);
		result.setActionCommand(command);
		return result;
	}

	/**
	 * Each call adds the listener to all four buttons. Adding the same listener twice delivers
	 * every click twice.
	 */
	public void addActionListener(ActionListener listener) {
		for(int i = 0; i < buttons.length; i++) buttons[i].addActionListener(listener);
	}

	public void setResetButtonVisible(boolean visible) {
		reset.setVisible(visible);
	}
}

package seltevo.billing.module.common;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class BGButton extends JButton {
	/**
	 * The icon from that classpath path.
	 */
	public void setIconFileName(String name) {
		setIcon(new ImageIcon(BGButton.class.getResource(name)));
	}
}

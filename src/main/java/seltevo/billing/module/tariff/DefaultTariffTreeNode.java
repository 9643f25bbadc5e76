package seltevo.billing.module.tariff;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the tariff tree: the component it is shown as, and the panel that edits it.
 */
public class DefaultTariffTreeNode extends DefaultMutableTreeNode {
	protected JPanel getEditorPanel() {
		return new JPanel();
	}

	public Component getView() {
		return new JLabel(String.valueOf(getUserObject()));
	}
}

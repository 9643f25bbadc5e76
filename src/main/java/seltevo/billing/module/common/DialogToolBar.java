/*
 * Turns a list of names into buttons, using a fixed table of captions. Every button forwards its
 * event to the single listener given by `setDefaultButtons`.
 */
package seltevo.billing.module.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A tool bar whose buttons send their names as action commands.
 */
public class DialogToolBar extends JToolBar {
	/**
	 * Maps known command names to captions. A name not found here is shown as its own caption.
	 */
	private static final Hashtable TITLES = new Hashtable();
	static {
		TITLES.put("newItem", "Новый");
		TITLES.put("copyItem", "Копировать");
		TITLES.put("editItem", "Редактировать");
		TITLES.put("deleteItem", "Удалить");
		TITLES.put("refresh", "Обновить");
		TITLES.put("upItem", "Вверх");
		TITLES.put("downItem", "Вниз");
	}
	private ActionListener listener;

	public void setDefaultButtons(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * One button per name; "separator" is a separator.
	 */
	public void setToolBar(Vector names) {
		// Calling this again replaces every earlier button.
		removeAll();
		for(int i = 0; i < names.size(); i++) {
			Object name = names.get(i);
			if("separator".equals(name)) {
				addSeparator();
				continue;
			}
			JButton button = new JButton(TITLES.containsKey(name) ? (String) TITLES.get(name) : (String) name);
			button.setActionCommand((String) name);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The listener is read at click time, so it may be set before or after
					// `setToolBar`, but it must be set before any click.
					listener.actionPerformed(e);
				}
			});
			add(button);
		}
	}
}

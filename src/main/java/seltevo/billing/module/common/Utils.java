package seltevo.billing.module.common;

import seltevo.billing.common.CommonUtils;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {
	/**
	 * True for a reply with status ok; otherwise the server's message is shown.
	 */
	public static boolean checkStatus(Component parent, Document doc) {
		String message = doc == null ? "Нет ответа сервера." : null;
		if(doc != null && !"ok".equals(doc.getDocumentElement().getAttribute("status"))) {
			message = doc.getDocumentElement().getTextContent();
		}
		if(message != null) JOptionPane.showMessageDialog(parent, message, "Ошибка", JOptionPane.ERROR_MESSAGE);
		return message == null;
	}

	/**
	 * The first element of that name, or a new empty one when the reply has none.
	 */
	public static Node getNode(Document doc, String name) {
		Node node = doc.getElementsByTagName(name).item(0);
		return node == null ? doc.createElement(name) : node;
	}

	public static Element getElement(Document doc, String name) {
		return (Element) getNode(doc, name);
	}

	/**
	 * The elements of the path's last name, such as logins of /data/logins.
	 */
	public static NodeList getElementsByPath(Document doc, String path) {
		return doc.getElementsByTagName(path.substring(path.lastIndexOf('/') + 1));
	}

	public static String getAttributeValue(Node node, String attr, String def) {
		if(!(node instanceof Element) || !((Element) node).hasAttribute(attr)) return def;
		return ((Element) node).getAttribute(attr);
	}

	public static int parseIntString(String s, int def) {
		return CommonUtils.parseIntString(s, def);
	}

	public static String getRowID(Component parent, BGTable table, String message) {
		return getRowID(parent, table, message, 0);
	}

	/**
	 * The value in the column of the selected row; without a selection the message is shown (if
	 * any) and null is returned.
	 */
	public static String getRowID(Component parent, BGTable table, String message, int column) {
		int row = table.getSelectedRow();
		if(row < 0) {
			if(message != null && message.length() > 0) JOptionPane.showMessageDialog(parent, message);
			return null;
		}
		Object value = table.getValueAt(row, column);
		return value == null ? null : value.toString();
	}

	/**
	 * A ComboBoxItem(id, title) for each item of the list, the one with selectedId selected.
	 */
	public static ComboBoxModel buildComboBox(Node list, String selectedId) {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for(Node item = list == null ? null : list.getFirstChild(); item != null; item = item.getNextSibling()) {
			if(!(item instanceof Element)) continue;
			ComboBoxItem entry = new ComboBoxItem(getAttributeValue(item, "id", ""), getAttributeValue(item, "title", ""));
			model.addElement(entry);
			if(entry.getObject().equals(selectedId)) model.setSelectedItem(entry);
		}
		return model;
	}

	/**
	 * A ListItem(title) with the attribute id for each item of the list.
	 */
	public static void buildList(JList list, Node items) {
		DefaultListModel model = new DefaultListModel();
		for(Node item = items == null ? null : items.getFirstChild(); item != null; item = item.getNextSibling()) {
			if(!(item instanceof Element)) continue;
			ListItem entry = new ListItem(getAttributeValue(item, "title", ""));
			entry.setAttribute("id", getAttributeValue(item, "id", ""));
			model.addElement(entry);
		}
		list.setModel(model);
	}

	public static void clearCalendarHour(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	public static String convertCalendarToString(Calendar c) {
		return convertCalendarToString(c, "dd.MM.yyyy");
	}

	public static String convertCalendarToString(Calendar c, String pattern) {
		return c == null ? null : new SimpleDateFormat(pattern).format(c.getTime());
	}

	public static boolean confirmDelete(Component parent, String what) {
		return JOptionPane.showConfirmDialog(parent, "Удалить " + what + "?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * The resource bundle of the panel's own class.
	 */
	public static String getRBName(Object panel) {
		return panel.getClass().getName();
	}

	/**
	 * The image /img/&lt;name&gt;.gif.
	 */
	public static Icon getIcon(String name) {
		return new ImageIcon(Utils.class.getResource("/img/" + name + ".gif"));
	}
}

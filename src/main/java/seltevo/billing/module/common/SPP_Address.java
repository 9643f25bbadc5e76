/*
 * Edits a login's address. `setData` fetches AddressInfo, and `setDocument` fills four combo boxes
 * and seven text fields from it. `updateData` sends every id and number together with the composed
 * address text. The module, mid, cid and id fields are inherited, so `init` and the id must be set
 * first.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.services.ServiceSubPropertiesPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The address tab of the login editor (AddressInfo, saved by UpdateAddressInfo with the address
 * text that the address search reads: city, area, street, house, frac, korpus, pod, floor, flat,
 * quarter, separated by commas).
 */
public class SPP_Address extends ServiceSubPropertiesPanel {
	/**
	 * The lists, their id attributes and the combo boxes share one index: city, area, street,
	 * quarter.
	 */
	private static final String[] LISTS = { "cities", "areas", "streets", "quarters" };
	private static final String[] IDS = { "cityid", "areaid", "streetid", "quarterid" };
	private static final String[] NUMBERS = { "house", "frac", "korpus", "pod", "floor", "flat" };
	private final JComboBox[] lists = new JComboBox[4];
	private final JTextField[] numbers = new JTextField[6];
	private final JTextField comment = new JTextField();

	public SPP_Address() {
		setLayout(new GridBagLayout());
		String[] titles = { "Город", "Район", "Улица", "Квартал", "Дом", "Дробь", "Корпус", "Подъезд", "Этаж", "Квартира", "Комментарий" };
		for(int i = 0; i < titles.length; i++) {
			// Rows 0 to 3 are combo boxes, 4 to 9 the numbers, and 10 the comment. Only frac (row
			// 5) is a free-text field. The other numbers accept digits only.
			JComponent field = i < 4 ? (lists[i] = new JComboBox()) : i < 10 ? (numbers[i - 4] = i == 5 ? new JTextField(5) : new IntTextField())
					: comment;
			add(new JLabel(titles[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 0, 5), 0, 0));
			add(field, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 0, 5), 0, 0));
		}
	}

	public void setData() {
		Request request = new Request();
		request.setModule(module);
		request.setModuleID(mid);
		request.setAction("AddressInfo");
		request.setAttribute("lid", id);
		Document doc = getDocument(request);
		if(Utils.checkStatus(this, doc)) setDocument(doc);
	}

	public void setDocument(Document doc) {
		// If the reply lacks `address`, an empty element comes back, so every field takes its
		// default and each list selects id "0".
		Node address = Utils.getNode(doc, "address");
		for(int i = 0; i < lists.length; i++) {
			lists[i].setModel(Utils.buildComboBox(Utils.getNode(doc, LISTS[i]), Utils.getAttributeValue(address, IDS[i], "0")));
		}
		for(int i = 0; i < numbers.length; i++) numbers[i].setText(Utils.getAttributeValue(address, NUMBERS[i], ""));
		comment.setText(Utils.getAttributeValue(address, "comment", ""));
	}

	/**
	 * Saves the address of a login that has an id; the parts left empty are blank in the text.
	 */
	public boolean updateData() {
		// A login without a positive id sends nothing and counts as saved.
		if(id <= 0) return true;
		Request request = new Request();
		request.setModule(module);
		request.setModuleID(mid);
		request.setContractID(cid);
		request.setAction("UpdateAddressInfo");
		request.setAttribute("lid", id);
		String[] parts = new String[10];
		for(int i = 0; i < lists.length; i++) {
			ComboBoxItem item = (ComboBoxItem) lists[i].getSelectedItem();
			// The cast holds because `buildComboBox` stores the id as a String.
			String itemId = item == null ? "0" : (String) item.getObject();
			request.setAttribute(IDS[i], itemId);
			// The quarter goes last, to position 9. An id of "0", including the no-selection case,
			// becomes a blank, so a null item is never used here.
			parts[i == 3 ? 9 : i] = "0".equals(itemId) ? " " : item.toString();
		}
		for(int i = 0; i < numbers.length; i++) {
			String value = numbers[i].getText().trim();
			// Empty numbers are sent as "0", except frac, which is sent as typed.
			request.setAttribute(NUMBERS[i], i == 1 ? value : value.length() == 0 ? "0" : value);
			// House through flat fill positions 3 to 8.
			parts[i + 3] = value.length() == 0 ? " " : value;
		}
		StringBuffer address = new StringBuffer();
		// Blank parts are a single space, so the positions stay fixed. For example, only city A
		// and house 5 give "A,  ,  , 5" followed by six more blank parts.
		for(int i = 0; i < parts.length; i++) address.append(i > 0 ? ", " : "").append(parts[i]);
		request.setAttribute("address", address.toString());
		request.setAttribute("comment", comment.getText().trim());
		return Utils.checkStatus(this, getDocument(request));
	}
}

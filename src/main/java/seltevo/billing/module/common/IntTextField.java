/*
 * Rejects any typed or pasted insertion that contains a non-digit.
 */
package seltevo.billing.module.common;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only.
 */
public class IntTextField extends JTextField {
	public IntTextField() {
		setDocument(new PlainDocument() {
			public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
				// Only the inserted piece is tested, so there is no sign, no decimal point and no
				// length limit.
				if(text != null && text.matches("\\d*")) super.insertString(offset, text, attributes);
			}
		});
	}
}

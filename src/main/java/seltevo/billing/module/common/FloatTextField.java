/*
 * Accepts an insertion only if the whole resulting text still matches an optional minus sign,
 * digits, and at most one point.
 */
package seltevo.billing.module.common;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes a decimal number only.
 */
public class FloatTextField extends JTextField {
	public FloatTextField() {
		setDocument(new PlainDocument() {
			public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
				String result = getText(0, getLength());
				// The whole candidate text is tested, not just the insertion. "-12." passes,
				// "1.2.3" fails, and "", "-" and "." also pass.
				result = result.substring(0, offset) + text + result.substring(offset);
				if(result.matches("-?\\d*\\.?\\d*")) super.insertString(offset, text, attributes);
			}
		});
	}
}

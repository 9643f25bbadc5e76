/*
 * An etched border whose title starts empty and is set later.
 */
package seltevo.billing.module.common;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class BGTitleBorder extends TitledBorder {
	public BGTitleBorder() {
		super(BorderFactory.createEtchedBorder(), "");
	}
}

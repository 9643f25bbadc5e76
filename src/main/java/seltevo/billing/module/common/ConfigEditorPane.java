package seltevo.billing.module.common;

import javax.swing.JTextArea;

/**
 * The text of a configuration, one key=value per line.
 */
public class ConfigEditorPane extends JTextArea {
}

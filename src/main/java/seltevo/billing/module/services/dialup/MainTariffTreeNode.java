/*
 * Root tariff tree node for the module, shown as a label with the "modem" icon; its editor is an
 * empty panel.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.Utils;
import seltevo.billing.module.tariff.DefaultTariffTreeNode;
import seltevo.billing.module.tariff.ModuleRootTariffTreeNode;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainTariffTreeNode extends DefaultTariffTreeNode implements ModuleRootTariffTreeNode{
  private JLabel viewLabel = new JLabel();
  private JPanel editor = new JPanel();

  public MainTariffTreeNode() {
    viewLabel.setIcon(Utils.getIcon("modem"));
  }

  protected JPanel getEditorPanel(){
    return editor;
  }

  public Component getView (){
    return viewLabel;
  }

  /**
   * The label has no text until this is called, so the node appears with only its icon before a
   * title is set.
   */
  public void setModuleTitle(String title){
    viewLabel.setText(title);
  }

}

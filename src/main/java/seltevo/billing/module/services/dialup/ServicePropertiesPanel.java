/*
 * Manages the logins of one contract. setData loads the contract's login table from the server,
 * add and edit build a tabbed editor through initServiceSubPanel and switch to it, and delete
 * sends a DeleteLogin request and reloads. The editor's control panel drives saving: OK asks each
 * tab to update in turn and returns to a reloaded table only when every tab succeeds, while cancel
 * just flips back to the table card without reloading.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGControlPanel_02;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;
import seltevo.billing.module.services.ServiceSubPropertiesPanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;

/**
 * A card layout switches between the login table ("table") and the tabbed editor ("editor").
 * editorPanel being visible means the editor is open.
 */
public class ServicePropertiesPanel extends ServicePanel {
    BGControlPanel_02 controlPanel = new BGControlPanel_02();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane = new JScrollPane();
    JTabbedPane jTabbedPane = new JTabbedPane();
    CardLayout cardLayout1 = new CardLayout();
    BGTable loginTable = new BGTable();
    JPanel editorPanel = new JPanel();

    /**
     * Tabs are handed to the base class only after jbInit has placed them in the editor card; the
     * table header is set using rb_name with the key "login".
     */
    public ServicePropertiesPanel(){
        try{
            jbInit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        setTabbedPanel(jTabbedPane);
        loginTable.setHeader(rb_name,"login");
    }

    private void jbInit() throws Exception{
        this.setLayout(cardLayout1);
        editorPanel.setLayout(gridBagLayout1);
        loginTable.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e)
            {
                loginTable_mouseClicked(e);
            }
        });
        controlPanel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                controlPanel_actionPerformed(e);
            }
        });
        // The names "table" and "editor" are the keys every cardLayout1.show call uses; as the
        // first card added, the table shows initially.
        this.add(jScrollPane, "table");
        jScrollPane.getViewport().add(loginTable, null);
        this.add(editorPanel, "editor");
        editorPanel.add(jTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        editorPanel.add(controlPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
    }

    public void setData(){
        // Nothing loads until both the contract ID and module ID are non-negative, so -1 means
        // unset; the table card is shown first so a reload always ends on the list.
        if (cid>-1 && mid>-1){
            cardLayout1.show(this,"table");
            Request request = new Request();
            request.setModule(module);
            request.setAction("ContractInfo");
            request.setModuleID(mid);
            request.setContractID(cid);
            setDocument(getDocument(request));
        }
    }

    public void setDocument(Document doc)
    {
        // The table is refreshed only when the status check passes; otherwise the old rows stay.
        if (Utils.checkStatus(this, doc))
            loginTable.updateData(Utils.getNode(doc,"table"));
    }

    protected void addItem()
    {
        // While the editor is open, a new add or edit is refused with a message, so only one edit
        // session runs at a time.
        if (!editorPanel.isVisible())
        {
            // The tabs are built for the value of id, with -1 passed to parseIntString as the
            // fallback.
            initServiceSubPanel(jTabbedPane,Utils.parseIntString(id,-1));
            cardLayout1.show(this,"editor");
        }
        else
            showMessageDialog();
    }

    protected void editItem()
    {
        if (!editorPanel.isVisible())
        {
            // A null result means no login row was picked, and then nothing opens.
            String id = Utils.getRowID(this,loginTable,"Выберите логин");
            if (id!=null)
            {
              initServiceSubPanel(jTabbedPane,Utils.parseIntString(id,-1));
              cardLayout1.show(this,"editor");
            }
        }
        else
            showMessageDialog();
    }

    protected void deleteItem()
    {
        // With the editor open, delete does nothing at all, unlike add and edit, which show a
        // message.
        if (!editorPanel.isVisible())
        {
            String id = Utils.getRowID(this,loginTable,"Выберите логин");
            if (id==null)
            {
                showMessageDialog();
                return;
            }
            Request request = new Request();
            request.setModule(module);
            request.setAction("DeleteLogin");
            request.setModuleID(mid);
            request.setContractID(cid);
            // The selected row's ID is sent as the id attribute along with the module, module ID
            // and contract ID.
            request.setAttribute("id",id);
            Document doc = getDocument(request);
            if (Utils.checkStatus(this, doc))
            {
                // After a successful delete the view returns to the table and setData fetches the
                // list again.
                cardLayout1.show(this,"table");
                setData();
            }
        }
    }

    void loginTable_mouseClicked(MouseEvent e) {
        // A double click on a row acts like the edit action, including its refusal while the
        // editor is open.
        if (e.getClickCount()==2)
        {
            editItem();
        }
    }

    void controlPanel_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if ("reset".equals(actionCommand))
        {
            // Reset reloads every tab from its own data; the cast requires that each tab be a
            // ServiceSubPropertiesPanel.
            for (int i=0;i<jTabbedPane.getTabCount();i++)
            {
                ((ServiceSubPropertiesPanel)jTabbedPane.getComponentAt(i)).setData();
            }
        }
        else
          if ("ok".equals(actionCommand))
          {
            for (int i=0;i<jTabbedPane.getTabCount();i++)
            {
                // Tabs save in tab order, and the first one returning false stops the loop,
                // leaving the editor open while earlier tabs have already saved.
                if (!((ServiceSubPropertiesPanel)jTabbedPane.getComponentAt(i)).updateData())
                    return;
            }
            // The table is shown again, reloaded, only after every tab has saved successfully.
            cardLayout1.show(this,"table");
            setData();
          }
          else
            if ("cancel".equals(actionCommand))
                cardLayout1.show(this,"table");
            else
                if ("help".equals(actionCommand))
                    openHelp(ServicePropertiesPanel.class.getName());
    }
}

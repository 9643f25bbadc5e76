/*
 * Parameter panel for an account report. setData asks the report module's AccountReportInfo
 * action, with key accountReport, for data, and setDocument fills the contract groups list from
 * the reply's groups node once the status check passes. The month control sits above the groups
 * list.
 */
package seltevo.billing.module.services.dialup;

import seltevo.billing.module.common.BGControlPanel_08;
import seltevo.billing.module.common.BGControlPanel_10;
import seltevo.billing.module.common.BGTitleBorder;
import seltevo.billing.module.common.Request;
import seltevo.billing.module.common.Utils;
import seltevo.billing.module.services.ReportParams;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.w3c.dom.Document;

public class Report_1Params extends ReportParams {
    BGControlPanel_08 bGControlPanel_081 = new BGControlPanel_08();
    BGTitleBorder bGTitleBorder1 = new BGTitleBorder();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BGControlPanel_10 bGControlPanel_101 = new BGControlPanel_10();
    BGTitleBorder bGTitleBorder2 = new BGTitleBorder();

    /**
     * The request carries only the inherited module name and module ID.
     */
    public Request getRequest(){
        Request request = new Request();
        request.setModule(module);
        request.setModuleID(mid);
        return request;
    }

    public void setData(){
        Request request = new Request();
        request.setModule("report");
        request.setAction("AccountReportInfo");
        request.setAttribute("key","accountReport");
        setDocument(getDocument(request));
    }

    public void setDocument(Document doc){
        // On a failed status check the groups list keeps its previous contents.
        if (Utils.checkStatus(getParentFrame(),doc)){
            Utils.buildList(bGControlPanel_081.getList(),Utils.getNode(doc,"groups"));
        }
    }

    public Report_1Params() {
        // Layout errors are only printed, so a failed jbInit still yields a panel, with a partial
        // layout.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        // The Russian titles read "Contract groups" here and "Month" below.
        bGTitleBorder1.setTitle(" Группы договоров ");
        bGControlPanel_081.setBorder(bGTitleBorder1);
        this.setLayout(gridBagLayout1);
        bGTitleBorder2.setTitle(" Месяц ");
        bGControlPanel_101.setBorder(bGTitleBorder2);
        // Groups sit in row 1 with both weights 1.0, so they take all spare space; the month panel
        // in row 0 has vertical weight 0.0 and only stretches sideways.
        this.add(bGControlPanel_081, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(bGControlPanel_101, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
}

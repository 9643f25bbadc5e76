/*
 * Builds a per-destination report for one login over the requested period. Sessions are grouped by
 * dest_code into count, total time and total cost per destination, with the sums over all
 * destinations set on data. Destination titles come from VoiceUtils; the stylesheet name and
 * report title come from module setup.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.call.bean.VoiceUtils;
import seltevo.billing.server.util.MonthPeriod;
import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

public class ActionLoginDirect extends ActionBase {

  public void doAction() throws SQLException {

    MonthPeriod per = getPeriod();
    // When the setting "xslt.3" is set, it is copied onto the root as the xslt attribute.
    String xsl = moduleSetup.getStringValue("xslt.3",null);
    if( xsl != null ) rootNode.setAttribute("xslt", xsl);

    // таблица, как отчет
    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");

    // Column order matters, since columns are read by index: 1 dest_code, 2 time, 3 cost, 4 count.
    String whatSelect = " dest_code, SUM(session_time), SUM(session_cost), COUNT(id) ";
    String group = " GROUP BY dest_code";

    VoiceUtils vu = getVoiceUtils();
    LoginUtils lu = getLoginUtils();

    // The login id comes from the "id" parameter, defaulting to 0.
    int lid = getIntParameter("id", 0);

    ResultSet rs = lu.selectSomthFromSessions(lid, per,
                                              whatSelect, null, group, null, null);

    // Running totals over all destination rows, formatted once after the loop.
    int _count=0;
    int _time=0;
    float _money=0f;

    if( rs != null ){
      while( rs.next() ){
        int count = rs.getInt(4);
        _count += count;
        int time = rs.getInt(2);
        _time += time;
        float money = rs.getFloat(3);
        _money += money;

        Element row = createElement(data, "row");
        row.setAttribute("f0", vu.getDestTitle(rs.getInt(1)) );
        row.setAttribute("f1", String.valueOf(count) );
        row.setAttribute("f2", Utils.formatSessionTime( time ) );
        row.setAttribute("f3", Utils.formatSessionCost( money ) );
        // f4 holds the raw dest_code next to its title in f0.
        row.setAttribute("f4", rs.getString(1) );
      }
      rs.getStatement().close();
    }

    data.setAttribute( "count_amount", String.valueOf(_count) );
    data.setAttribute( "time_amount", Utils.formatSessionTime( _time ) );
    // The total goes through formatCost, while each row's cost uses formatSessionCost.
    data.setAttribute( "money_amount", Utils.formatCost( _money ) );
    addReportParams(lu, lid, table);

    String reportTitle = moduleSetup.getStringValue("reportTitle.3", "Отчет по направлениям VoiceIP");
    table.setAttribute( "reportTitle", reportTitle );
  }

}

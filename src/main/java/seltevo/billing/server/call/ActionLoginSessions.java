package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.MonthPeriod;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Заготовка отчета "сессии за период".
 */

public abstract class ActionLoginSessions extends ActionBase {
  /**
   * Builds the session report: an optional login list, the report parameters, totals with a page
   * count, then one page of sessions, or all of them when show_all is set.
   */
  public void doAction() throws SQLException   {
    String xsl = moduleSetup.getStringValue("xslt.1", null);
    if( xsl != null )
      rootNode.setAttribute("xslt", xsl);
    
    // Page size used for the page count and for the session query; 25 rows when the setting is
    // absent.
    int show_on_page = moduleSetup.getIntValue("show.on.page.sessions", 25);
    
    int id = getIntParameter("id", -1);

    // сформируем список всех сессий 	
    String module = getParameter("module", "");
    MonthPeriod per = getPeriod();
    LoginUtils lu = getLoginUtils();
    
    // The login list is added only when loadList is 1 and both cid and mid are positive.
    if( getIntParameter("loadList", -1) ==1 && cid > 0 && mid > 0 ){
      Element logins = createElement(rootNode, "logins");
      lu.loginsList(logins, cid);
    }

    Element table = createElement(rootNode, "table");
    
    addReportParams(lu, id, table);
    
    Element data = createElement(table, "data");
    
    int page = getIntParameter("page", 1);
    int show_all = getIntParameter("show_all", -1);
    
    String filter = getFilter();

    // In paged mode the totals' count sets the page count; with show_all set there is no pages
    // attribute. The totals use the filter of the listed sessions.
    if( show_all < 0)   {
      int col = lu.addSums(module, data, lu, id, per, filter);
      // Ceiling division: 51 sessions at 25 per page give 2 + 1 = 3 pages, while 50 give exactly
      // 2.
      int pages = ( col / show_on_page + (( col % show_on_page ==0)?0:1) );
      data.setAttribute("pages", String.valueOf(pages));
    }
    else
      lu.addSums(module, data, lu, id, per, filter);

    // сессии
    ResultSet rs = lu.getSessions(id, per, show_all < 0, page, show_on_page, " * ", filter);
    // The report title is set only when a session result set comes back.
    if( rs!= null )   {
      lu.addSessions(rs, data);
      rs.getStatement().close();
      String reportTitle = moduleSetup.getStringValue("reportTitle.1", "Отчет по сессиям");
      table.setAttribute("reportTitle", reportTitle); 
    }
	}
  
  /**
	 * Условия фильтрования записей сессий; по умолчанию фильтра нет.
   */
  protected String getFilter()  {
    // Subclasses override this to add SQL conditions; null adds no condition.
    return null;
  }
  
  /**
	 * Условия фильтрования записей сессий по номерам, направлению, коду дирекции и стоимости.
	 */
  protected String getVoice_VoipFilter()  {
  	// маска набора/вызова
  	String mask = getParameter("mask", null);
  	
  	// входящие/исходящие
  	int type = getIntParameter("direct", -1);
  	// код дирекции
  	int dest = getIntParameter("dest", -1);
  	
  	// Each condition starts with " AND" so it can follow an existing WHERE; the result is empty
  	// when no parameter is given.
  	StringBuffer buf = new StringBuffer();
  	
  	if( mask != null && mask.length()>0 )  {
  	  // A leading '>' matches the called number, while '<' or no prefix matches the calling
  	  // number; the prefix is stripped before escaping.
  	  if( mask.charAt(0) == '>' ) 
  	    buf.append(" AND to_number REGEXP '").append(escape(mask.substring(1)));
  	  else{
  	    buf.append(" AND from_number REGEXP '");
  	    buf.append(escape((mask.charAt(0) == '<')?mask.substring(1):mask));
  	  }
  	  buf.append("' ");
  	}

  	// Only direction 1 or 2 adds a condition; any other value keeps both directions.
  	if( type == 1 || type == 2 )
  	  buf.append(" AND type=" + type);
  	
  	if( dest > 0 )
  	  buf.append(" AND dest_code=" + dest);
  
  	//  только платные 
    int nofree = getIntParameter("nofree", -1);
  	if( nofree > 0)   {
  	  buf.append(" AND session_cost!=0 ");
  	}
  	
  	return buf.toString();
  }

  // экранирование маски для строкового литерала SQL
  private static String escape(String value)  {
    // Backslashes are doubled first, so the backslashes added before quotes are not doubled again.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }
}

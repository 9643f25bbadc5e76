/*
 * Builds an XML response of one module's dial-up logs for a paged table: the error log, the
 * sessions started in a time window, or the still-open sessions, chosen by the mode parameter.
 * When a contract id is given, it first attaches that contract's title, settings and latest
 * balance. It then derives the time window and picks a monthly table named from the module id and
 * the window end's month. It counts the matching rows for the page total and fetches one 50-row
 * page. Error rows are rendered here, while session rows are passed to the subclass through
 * addData.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.NasUtils;
import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

/**
 * Subclasses supply only addData for session rows; parameter parsing, the queries, paging and the
 * error-row format are all fixed in doAction.
 */
public abstract class ActionGetLogAndError extends seltevo.billing.server.dialup.ActionBase {

  public void doAction() throws SQLException {
    String contractTitle = "???";

    // Default messages indexed by error code: code n shows element n, so order matters, and the
    // two empty entries hold their slots so that code 21 is "Too many sessions for login".
    String[] errorMessages =
    { "Card and contract not found",
      "Error pin code",
      "Login password error",
      "Tariff plans not found",
      "Contract balance zero",
      "Too many sessions",
      "NAS not found",
      "Not found service id",
      "Card expired",
      "Card lock",
      "Card activate for balance",
      "Price not found",
      "Set connection error",
      "Call type not recognized",
      "Card and contract not found",
      "Not money for this call",
      "Call not tariff",
      "Can't activate card at this NAS",
      "Cant' use this REALM",
      "",
      "",
      "Too many sessions for login",
      "Login can't come in on this phone",
      "Login can't come in at this time",
      "Service limit is over for login",
      "Money limit is over for login",
      "Login access 'DENY'",
      };
    int lid = getIntParameter("lid", -1);
    int cid = getIntParameter("cid", -1);
    int mid = getIntParameter("mid", -1);
    // from and to are hour offsets added to the current time; when one is positive and a date is
    // given, it switches its bound to that date instead.
    int from = getIntParameter("from" , 1);
    int to = getIntParameter("to" , 1);
    int page = getIntParameter("page" , 1);
    String mode = getParameter("mode");
    // The date must match "dd.MM.yyyy HH:mm"; without it both bounds are offsets from now.
    Date paramDate = getDateParameter("date" , "dd.MM.yyyy HH:mm", null);
    // Without a mode or a non-negative module id nothing is written, not even the contract or
    // table elements.
    if( mode == null || mid < 0) return;
    // Each message can be replaced by the module setting "error.message.code." plus its index; a
    // failed lookup leaves the default in place.
    for( int i = 0; i< errorMessages.length; i++) {
      try {
        errorMessages[i] = (String)moduleSetup.getValue("error.message.code." + i, errorMessages[i]);
      } catch (Exception ex) {
      }
    }
    Element contract = createElement(rootNode, "contract");
    if (cid > 0) {
      query = "SELECT title, comment, closesumma, mode FROM contract WHERE id=?";
      ps = getPreparedStatement(query);
      ps.setInt(1, cid);
      ResultSet rs = ps.executeQuery();
      // If several rows match, the last one wins; if none, contractTitle stays "???", and error
      // rows show that as their title when lid and cid are both given.
      while (rs.next()) {
        contractTitle = rs.getString(1);
        contract.setAttribute("title", contractTitle);
        contract.setAttribute("comment", rs.getString(2));
        contract.setAttribute("limit", rs.getString(3));
        contract.setAttribute("mode", rs.getString(4));
      }
      rs.close();

      // Only the latest year and month row counts: the first two sums minus the other two. No
      // balance attribute is set when the contract has no rows.
      query = "SELECT summa1 + summa2 - summa3 - summa4 FROM contract_balance WHERE cid=? ORDER BY yy DESC, mm DESC LIMIT 1";
      ps = getPreparedStatement(query);
      ps.setInt(1, cid);
      rs = ps.executeQuery();
      while (rs.next()) {
        contract.setAttribute("balance", String.valueOf(rs.getFloat(1)) );
      }
      rs.close();
    }

    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");
    table.setAttribute("currentPage", String.valueOf(page));

    // Both bounds are cloned from this one instant, so they share the same base time.
    Calendar date= new GregorianCalendar();

    Timestamp timestampFrom=null;
    Calendar dateFrom = (Calendar) date.clone();
    // Example: from=-24 with no date gives a start 24 hours before now; with a date D and from=1
    // the start is exactly D. With the defaults 1 and 1 and no date, both bounds are now plus one
    // hour.
    if (from > 0 && paramDate!=null) {
      dateFrom.setTime(paramDate);
    }else {
      dateFrom.add(Calendar.HOUR_OF_DAY, from);
    }
    timestampFrom = new Timestamp(dateFrom.getTime().getTime());

    Timestamp timestampTo = null;
    Calendar dateTo = (Calendar) date.clone();
    // With a date, the end is one calendar day after it, so the window is the 24 hours starting at
    // the given time.
    if (to > 0 && paramDate!=null) {
      dateTo.setTime(paramDate);
      dateTo.add(Calendar.DAY_OF_MONTH, 1);
    } else {
      dateTo.add(Calendar.HOUR_OF_DAY, to);
    }
    timestampTo = new Timestamp(dateTo.getTime().getTime());

    // The end bound's month alone selects the table, so a window crossing a month boundary reads
    // only the later month's table.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
    String dateStr = format.format(dateTo.getTime());
    // index is the running JDBC parameter position and is reset to 1 before each second query;
    // record feeds maxPage and stays 0 when no table exists.
    int index = 1;
    int record = 0;

    String nasFilter = "";
    // With the default empty value no NAS filter is added.
    String nas = getParameter("nas", "");
    // only a comma-separated list of numeric NAS ids is put into the query
    if (nas.length() > 0 && nas.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")) {
      nasFilter = " AND nas_id IN ( " + nas + " ) ";
    }

    // NAS ids in result rows are turned into IP strings for column f5 through this object, loaded
    // once here.
    NasUtils nu = new NasUtils(con, mid);
    nu.loadNasIp();
    String table_name=null;
    if ("error".equals(mode)) {
      table_name = "log_error_" + mid +"_" + dateStr;
      // A missing monthly table leaves data empty and maxPage at 1.
      if (Utils.tableExists(con, table_name)) {
        // With both a login and a contract, rows with lid 0 or cid 0 also match, so errors not
        // tied to any login or contract are listed too.
        if(lid > 0 && cid > 0) {
          query = "SELECT count(*) FROM " + table_name +
                  " WHERE ( lid=? OR lid=0 ) AND ( cid=? OR cid=0 ) " +
                  "AND dt>? AND dt<? " + nasFilter;
        }else {
          query = "SELECT count(*) FROM " + table_name +
            " WHERE dt>? AND dt<? " + nasFilter;
        }
        ps = getPreparedStatement(query);
        // Binding must follow the same lid/cid test as the query text, or every later parameter
        // lands on the wrong position.
        if (lid > 0 && cid > 0) {
          ps.setInt(index++, lid);
          ps.setInt(index++, cid);
        }
        ps.setTimestamp(index++, timestampFrom);
        ps.setTimestamp(index++, timestampTo);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          record = rs.getInt(1);
        }
        rs.close();

        index=1;
        if(lid > 0 && cid > 0) {
          // LIMIT takes an offset here: page 3 binds 100 and returns rows 101 to 150, newest
          // first.
          query = "SELECT * FROM " + table_name +
                  " WHERE ( lid=? OR lid=0 ) AND ( cid=? OR cid=0 ) " +
                  "AND dt>? AND dt<? " + nasFilter + " ORDER BY dt desc LIMIT ?, 50 ";
        }else {
          // Only this branch joins contract, so the t2.title column exists only here; the other
          // branch uses contractTitle.
          query = "SELECT t1.*, t2.title FROM " + table_name +
                  " as t1 left join contract as t2 ON t1.cid=t2.id "+
                  " WHERE dt>? AND dt<? " + nasFilter + " ORDER BY dt desc LIMIT ?, 50 ";
        }
        ps = getPreparedStatement(query);
        if (lid > 0 && cid > 0) {
          ps.setInt(index++, lid);
          ps.setInt(index++, cid);
        }
        ps.setTimestamp(index++, timestampFrom);
        ps.setTimestamp(index++, timestampTo);
        ps.setInt(index++, ((page-1) * 50));
        rs = ps.executeQuery();
        while (rs.next()) {
          Element element = createElement(data, "row");
          element.setAttribute("f0", rs.getString("log_rec_id"));
          element.setAttribute("f1", rs.getString("cid"));
          Timestamp timestamp = rs.getTimestamp("dt");
          element.setAttribute("f2", formatFullDate(timestamp));
          // Shows "-" for rows without a contract, the already loaded title when lid and cid are
          // given, and otherwise the joined title.
          String title = rs.getInt("cid") == 0 ? "-" : (lid > 0 && cid > 0 ? contractTitle : rs.getString("t2.title"));
          element.setAttribute("f3", title);
          element.setAttribute("f4", checkLogin(rs.getString("login")));
          element.setAttribute("f5", nu.getNasIp(rs.getInt("nas_id")));
          int errorCode = rs.getInt("error_code");
          StringBuffer buf = new StringBuffer();
          buf.append('[');
          // The code becomes a two-digit tag, e.g. 7 gives "[07] Not found service id" with the
          // default messages; a code past the table's end gets only the tag.
          if( errorCode < 10 ) buf.append('0');
          buf.append(errorCode);
          buf.append("] ");
          if( errorCode < errorMessages.length) buf.append(errorMessages[errorCode]);
          element.setAttribute("f6", buf.toString());
        }
        rs.close();
      }
    } else
    if ("logs".equals(mode)) {              // Все интернет сеансы
      // Session modes join the monthly session table with the module's login table and contract,
      // so only sessions whose login links to an existing contract count; the window applies to
      // session_start.
      table_name = "log_session_" + mid +"_" + dateStr;
      if (Utils.tableExists(con, table_name)) {
        if (lid > 0) {
          query = "SELECT count(*) FROM " + table_name + " AS t1, contract AS t2, user_login_"+mid+" AS t3 " +
                  "WHERE lid=? AND session_start>? AND session_start<? "+
                  "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter;
        }else {
          query = "SELECT count(*) FROM " + table_name + " as t1, contract as t2, user_login_" + mid + " as t3 " +
                  "WHERE session_start>? AND session_start<? "+
                  "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter;
        }
        ps = getPreparedStatement(query);
        if (lid > 0) {
          ps.setInt(index++, lid);
        }
        ps.setTimestamp(index++, timestampFrom);
        ps.setTimestamp(index++, timestampTo);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          record = rs.getInt(1);
        }
        rs.close();

        index=1;
        if(lid > 0) {
          query = "SELECT * FROM " + table_name + " AS t1, contract AS t2, user_login_"+mid+" AS t3 " +
                  "WHERE lid=? AND session_start>? AND session_start<? "+
                  "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter +
                  "ORDER BY session_start LIMIT ?, 50";
        }else {
          query = "SELECT * FROM " + table_name + " AS t1, contract AS t2, user_login_"+mid+" AS t3 " +
                  "WHERE  session_start>? AND session_start<? "+
                  "AND t1.lid=t3.id AND t3.cid=t2.id " + nasFilter +
                  "ORDER BY session_start LIMIT ?, 50";
        }
        ps = getPreparedStatement(query);
        if (lid > 0 ) {
          ps.setInt(index++, lid);
        }
        ps.setTimestamp(index++, timestampFrom);
        ps.setTimestamp(index++, timestampTo);
        ps.setInt(index++, ((page-1) * 50));
        rs = ps.executeQuery();
        // The subclass turns this page of joined session rows into children of data.
        addData(rs, data);
      }
    } else
    if ("active".equals(mode)) {              // Все активные интернет сеансы
      // Active mode ignores the time window and lists rows with status 0 from the month's table,
      // oldest start first.
      table_name = "log_session_" + mid +"_" + dateStr;
      if (Utils.tableExists(con, table_name)) {
        if (lid > 0) {
          query = "SELECT count(*) FROM " + table_name + " as t1, contract as t2, user_login_" + mid + " as t3 " +
                  "WHERE lid=? and t1.lid=t3.id and t3.cid=t2.id " +
                  "and t1.status=0 " + nasFilter;
        }else {
          query = "SELECT count(*) FROM " + table_name + " as t1, contract as t2, user_login_" + mid + " as t3 " +
                  "WHERE t1.lid=t3.id and t3.cid=t2.id and t1.status=0 " + nasFilter;
        }
        ps = getPreparedStatement(query);
        if (lid > 0) {
          ps.setInt(index++, lid);
        }
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
          record = rs.getInt(1);
        }
        rs.close();

        index = 1;
        if(lid > 0) {
          query = "SELECT * FROM " + table_name + " as t1, contract as t2, user_login_" + mid + " as t3 " +
                  "WHERE  lid=? and t1.lid=t3.id and t3.cid=t2.id " + nasFilter + "and t1.status=0 order by session_start limit ?, 50";
        }else {
          query = "SELECT * FROM " + table_name + " as t1, contract as t2, user_login_" + mid + " as t3 " +
                  "WHERE  t1.lid=t3.id and t3.cid=t2.id and t1.status=0 " + nasFilter + "ORDER BY session_start limit ?, 50";
        }
        ps = getPreparedStatement(query);
        if (lid > 0) {
          ps.setInt(index++, lid);
        }
        ps.setInt(index++, ((page-1) * 50));
        rs = ps.executeQuery();
        addData(rs, data);
        rs.close();
      }
    }
    // Ceiling of record/50, at least 1: 101 records give 3 pages, and 0 records give 1.
    int maxPage = ((record % 50) > 0 ? (record/50 + 1) : (record/50));
    maxPage = maxPage == 0 ? 1 : maxPage;
    table.setAttribute("maxPage", String.valueOf(maxPage));

    // Passing nasList=1 appends the module's NAS list after the table.
    if(getIntParameter("nasList" , -1) == 1) {
      addNASList(rootNode, mid);
    }
  }

  /**
   * Receives a page of session rows joined with the contract and login columns, before the cursor
   * has moved, and appends one element per row under data.
   */
  protected abstract void addData(ResultSet rs, Element data) throws SQLException;
}

/*
 * Reads its filters from the request and picks the session table of one month. It then runs the
 * same grouped FROM clause twice, first to count the groups and then to fetch one page of them.
 * The shared query field carries each statement into find, which binds the same three parameters
 * both times. Rows go under table/data as fields f0 to f4. The table element gets the page, record
 * count and page count even when the month has no table.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

/**
 * Finds the contracts whose logins called from a number containing phone, in the sessions of the
 * month of date1 (this month without it) between date1 and date2. One row per contract, login and
 * number, paged as the address search; sort 1 by contract, 2 by number, 3 by period, view 2
 * descending.
 */
public class ActionFindPhone extends ActionBase {
  /**
   * Indexed by sort; entry 0 adds no ORDER BY, so the database order stands.
   */
  private static final String[] ORDER = { "", " ORDER BY t3.title", " ORDER BY t1.from_number", " ORDER BY min(t1.session_start)" };

  public void doAction() throws SQLException {
    int mid = getIntParameter("mid", -1);
    int page = getIntParameter("page", 1);
    int sort = getIntParameter("sort", 0);
    Date date1 = getDateParameter("date1");
    Date date2 = getDateParameter("date2");
    int show_on_page = setup.getIntValue("find.show.on.page", 25);
    // An invalid mid or sort returns before any element is created, so the reply then has no table
    // at all.
    if (mid < 0 || sort < 0 || sort >= ORDER.length) return;

    Element table = createElement(rootNode, "table");
    Element data = createElement(table, "data");
    Calendar month = new GregorianCalendar();
    // Without date1 the current month is searched.
    if (date1 != null) month.setTime(date1);
    String tableName = new StringBuffer().append("log_session_").append(mid).append("_").append(YYYYMM.format(month.getTime())).toString();
    int records = 0;
    // When the month has no table, records stays 0, no rows are added and maxPage comes out as 1.
    if (tableExists(tableName)) {
      // A null date1 makes the lower bound session_start itself, and a null date2 makes the upper
      // bound one second past it, so a missing date drops that side. Adding one day to date2 takes
      // in the whole end day.
      String from = new StringBuffer()
        .append(" FROM ").append(tableName).append(" AS t1, user_login_").append(mid).append(" AS t2, contract AS t3 ")
        .append("WHERE t1.lid=t2.id AND t2.cid=t3.id AND t1.from_number LIKE ? AND t1.session_start>=ifnull(?, t1.session_start) ")
        .append("AND t1.session_start<ifnull(? + INTERVAL 1 DAY, t1.session_start + INTERVAL 1 SECOND) ")
        .append("GROUP BY t3.id, t3.title, t2.login, t1.from_number").toString();
      // Counting over the grouped subquery counts contract, login and number groups rather than
      // sessions, so it matches the rows the page query returns.
      query = new StringBuffer().append("SELECT count(*) FROM ( SELECT t3.id").append(from).append(" ) AS t").toString();
      ResultSet rs = find(date1, date2);
      if (rs.next()) records = rs.getInt(1);
      // The offset is (page - 1) times the page size, with a page below 1 treated as 1; page 3 at
      // 25 per page starts at row 50. DESC is added only for view 2 together with a real sort
      // column.
      query = new StringBuffer()
        .append("SELECT t3.id, t3.title, t2.login, t1.from_number, min(t1.session_start), max(t1.session_start)").append(from)
        .append(ORDER[sort]).append("2".equals(getParameter("view")) && sort > 0 ? " DESC" : "")
        .append(" LIMIT ").append((Math.max(page, 1) - 1) * show_on_page).append(", ").append(show_on_page).toString();
      rs = find(date1, date2);
      while (rs.next()) {
        Element row = createElement(data, "row");
        row.setAttribute("f0", rs.getString(1));
        row.setAttribute("f1", rs.getString(2));
        row.setAttribute("f2", rs.getString(3));
        row.setAttribute("f3", rs.getString(4));
        // f4 spans the first to the last matching session of the group.
        row.setAttribute("f4", formatDate(rs.getTimestamp(5)) + " - " + formatDate(rs.getTimestamp(6)));
      }
      rs.close();
    }
    table.setAttribute("currentPage", String.valueOf(page));
    table.setAttribute("allRecord", String.valueOf(records));
    // Ceiling division: 51 records at 25 per page give (51 + 24) / 25 = 3 pages, and 0 records
    // still give 1.
    table.setAttribute("maxPage", String.valueOf(Math.max(1, (records + show_on_page - 1) / show_on_page)));
  }

  /**
   * Prepares whatever statement query holds, so both queries must keep phone, date1 and date2 as
   * their first three placeholders in that order. The phone is wrapped in % for a substring match,
   * so an empty phone matches every non-null number.
   */
  private ResultSet find(Date date1, Date date2) throws SQLException {
    ps = getPreparedStatement(query);
    ps.setString(1, "%" + getParameter("phone", "") + "%");
    ps.setDate(2, convertDateToSQL(date1));
    ps.setDate(3, convertDateToSQL(date2));
    return ps.executeQuery();
  }
}

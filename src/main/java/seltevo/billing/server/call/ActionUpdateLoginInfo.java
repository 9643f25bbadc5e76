/*
 * Creates a login when lid is 0, or otherwise updates an existing one, then replaces its aliases
 * and, if given, its password, all in the module's per-mid tables. Aliases are checked for clashes
 * with other logins before any write, so a clash leaves the tables untouched. A new login gets the
 * lowest free login number, and its generated id then serves as lid for the alias and password
 * steps.
 */
package seltevo.billing.server.call;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ActionUpdateLoginInfo extends ActionBase{ 

  public void doAction() throws SQLException {
    int lid = getIntParameter("lid", -1);
    int mid = getIntParameter("mid", -1);
    int cid = getIntParameter("cid", -1);
    int access = getIntParameter("access", -1);
    int session = getIntParameter("session", -1);
    Date date1 = getDateParameter("date1");
    Date date2 = getDateParameter("date2");
    String alias = getParameter("alias");
    String pswd = getParameter("login_pswd");
    String comment = getParameter("comment");

    if (! (lid < 0 || mid<0 || cid<0 || access<0 || session<0
          || alias == null || comment == null)) {
      Hashtable aliases = new Hashtable();

      query = new StringBuffer()
          .append("SELECT count(*) FROM user_alias_")
          .append(mid).append(" WHERE login_alias=? and login_id<>?").toString();

      // Aliases are space separated and lowercased. A repeated alias collapses to one Hashtable
      // key, so it is inserted once.
      StringTokenizer st = new StringTokenizer(alias, " ");
      String token;
      while (st.hasMoreTokens()) {
        token = st.nextToken().toLowerCase();
        ps = getPreparedStatement(query);
        // login_id<>lid lets the login keep its own aliases. With lid 0, only rows whose login_id
        // is 0 are excluded.
        ps.setInt(2, lid);
        ps.setString(1, token);
        ResultSet rs = ps.executeQuery();
        if (rs.next() && rs.getInt(1) > 0) {
          setErrorStatus("Алиас \""+token+"\" - существует");
          // Returns before any insert or update, after reporting the first clashing alias.
          return;
        }
        aliases.put(token, "");
      }

      if (lid == 0) {
        // ищем свободный login
        int login = 0;
        query = new StringBuffer()
            .append("SELECT * FROM user_login_")
            .append(mid).append(" WHERE login < 10000 ORDER BY login").toString();
        ps = getPreparedStatement(query);
        ResultSet rs = ps.executeQuery();
        // Walks logins below 10000 in ascending order and stops at the first gap: existing 0, 1
        // and 3 give 2. With no gap it takes one past the last, so 0 to 4 give 5.
        while (rs.next()) {
          if (login == rs.getInt("login")) {
            login++;
            continue;
          }
          break;
        }
        rs.close();

        query = new StringBuffer()
            .append("INSERT INTO user_login_")
            .append(mid).append(" ( cid, login, date1, date2, ")
            .append("status, session, comment ) VALUES ( ?, ?, ?, ?, ?, ?, ? )").toString();
        ps = getPreparedStatement(query);
        ps.setInt(1, cid);
        ps.setInt(2, login);
        ps.setDate(3, convertDateToSQL(date1));
        ps.setDate(4, convertDateToSQL(date2));
        ps.setInt(5, access);
        ps.setInt(6, session);
        ps.setString(7, comment);
        ps.executeUpdate();
        // The new row id becomes lid for the aliases and password below, and goes back to the client.
        lid = lastInsertId();
        rootNode.setAttribute("lid", String.valueOf(lid));
      } else {
        query = new StringBuffer()
            .append("UPDATE user_login_")
            .append(mid).append(" SET date1=?, ")
            .append("date2=?, status=?, session=?, comment=? WHERE id=?").toString();
        ps = getPreparedStatement(query);
        ps.setDate(1, convertDateToSQL(date1));
        ps.setDate(2, convertDateToSQL(date2));
        ps.setInt(3, access);
        ps.setInt(4, session);
        ps.setString(5, comment);
        ps.setInt(6, lid);
        ps.executeUpdate();
      }
      // Aliases are replaced wholesale: all rows for lid are removed and the collected set is
      // inserted. An empty alias string therefore leaves the login with none.
      query = new StringBuffer()
          .append("DELETE FROM user_alias_")
          .append(mid).append(" WHERE login_id=?").toString();
      ps = getPreparedStatement(query);
      ps.setInt(1, lid);
      ps.executeUpdate();

      query = new StringBuffer()
          .append("INSERT INTO user_alias_")
          .append(mid).append(" VALUES ( ?, ? )").toString();
      ps = getPreparedStatement(query);
      ps.setInt(1, lid);
      Enumeration en = aliases.keys();
      while (en.hasMoreElements()) {
        ps.setString(2, (String)en.nextElement());
        ps.executeUpdate();
      }
      if (pswd != null) {
        this.updatePassword(mid, lid, pswd);
      }
    }
  }
}

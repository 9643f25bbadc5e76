/*
 * Checks a login and password of module midAuth and returns a code. The code is 0 when the
 * password check passes, 1 for missing input, 2 when no login is active now, 3 for a wrong
 * password and 10 for any exception. The name and password come from request attributes, the
 * module id from a parameter, and the connection from the con attribute. After a passing check it
 * looks up the login's contract. When that contract is active now, it stores the contract id as
 * clientid and its title as userName in the HTTP session.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModuleAuth implements seltevo.billing.server.ModuleAuth {
    public int auth(HttpServletRequest request, String adminHash) {
        int error_code = 0;
        String query = null;
        String login = (String) request.getAttribute("userName");
        String pswd = (String) request.getAttribute("userPswd");
        String mid = request.getParameter("midAuth");

        // An empty midAuth passes this check but fails parseInt below, giving 10.
        if ( login == null || pswd == null || login.length() == 0 || pswd.length() == 0 || mid == null ) {
            error_code = 1;
        } else {
            Connection con = (Connection) request.getAttribute("con");
            try {
                int moduleId = Integer.parseInt(mid);
                PreparedStatement ps = null;

                int loginId = -1;
                String loginPasswDB = null;

                // A name starting with a digit is matched as a numeric login, and any other name
                // goes through the alias table. When parsing fails, as for 12ab, loginDigit stays
                // -1 and that value is bound.
                if ( Character.isDigit( login.charAt(0) ) ) {
                    int loginDigit = -1;
                    try {
                        loginDigit = Integer.parseInt(login);
                    } catch (Exception e) {}

                    query = new StringBuffer()
                        .append("SELECT id, pswd FROM user_login_").append(moduleId)
                        .append(" WHERE ( date1 is null or date1<=now() ) AND ")
                        .append("( date2 is null OR date2>=now() ) AND login=?")
                        .toString();
                    ps = con.prepareStatement(query);
                    ps.setInt(1, loginDigit);
                    ResultSet rs = ps.executeQuery();
                    if ( rs.next() ){
                        loginId = rs.getInt(1);
                        loginPasswDB = rs.getString(2);
                    }
                } else {
                    query = new StringBuffer()
                                     .append("SELECT t1.id, t1.pswd FROM user_alias_").append(moduleId)
                                     .append(" as t2, user_login_").append(moduleId).append(" as t1 ")
                                     .append("WHERE  t1.id = t2.login_id AND t2.login_alias=? ")
                                     .append("AND ( t1.date1 is null OR t1.date1<=now() ) ")
                                     .append("AND ( t1.date2 is null OR t1.date2>=now() ) LIMIT 1").toString();
                    PreparedStatement psSelectAlias = con.prepareStatement(query);
                    psSelectAlias.setString(1,login);
                    ResultSet rs = psSelectAlias.executeQuery();
                    if ( rs.next() ){
                        loginId = rs.getInt(1);
                        loginPasswDB = rs.getString(2);
                    }
                    rs.close();
                }
                String pswdHash = Utils.getDigest(pswd);
                // loginId stays -1 when neither lookup found a row active now.
                if (loginId<0) {
                    error_code = 2;
                } else if ( !loginPasswDB.equals(pswdHash) && ( loginPasswDB.matches("[0-9a-f]{32}") || !loginPasswDB.equals(pswd) && !Utils.getDigest(loginPasswDB).equals(pswdHash) ) && !adminHash.equals(pswdHash) ) {
                    error_code = 3;
                } else {
                    query = new StringBuffer()
                        .append("SELECT t1.cid, t2.title FROM user_login_").append(moduleId)
                        .append(" as t1, contract as t2 ")
                        .append("WHERE  ( t2.date1 is null or t2.date1<=now() ) AND ")
                        .append("( t2.date2 is null or t2.date2>=now() ) AND ")
                        .append("t1.id=? AND t1.cid=t2.id")
                        .toString();
                    ps = con.prepareStatement(query);
                    ps.setInt(1, loginId);
                    ResultSet rs = ps.executeQuery();
                    // When there is no active contract the code stays 0, but nothing is stored in
                    // the session.
                    if ( rs.next() ){
                        HttpSession ses = request.getSession(true);
                        ses.setAttribute("clientid",   new Integer(rs.getInt(1)));
                        ses.setAttribute("userName", rs.getString(2));
                    }
                }
            } catch (Exception e) {
	            e.printStackTrace();
                // This covers a non-numeric midAuth and any SQL error.
                error_code = 10;
            }
        }
        return error_code;
    }
}

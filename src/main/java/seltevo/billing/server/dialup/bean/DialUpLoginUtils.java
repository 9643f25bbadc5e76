/*
 * Reads dial-up logins and their attribute pairs from per-module tables, whose names end in mid,
 * and writes session result rows into XML elements. findLogin and getLoginByID both build the bean
 * through loadLoginFromResultSet. loadAVPPairs queries by login.getId(), so it must run on a bean
 * that a lookup has already filled. Every method prints and swallows exceptions, leaving a null
 * result or the bean unchanged, so callers see failures only as missing data.
 */
package seltevo.billing.server.dialup.bean;

import seltevo.billing.server.call.bean.Login;
import seltevo.billing.server.call.bean.LoginUtils;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Element;

public class DialUpLoginUtils extends LoginUtils {

    public DialUpLoginUtils() {
    }

    public DialUpLoginUtils(Connection con, int mid) {
	super(con, mid);
    }

    /**
     * Each row becomes a "row" child with attributes f0 to f5: start, stop, formatted duration,
     * formatted cost, "from / to" and "input / output" octets. A null string column is written as
     * the text "null", since StringBuffer.append writes that for null. An exception ends the loop,
     * but rows already appended stay in the document.
     */
    public void addSessions(ResultSet rs, Element data) {
	Element element;
	try {
	    while (rs.next()) {
		element = data.getOwnerDocument().createElement("row");
		data.appendChild(element);
		Timestamp session_start = rs.getTimestamp("session_start");
		element.setAttribute("f0", TimeUtils.formatFullDate(session_start));
		Timestamp session_stop = rs.getTimestamp("session_stop");
		element.setAttribute("f1", TimeUtils.formatFullDate(session_stop));
		element.setAttribute("f2", Utils.formatSessionTime(rs.getInt("session_time")));
		element.setAttribute("f3", Utils.formatSessionCost(rs.getFloat("session_cost")));
		element.setAttribute("f4", new StringBuffer().append(rs.getString("from_number")).append(" / ").append(rs.getString("to_number")).toString());
		element.setAttribute("f5", new StringBuffer().append(rs.getString("input_octets")).append(" / ").append(rs.getString("output_octets")).toString());
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Returns null for a null or empty name, for mid below 1, when nothing matches, or on any
     * error. For example, "alice" goes through user_alias_<mid> to an id, while "1234" is matched
     * directly against the numeric login column. Only logins whose date1/date2 window contains the
     * current time are found.
     */
    public DialUpLogin findLogin(String userName) {
	DialUpLogin login = null;
	if (userName != null && userName.length() >= 1 && mid >= 1) {
	    String query = null;
	    PreparedStatement ps = null;
	    int id = -1;
	    try {
		// names not starting with a digit are resolved through the alias table
		if (!Character.isDigit(userName.charAt(0))) {
		    query = new StringBuffer().append("SELECT login_id FROM user_alias_").append(mid).append(" WHERE login_alias=?").toString();
		    ps = con.prepareStatement(query);
		    ps.setString(1, userName);
		    ResultSet rs = ps.executeQuery();
		    // With several alias rows the last one read wins, and an id of 0 or below counts as no
		    // match.
		    while (rs.next()) {
			id = rs.getInt(1);
		    }
		    rs.close();
		    ps.close();
		    ps = null;
		    if (id > 0) {
			query = new StringBuffer().append("SELECT * FROM user_login_").append(mid).append(" ").append("WHERE id=? ").append("AND ( isNull(date1) OR date1<=now() ) ").append("AND ( isNull(date2) OR date2>=now() )").toString();
			ps = con.prepareStatement(query);
			ps.setInt(1, id);
		    }
		} else {
		    try {
			// A name that starts with a digit but does not parse, such as "12ab" or a value above
			// Integer.MAX_VALUE, leaves ps null, so the method returns null.
			int numLogin = Integer.parseInt(userName);
			query = new StringBuffer().append("SELECT * FROM user_login_").append(mid).append(" ").append("WHERE login=? ").append("AND ( isNull(date1) OR date1<=now() ) ").append("AND ( isNull(date2) OR date2>=now() )").toString();
			ps = con.prepareStatement(query);
			ps.setInt(1, numLogin);
		    } catch (Exception ex) {
		    }
		}
		// ps stays null when neither branch prepared a lookup, and then only the first matching
		// row is used.
		if (ps != null) {
		    ResultSet rs = ps.executeQuery();
		    if (rs.next()) {
			login = new DialUpLogin();
			loadLoginFromResultSet(login, rs);
		    }
		    ps.close();
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	}
	return login;
    }

    /**
     * Unlike findLogin, this applies no date window, so it also returns logins outside their
     * validity period. The declared type is Login, but the object is a DialUpLogin.
     */
    public Login getLoginByID(int id) {
	DialUpLogin result = null;
	try {
	    String query = new StringBuffer().append("SELECT * FROM user_login_").append(mid).append(" WHERE id=?").toString();
	    PreparedStatement ps = con.prepareStatement(query);
	    ps.setInt(1, id);
	    ResultSet rs = ps.executeQuery();
	    if (rs.next()) {
		result = new DialUpLogin();
		loadLoginFromResultSet(result, rs);
	    }
	    ps.close();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return result;
    }

    private void loadLoginFromResultSet(DialUpLogin login, ResultSet rs) throws SQLException {
	login.setId(rs.getInt("id"));
	login.setCid(rs.getInt("cid"));
	login.setLogin(rs.getInt("login"));
	login.setPswd(rs.getString("pswd"));
	// A stored status of 0 maps to true, and any other value maps to false.
	login.setStatus(rs.getInt("status") == 0);
	login.setMaxSession(rs.getInt("session"));
	login.setRpMode(rs.getInt("rp_mode"));
	login.setRealmGroup(rs.getString("realm_group"));
    }

    /**
     * Groups pairs into a map from the lowercased, trimmed realm to Properties of name to value. A
     * later row with the same name in the same realm overwrites the earlier one. If any row fails,
     * for example when trim is called on a null realm, the exception ends the load before
     * setAvpPairs, so the login keeps its previous pairs.
     */
    public void loadAVPPairs(DialUpLogin login) {
	try {
	    // realm name -> Properties of attribute pairs
	    HashMap avp = new HashMap();
	    StringBuffer query_sb = new StringBuffer();
	    query_sb.append("SELECT pair_name, pair_value, pair_realm FROM radius_pair_");
	    query_sb.append(mid);
	    query_sb.append(" WHERE id=?");
	    PreparedStatement ps = con.prepareStatement(query_sb.toString());
	    ps.setInt(1, login.getId());
	    ResultSet rs = ps.executeQuery();
	    Properties prop;
	    String pair_realm;
	    while (rs.next()) {
		pair_realm = rs.getString(3).trim().toLowerCase();
		if (pair_realm.length() == 0)
		    pair_realm = "default";
		prop = (Properties) avp.get(pair_realm);
		if (prop == null) {
		    prop = new Properties();
		    avp.put(pair_realm, prop);
		}
		prop.setProperty(rs.getString(1), rs.getString(2));
	    }
	    ps.close();
	    login.setAvpPairs(avp);
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}

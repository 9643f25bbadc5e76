/*
 * Session bean that extends the base session with a realm, a stop time, byte counters and three
 * service counters. It also sets up the session log table. checkAndCreateTables runs the parent's
 * table setup first, then passes the name in logSessionTableName to Utils.checkTable together with
 * a CREATE TABLE statement. That statement's session_start, session_stop, session_time,
 * session_cost, number and octet columns are the ones DialUpLoginUtils.addSessions reads.
 */
package seltevo.billing.server.dialup.bean;

import seltevo.billing.server.call.bean.Session;
import seltevo.billing.server.util.Utils;

import java.sql.Connection;
import java.util.Calendar;

public class DialUpSession extends Session {
    private String realm;
    private Calendar stopTime;
    /**
     * The counters are long and start at 0; an int would overflow once a session passed 2147483647
     * bytes.
     */
    private long bytesIn = 0L;
    private long bytesOut = 0L;

    private int serviceTrafficIn;
    private int serviceTrafficOut;
    private int serviceTime;

    public int getServiceTrafficIn() {
	return serviceTrafficIn;
    }

    public void setServiceTrafficIn(int serviceTrafficIn) {
	this.serviceTrafficIn = serviceTrafficIn;
    }

    public int getServiceTrafficOut() {
	return serviceTrafficOut;
    }

    public void setServiceTrafficOut(int serviceTrafficOut) {
	this.serviceTrafficOut = serviceTrafficOut;
    }

    public int getServiceTime() {
	return serviceTime;
    }

    public void setServiceTime(int serviceTime) {
	this.serviceTime = serviceTime;
    }

    /**
     * The parent's setup runs first. The statement indexes nas_id, lid, status and session_start,
     * and it stores input_octets and output_octets as BIGINT, which has the same 64-bit range as
     * the long byte counters.
     */
    public void checkAndCreateTables(Connection con) {
	super.checkAndCreateTables(con);
	String query = new StringBuffer().append("CREATE TABLE ").append(logSessionTableName).append(" ( id INT auto_increment PRIMARY KEY, ").append("lid INT NOT NULL, ").append("nas_id INT NOT NULL, ").append("nas_port CHAR(16) NOT NULL, ").append("session_id CHAR(32) NOT NULL, ").append("session_start DATETIME NOT NULL, ").append("session_stop DATETIME NOT NULL, ").append("session_time INT NOT NULL, ").append("session_cost FLOAT(10, 5) NOT NULL, ").append("from_number CHAR(16) NOT NULL, ").append("to_number CHAR(16) NOT NULL, ").append("input_octets BIGINT NOT NULL, ").append("output_octets BIGINT NOT NULL, ").append("status INT NOT NULL, ").append("lr INT NOT NULL,").append("ipaddr BIGINT NOT NULL,").append("login_name VARCHAR(20) NOT NULL,").append("sid_tr_in INT NOT NULL, ").append("sid_tr_out INT NOT NULL, ").append("sid_time INT NOT NULL, ").append("KEY nas (nas_id),").append("KEY lid (lid),").append("KEY status(status), ").append("KEY session_start(session_start) )").toString();
	Utils.checkTable(con, logSessionTableName, query);
    }

    public long getBytesIn() {
	return bytesIn;
    }

    public void setBytesIn(long bytesIn) {
	this.bytesIn = bytesIn;
    }

    public long getBytesOut() {
	return bytesOut;
    }

    public void setBytesOut(long bytesOut) {
	this.bytesOut = bytesOut;
    }

    public Calendar getStopTime() {
	return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
	this.stopTime = stopTime;
    }

    public String getRealm() {
	return realm;
    }

    public void setRealm(String realm) {
	this.realm = realm;
    }
}

/*
 * Deletes one session of a contract and takes its sums out of that month's accounts. The session
 * is found by its lr id in the month table picked by the date parameter, joined to its login to
 * get the owning contract. Nothing is changed when the session belongs to another contract, has
 * status 0 or ends in a later month than it starts.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.call.bean.SessionUtils;
import seltevo.billing.server.contract.bean.ContractUtils;
import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActionDeleteSession extends ActionBase {
    public void doAction() throws SQLException {

        int id 		= getIntParameter( "id" , -1 );
        int cid 	= getIntParameter( "cid" , -1 );
        int mid 	= getIntParameter( "mid" , -1 );
        Date date 	= getDateParameter( "date", null);

        // All four parameters are required.
        if(id < 0 || cid < 0 || mid < 0 || date == null) return;

        int status = -1, sessionId = -1;
        float session_cost = 0f;

        boolean cidOk = false;

        Calendar sessionStart = new GregorianCalendar(), sessionStop = null;

        // Sessions are stored per month, so the date picks the table in which the session is looked
        // up by the request-log id (lr) that the monitor shows in its first column.
        String tableName = new StringBuffer().append("log_session_").append( mid ).append("_").append( YYYYMM.format( date ) ).toString();

        query = new StringBuffer()
                .append("SELECT ").append("t2.cid, t1.session_start, t1.session_time, t1.session_cost, t1.status, t1.id ")
                .append("FROM ").append(tableName).append(" AS t1, user_login_").append( mid ).append(" AS t2")
                .append(" WHERE ").append("t1.lid=t2.id AND t1.lr=?")
                .toString();
        ps = getPreparedStatement( query );
        ps.setInt( 1, id );
        ResultSet rs = ps.executeQuery();
        while( rs.next() ) {
            // If several sessions share the lr id, the last row read wins; with no row, cidOk
            // stays false and the method returns before sessionStop is used.
            cidOk = cid == rs.getInt( 1 );
            sessionStart.setTime( rs.getTimestamp( 2 ) ); //Начало сессии
            sessionStop = (Calendar) sessionStart.clone(); //Конец сессии
            sessionStop.add( Calendar.SECOND, rs.getInt( 3 ) );
            session_cost = rs.getFloat( 4 );
            status = rs.getInt( 5 );
            sessionId = rs.getInt( 6 );
        }
        rs.close();

        if(!cidOk || status == 0) {
            return;
        }

        // The end is the start plus session_time seconds, so a session starting 60 seconds before
        // a month ends and lasting 120 seconds spans two months and is kept.
        if(sessionStart.get( Calendar.MONTH ) != sessionStop.get( Calendar.MONTH )) {
            return;
        }

        // The session goes, and its sums leave the session, contract and balance accounts of its
        // month.
        query = new StringBuffer().append("DELETE FROM ").append(tableName).append(" WHERE id=?").toString();
        ps = getPreparedStatement( query );
        ps.setInt( 1, sessionId );
        ps.executeUpdate();
        String accountTable = Utils.getModuleMonthTableName( "session_account", sessionStart, mid );
        // Accounts are touched only if the account table for the session's start month exists.
        if(tableExists( accountTable )) {
            SessionUtils su = new SessionUtils( con, mid );
            query = new StringBuffer().append("SELECT sid FROM ").append(accountTable).append(" WHERE session_id=?").toString();
            ps = getPreparedStatement( query );
            ps.setInt( 1, sessionId );
            rs = ps.executeQuery();
            while( rs.next() ) su.setSessionAccount( sessionStart, sessionId, rs.getInt( 1 ), 0f, cid );
            su.setContractAccountFromSessionAccount( sessionStart, cid );
            new ContractUtils( con ).setBalanceFromAccount( cid, sessionStart );
        }
    }
}

package seltevo.billing.server.call;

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

        // All four parameters are required; otherwise nothing happens.
        if(id < 0 || cid < 0 || mid < 0 || date == null) return;

        int status = -1, lr = -1;
        float session_cost = 0f;

        boolean cidOk = false;

        Calendar sessionStart = new GregorianCalendar(), sessionStop = null;

        // Sessions are stored per month, so the date picks the table in which id is looked up.
        String tableName = new StringBuffer().append("log_session_").append( mid ).append("_").append( YYYYMM.format( date ) ).toString();

        query = new StringBuffer()
                .append("SELECT ").append("cid, session_start, session_time, session_cost, status, lr ")
                .append("FROM ").append(tableName)
                .append(" WHERE ").append("id=?")
                .toString();
        ps = getPreparedStatement( query );
        ps.setInt( 1, id );
        ResultSet rs = ps.executeQuery();
        // Only the last row read is kept if id matches more than one.
        while( rs.next() ) {
            cidOk = cid == rs.getInt( 1 );
            sessionStart.setTime( rs.getTimestamp( 2 ) ); //Начало сессии
            sessionStop = (Calendar) sessionStart.clone(); //Конец сессии
            // Stop is start plus session_time seconds. A start 30 s before midnight on a month's
            // last day plus 60 s ends in the next month.
            sessionStop.add( Calendar.SECOND, rs.getInt( 3 ) );
            session_cost = rs.getFloat( 4 );
            status = rs.getInt( 5 );
            lr = rs.getInt( 6 );
        }
        rs.close();

        // Also covers no row found: cidOk stays false, so sessionStop is never read while null.
        if(!cidOk || status == 0) {
            return;
        }

        // A session crossing a month boundary is left alone.
        if(sessionStart.get( Calendar.MONTH ) != sessionStop.get( Calendar.MONTH )) {
            return;
        }
    }
}

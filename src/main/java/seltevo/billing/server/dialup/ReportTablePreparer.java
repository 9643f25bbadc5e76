/*
 * Builds hourly per-NAS usage totals for each installed dialup module. initTask fixes the previous
 * whole hour. executeTask finds every module id from the dialup package and, for each one,
 * replaces that hour's rows in the monthly nas_work table. For each session that overlaps the
 * hour, it stores the part of the time, bytes and cost that falls inside it.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.server.task.TaskBase;
import seltevo.billing.server.util.SetupData;
import seltevo.billing.server.util.TimeUtils;
import seltevo.billing.server.util.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class ReportTablePreparer extends TaskBase {
    /**
     * Hour window that initTask computes once and every later step reads. The start is inclusive,
     * and the end is exactly one hour later.
     */
    private Calendar operationHourStart;
    private Calendar operationHourEnd;


    /**
     * Example: an operating time of 14:25:37 gives a start of 13:00:00.000 and an end of
     * 14:00:00.000.
     */
    protected boolean initTask() {
        operationHourStart = ( Calendar )getOperatingTime().clone();

        operationHourStart.add( Calendar.HOUR_OF_DAY, -1 );
        operationHourStart.set( Calendar.MINUTE, 0 );
        operationHourStart.set( Calendar.SECOND, 0 );
        operationHourStart.set( Calendar.MILLISECOND, 0 );
        operationHourEnd = ( Calendar )operationHourStart.clone();
        operationHourEnd.add( Calendar.HOUR_OF_DAY, 1 );
        return true;
    }

    /**
     * processForMid catches its own exceptions, so a failing module is rolled back alone and the
     * loop moves on to the rest.
     */
    protected void executeTask() {
        Vector mids = Utils.getMidsByServerPacket( con, "seltevo.billing.server.dialup" );
        for ( int i = 0; i< mids.size(); ++ i ) {
            processForMid( ( ( Integer )mids.get( i ) ).intValue() );
        }
    }


    /**
     * Runs in one transaction per module: the hour's rows are deleted, then each overlapping
     * session is added into them.
     */
    private void processForMid( int mid ) {
        String logTable;

        try {
            logTable = createTable( mid );
            // the hour is rewritten as a whole or, on an error, kept as it was
            con.setAutoCommit( false );

            // Rows are keyed by day of month and hour. This is unique only because each table
            // holds a single month.
            int day = operationHourStart.get( Calendar.DATE );
            int hour = operationHourStart.get( Calendar.HOUR_OF_DAY );

            // Удаляем старые данные за день и час
            String query = "DELETE FROM " + logTable + " WHERE dd=? AND hh=?";
            PreparedStatement psDeleteOld = con.prepareStatement( query );
            psDeleteOld.setInt( 1, day );
            psDeleteOld.setInt( 2, hour );
            psDeleteOld.executeUpdate(); // удаляет данные для заданного временного интервала

            // обновляем значение потраченного времени
            query = "UPDATE " + logTable + " SET amount=amount+?, cost=cost+?, " +
                    " in_bytes=in_bytes+?, out_bytes=out_bytes+? WHERE" +
                    " dd=? AND hh=? AND nas_id=? AND port=? AND cid=?";
            PreparedStatement psUpdateAmount = con.prepareStatement( query );

            // Parameters 5 and 6 stay fixed for the whole hour, and only the per-session ones are
            // set in the loop.
            psUpdateAmount.setInt( 5, day );
            psUpdateAmount.setInt( 6, hour );

            // запись о наработке
            query = "INSERT INTO " + logTable +
                    "( dd, hh, nas_id, port, cid, gr, amount, cost, in_bytes, out_bytes ) " +
                    " VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

            PreparedStatement psInsertAmount = con.prepareStatement( query );

            psInsertAmount.setInt( 1, day );
            psInsertAmount.setInt( 2, hour );

            // Sessions are read from the month table matching the window start. A session in the
            // previous month's table is not seen.
            String sessionTable = "log_session_" + mid + "_" +
                                TimeUtils.format( operationHourStart.getTime(), "yyyyMM" );
            String loginTable = "user_login_" + mid;
            query = "SELECT t1.cid, t3.gr, t2.nas_id, t2.nas_port, t2.session_start, " +
                    "t2.session_time, t2.session_stop, t2.input_octets, " +
                    "t2.output_octets, t2.session_cost FROM " +
                     loginTable + " AS t1, " + sessionTable +
                     " AS t2, contract AS t3 WHERE t1.id = t2.lid AND t3.id = t1.cid AND " +
                     "t2.session_start <= ? AND t2.session_stop >= ?";

            PreparedStatement ps = con.prepareStatement( query );

            // A session overlaps the hour when it starts no later than the hour's end and stops no
            // earlier than its start.
            ps.setTimestamp( 1, new Timestamp( operationHourEnd.getTime().getTime() ) );
            ps.setTimestamp( 2, new Timestamp( operationHourStart.getTime().getTime() ) );

            ResultSet rs = ps.executeQuery();

            while ( rs.next() ) {
                long startTime = rs.getTimestamp( 5 ).getTime();
                long stopTime = rs.getTimestamp( 7 ).getTime();
                int amount = rs.getInt( 6 );
                int in_bytes = rs.getInt( 8 );
                int out_bytes = rs.getInt( 9 );
                float cost = rs.getFloat( 10 );
                int cid = rs.getInt( 1 );
                long gr = rs.getLong( 2 );
                int nas_id = rs.getInt( 3 );
                int nas_port = 0;
                try {
                    // A port that is not a number is stored as 0.
                    nas_port = Integer.parseInt( rs.getString( 4 ) );
                } catch ( Exception ex ) {}


                // Example: a session from 12:50 to 13:20 with a session_time of 1800 and the
                // 13:00–14:00 window is trimmed to 1800 − 1200 = 600 seconds.
                amount = getAmountInHourInterval( startTime, stopTime, amount );
                // a session shorter than a second lies whole in this hour
                float k = stopTime - startTime < 1000 ? 1 : ( float )amount / ( float )( ( stopTime - startTime ) / 1000 );

                // The bytes and cost are scaled by the share of the session that falls in the
                // hour, rounding bytes up. In the example above, k is 600/1800, so 9000 input
                // bytes become 3000.
                in_bytes = ( int )Math.ceil( in_bytes * k );
                out_bytes = ( int )Math.ceil( out_bytes * k );
                cost *= k;

                psUpdateAmount.setInt( 1, amount );
                psUpdateAmount.setFloat( 2, cost );
                psUpdateAmount.setInt( 3, in_bytes );
                psUpdateAmount.setInt( 4, out_bytes );
                psUpdateAmount.setInt( 7, nas_id );
                psUpdateAmount.setInt( 8, nas_port );
                psUpdateAmount.setInt( 9, cid );


                // The update adds into an existing row with the same NAS, port and contract. Only
                // when no row exists yet is a new one inserted. This way, several sessions on one
                // port add up into a single row per hour.
                if ( psUpdateAmount.executeUpdate() == 0 ) {
                    psInsertAmount.setInt( 3, nas_id );
                    psInsertAmount.setInt( 4, nas_port );
                    psInsertAmount.setInt( 5, cid );
                    psInsertAmount.setLong( 6, gr );
                    psInsertAmount.setInt( 7, amount );
                    psInsertAmount.setFloat( 8, cost );
                    psInsertAmount.setInt( 9, in_bytes );
                    psInsertAmount.setInt( 10, out_bytes );
                    psInsertAmount.executeUpdate();
                }
            }
            con.commit();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            try {
                con.rollback();
            } catch ( Exception e ) {}
        }
    }

    /**
     * Trims the session time by the seconds the session runs past the window end and the seconds
     * it started before the window start. A session inside the window keeps its time unchanged.
     */
    private int getAmountInHourInterval( long start, long stop, int time ) {
        int delta1 = ( int )( ( stop - operationHourEnd.getTime().getTime() ) / 1000 );
        if  ( delta1 > 0 ) {
            time -= delta1;
        }

        int delta2 = ( int )( ( operationHourStart.getTime().getTime() - start ) / 1000 );
        if ( delta2 > 0 ) {
            time -= delta2;
        }

        return time;
    }


    /**
     * Creates the monthly table on first use. Its primary key matches the update's WHERE clause.
     * On failure the error is printed and the name is still returned, so the later statements fail
     * and roll back.
     */
    private String createTable( int mid ) {
        String tableName = "nas_work_" + mid + "_" + TimeUtils.format( operationHourStart.getTime(), "yyyyMM" );
        try {
            StringBuffer query = new StringBuffer( 100 );
            query.append( "CREATE TABLE IF NOT EXISTS " );
            query.append( tableName );
            query.append( "( nas_id int not null," );
            query.append( "port int not null," );
            query.append( "cid int not null," );
            query.append( "gr bigint not null," );
            query.append( "dd int not null," );
            query.append( "hh int not null," );
            query.append( "amount int not null, " );
            query.append( "cost float not null, " );
            query.append( "in_bytes int not null, " );
            query.append( "out_bytes int not null, " );
            query.append( "PRIMARY KEY( nas_id, port, cid, dd, hh ))" );

            con.createStatement().execute( query.toString() );

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return tableName;
    }


    /**
     * Replays the task hour by hour, from 01:00 on the first day of the current month up to now,
     * building a new preparer for each step.
     */
    public static void main( String[] args ) {
        Calendar fromTime = new GregorianCalendar();
        fromTime.set( Calendar.DATE, 1 );
        fromTime.set( Calendar.HOUR_OF_DAY, 1 );
        Calendar toTime = new GregorianCalendar();

        SetupData setup = new SetupData( "data.data" );

        int count = 0;
        while ( fromTime.before( toTime ) ) {
            ReportTablePreparer rtp = new ReportTablePreparer();
            rtp.setExecutingTime( fromTime );
            rtp.initTask( setup, 111, "" );
            rtp.setPriority( 10 );
            rtp.startTask();
            System.out.println( ++count + " process day => " + fromTime.get( Calendar.DATE ) +
                    " hour => " + fromTime.get( Calendar.HOUR_OF_DAY ) );
            fromTime.add( Calendar.HOUR_OF_DAY, 1 );
        }
    }
}

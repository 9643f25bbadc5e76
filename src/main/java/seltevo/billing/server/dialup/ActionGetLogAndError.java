/*
 * Changes how the inherited log-and-error action turns session rows into XML, replacing only
 * addData.
 */
package seltevo.billing.server.dialup;

import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.w3c.dom.Element;

public class ActionGetLogAndError extends seltevo.billing.server.call.ActionGetLogAndError {
 	/**
 	 * Writes one row element per result row, with attributes f0 to f9. The qualified labels such
 	 * as t2.id and t1.status must match the query the parent runs.
 	 */
 	protected void addData( ResultSet rs, Element parent ) throws SQLException{
		while( rs.next() ){
			Element element = createElement( parent, "row" );
            element.setAttribute("f0", rs.getString("lr"));
			element.setAttribute("f1", rs.getString("t2.id") );
            element.setAttribute("f2", rs.getString("t2.title") );

            // f3 is "true" when status is 0 and "false" otherwise.
            element.setAttribute("f3", String.valueOf(rs.getInt("t1.status")==0));

			Timestamp session_start = rs.getTimestamp("session_start");
            element.setAttribute("f4", formatFullDate(session_start) );

			Timestamp session_stop = rs.getTimestamp("session_stop");
            element.setAttribute("f5", formatFullDate(session_stop) );

            int time = rs.getInt("session_time");
            element.setAttribute("f6", Utils.formatSessionTime(time) );
			float session_cost = rs.getFloat("session_cost");
            element.setAttribute("f7", Utils.formatSessionCost(session_cost) );
            // f8 joins the formatted caller and called numbers with " / ", and f9 joins the raw
            // input and output octet counts in the same way.
            element.setAttribute("f8", Utils.formatPhoneNumber( rs.getString("from_number")) + " / " +
                                    Utils.formatPhoneNumber( rs.getString("to_number")) );
            element.setAttribute("f9", rs.getString("input_octets") + " / " + rs.getString("output_octets"));

      }
	}
}

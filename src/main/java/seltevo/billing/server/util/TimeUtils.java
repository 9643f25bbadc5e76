/*
 * Date helpers that tolerate null: a null Date or Timestamp formats to an empty string, and a null
 * Calendar converts to null. Each call builds its own SimpleDateFormat from the pattern it is
 * given.
 */
package seltevo.billing.server.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	public static String format(Date d, String pattern) {
		return d == null ? "" : new SimpleDateFormat(pattern).format(d);
	}

	public static String formatTimestamp(Timestamp t, String pattern) {
		return format(t, pattern);
	}

	public static String formatFullDate(Timestamp t) {
		return format(t, "dd.MM.yyyy HH:mm:ss");
	}

	public static java.sql.Date convertCalendarToSqlDate(Calendar c) {
		return c == null ? null : new java.sql.Date(c.getTimeInMillis());
	}
}

/*
 * Deletes a login with its aliases, password log entries and radius pairs, but only if it was
 * created no earlier than the closed period date and has no sessions since its creation. A refusal
 * is reported through setErrorStatus and leaves all data in place.
 */
package seltevo.billing.server.call;

import seltevo.billing.server.util.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActionDeleteLogin extends ActionBase {
	public void doAction() throws SQLException {

		int lid = getIntParameter("id", -1);
		int mid = getIntParameter("mid", -1);

		// Both ids must be positive; an unknown id finds no row and nothing is done.
		if(mid > 0 && lid > 0) {
			//Проверка на дату создания логина (не раньше закрытого перода)

			query = new StringBuffer().append("SELECT ").append("date1 ").append("FROM ").append("user_login_").append(mid).append(" WHERE id=?").toString();
			ps = getPreparedStatement(query);
			ps.setInt(1, lid);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				Date dt1 = rs.getDate(1);
				// A missing creation date is treated like one before the closed period and blocks
				// deletion.
				if(dt1 == null || dt1.before(Utils.getClosePeriodDate(setup).getTime())) {
					setErrorStatus("Дата создания логина раньше даты закрытого периода.");
				}
				else {
					Calendar date1 = new GregorianCalendar();
					date1.setTime( dt1 );
					Calendar date2 = new GregorianCalendar();

					int session = 0;
					// The session table of each month from the creation month to now
					// (log_session_<mid>_<YYYYMM>) is checked, counting sessions from creation to now.
					Calendar month = (Calendar) date1.clone();
					month.set(Calendar.DATE, 1);
					// The loop includes the current month: a login created in March and checked in
					// May reads the March, April and May tables.
					while(!month.after(date2)) {
						String tableName = new StringBuffer().append("log_session_").append(mid).append("_").append(YYYYMM.format(month.getTime())).toString();
						// A month whose table does not exist adds nothing to the count.
						if(Utils.tableExists(con, tableName)) {
								query = new StringBuffer()
							  .append("SELECT count(*) FROM ").append(tableName)
							  .append(" WHERE lid = ? AND ")
							  .append("session_start >= ? AND session_start <= ? ")
							  .toString();

							ps = getPreparedStatement( query );
							ps.setInt(1, lid);
							// The window runs from the creation date to the present moment.
							ps.setDate(2,convertDateToSQL(date1.getTime()));
							ps.setTimestamp(3, new Timestamp(date2.getTimeInMillis()));
							ResultSet rs1 = ps.executeQuery();
							while(rs1.next()){
								session += rs1.getInt(1);
							}
							rs1.close();

						}
						month.add(Calendar.MONTH, 1);
					}

					// A single session in any month is enough to refuse deletion.
					if(session > 0) {
						setErrorStatus("У данного логина уже есть наработка.");
					}
					else {
						// The login row goes first, then the rows keyed by it in the alias,
						// password log and radius tables.
						query = new StringBuffer().append("DELETE FROM ").append("user_login_").append(mid).append(" WHERE id=?").toString();
						ps = getPreparedStatement(query);
						ps.setInt(1, lid);
						ps.executeUpdate();
						query = new StringBuffer().append("DELETE FROM ").append("user_alias_").append(mid).append(" WHERE login_id =?").toString();
						ps = getPreparedStatement(query);
						ps.setInt(1, lid);
						ps.executeUpdate();
						query = "DELETE FROM log_login_pswd WHERE mid=? AND lid=?";
						ps = getPreparedStatement(query);
						ps.setInt(1, mid);
						ps.setInt(2, lid);
						ps.executeUpdate();

                        //Удаляем список радиуса
                        query = new StringBuffer().append("DELETE FROM ").append("radius_pair_").append(mid).append(" WHERE id=?").toString();
                        ps = getPreparedStatement(query);
                        ps.setInt(1, lid);
                        ps.executeUpdate();
					}
				}
			}
			rs.close();
		}
	}
}

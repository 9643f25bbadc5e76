/*
 * Loads one contract by id into a BGContract, turning its SQL dates into Calendars. Any error is
 * printed and gives null, so null means either no such row or a failed query.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ContractManager {
	private Connection con;

	public ContractManager(Connection con) {
		this.con = con;
	}

	/**
	 * The contract, or null when there is none with that id.
	 */
	public BGContract getContractByID(int cid) {
		try {
			PreparedStatement ps = con.prepareStatement("SELECT title, date1, date2 FROM contract WHERE id=?");
			ps.setInt(1, cid);
			ResultSet rs = ps.executeQuery();
			BGContract result = rs.next() ? new BGContract(cid, rs.getString(1), toCalendar(rs.getDate(2)), toCalendar(rs.getDate(3))) : null;
			ps.close();
			return result;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * A null date stays null, which keeps that side of the period open.
	 */
	private static Calendar toCalendar(Date date) {
		if(date == null) return null;
		Calendar result = new GregorianCalendar();
		result.setTime(date);
		return result;
	}
}

package seltevo.billing.server.contract.bean;

import java.util.Calendar;

/**
 * A contract; a null date leaves that side of its period open.
 */
public class BGContract {
	private int id;
	private String title;
	private Calendar date1, date2;

	public BGContract(int id, String title, Calendar date1, Calendar date2) {
		this.id = id;
		this.title = title;
		this.date1 = date1;
		this.date2 = date2;
	}

	public int getID() { return id; }

	public String getTitle() { return title; }

	public Calendar getDate1() { return date1; }

	public Calendar getDate2() { return date2; }
}

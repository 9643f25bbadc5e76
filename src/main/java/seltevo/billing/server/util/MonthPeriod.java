/*
 * Plain holder of a year, a 1-based month and a day range, all stored together, as given, by
 * setData.
 */
package seltevo.billing.server.util;

/**
 * Days dayFrom..dayTo of one month; the month is 1-based.
 */
public class MonthPeriod {
	private int year, month, dayFrom, dayTo;

	public void setData(int year, int month, int dayFrom, int dayTo) {
		this.year = year;
		this.month = month;
		this.dayFrom = dayFrom;
		this.dayTo = dayTo;
	}

	public int getYear() { return year; }

	public int getMonth() { return month; }

	public int getDayFrom() { return dayFrom; }

	public int getDayTo() { return dayTo; }
}

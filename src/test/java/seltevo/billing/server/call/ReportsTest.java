/*
 * Runs the six pool and group load reports on fixed rows of MONTH's nas_work table, and checks the
 * sums per day, per period and per hour. The rows are written once for the class. report() puts
 * year and month ahead of each request's parameters, checks the status and returns the reply's
 * table. Amounts show divided by 60, so 600 appears as 10.
 */
package seltevo.billing.server.call;

import static org.junit.Assert.*;

import seltevo.billing.server.ServerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class ReportsTest extends ServerTestBase {
	private static String month;
	private static String year;

	@BeforeClass
	public static void workRows() throws Exception {
		year = day("yyyy");
		// The month is sent zero-based, so one is taken off DAY's MM.
		month = String.valueOf(Integer.parseInt(day("MM")) - 1);
		int pool = insert("INSERT INTO nas_1 (identifier) VALUES ('pool-1')");
		// Contract 90 has gr 8, which is 1 << 3, and its rows count for group 3; the gr 0 row of
		// contract 91 does not. The pool's rows are: day 2 hour 10 with 600, day 3 hour 10 with
		// 1200, and day 3 hour 11 with 6000.
		sql("INSERT INTO contract_group VALUES (3, 'Юр. лица')", "INSERT INTO contract (id, title, gr) VALUES (90, 'firm', 8)",
				"CREATE TABLE nas_work_1_" + MONTH + " ( nas_id int, port int, cid int, gr bigint, dd int, hh int, amount int,"
						+ " cost float, in_bytes int, out_bytes int )",
				"INSERT INTO nas_work_1_" + MONTH + " VALUES (" + pool + ", 1, 90, 8, 2, 10, 600, 1, 0, 0), (" + pool
						+ ", 2, 90, 8, 3, 10, 1200, 1, 0, 0), (" + pool + ", 1, 91, 0, 3, 11, 6000, 1, 0, 0)");
	}

	private static Element report(String name, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		System.arraycopy(new String[] { "year", year, "month", month }, 0, all, 0, 4);
		System.arraycopy(params, 0, all, 4, params.length);
		Element reply = action(name, all);
		assertEquals("ok", reply.getAttribute("status"));
		return first(reply, "table");
	}

	@Test
	public void reportsByDayForGroupsAndPools() throws Exception {
		Element groups = report("Report1", "groups", "3");
		assertEquals("Юр. лица", row(groups, 0).getAttribute("f0"));
		// f0 holds the group name and fN holds day N: 600 / 60 = 10 on day 2, 1200 / 60 = 20 on
		// day 3, and f32 holds their sum, 30.
		assertEquals("10", row(groups, 0).getAttribute("f2"));
		assertEquals("20", row(groups, 0).getAttribute("f3"));
		assertEquals("30", row(groups, 0).getAttribute("f32"));
		// The columns are one name column, 31 day columns and the total.
		assertEquals(33, first(groups, "columns").getElementsByTagName("item").getLength());

		Element pools = report("Report2", "pools", value("SELECT id FROM nas_1"));
		assertEquals("pool-1", row(pools, 0).getAttribute("f0"));
		// On day 3 the pool carries 1200 + 6000 = 7200, which is 120.
		assertEquals("120", row(pools, 0).getAttribute("f3"));
	}

	@Test
	public void reportsPeriodForPoolsAndGroups() throws Exception {
		Element pools = report("Report3", "pools", value("SELECT id FROM nas_1"), "day1", "3", "day2", "31");
		assertEquals("pool-1", row(pools, 0).getAttribute("f0"));
		// Days 3 to 31 leave out the day-2 row, giving 7200 / 60 = 120, followed by a total row.
		assertEquals("120", row(pools, 0).getAttribute("f1"));
		assertEquals("Итого", row(pools, 1).getAttribute("f0"));

		Element groups = report("Report4", "groups", "3", "day1", "1", "day2", "2");
		// Days 1 to 2 keep only the 600 row of group 3, giving 10.
		assertEquals("10", row(groups, 0).getAttribute("f1"));
	}

	@Test
	public void reportsHourlyAverages() throws Exception {
		Element pools = report("Report5", "pools", value("SELECT id FROM nas_1"), "day1", "2", "day2", "3");
		// f(h+1) holds hour h averaged over the two days. Hour 10 holds 600 + 1200 = 1800, which
		// is 30, and 30 over 2 days is 15. Hour 11 holds 6000, which is 100, and 100 over 2 days
		// is 50.
		assertEquals("15", row(pools, 0).getAttribute("f11"));
		assertEquals("50", row(pools, 0).getAttribute("f12"));

		Element groups = report("Report6", "groups", "3", "day1", "2", "day2", "3");
		assertEquals("15", row(groups, 0).getAttribute("f11"));
		// Hour 11 comes only from contract 91, which is outside group 3, so the group's average
		// for that hour is 0.
		assertEquals("0", row(groups, 0).getAttribute("f12"));
	}
}

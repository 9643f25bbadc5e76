/*
 * Runs ReportTablePreparer as a separate Java process and checks the hourly rows it writes to this
 * month's nas_work table. It then reads a report built on those rows. Session time is split across
 * hour buckets by seconds, and cost is split in the same ratio.
 */
package seltevo.billing.server.dialup;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import seltevo.billing.server.ServerTestBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.w3c.dom.Element;

public class ReportTablePreparerTest extends ServerTestBase {
	@Test
	public void fillsHourlyWorkOfTheMonthForReports() throws Exception {
		Calendar now = new GregorianCalendar();
		// The sessions sit in hours 0 to 2 of the first of the month, so the test is skipped until
		// those hours have passed.
		assumeTrue("the month's first hours have passed", now.get(Calendar.DATE) > 1 || now.get(Calendar.HOUR_OF_DAY) >= 3);
		int lid = login("Часы", 9001);
		String cid = value("SELECT cid FROM user_login_1 WHERE id=" + lid);
		String first = day("yyyy-MM-01");
		// 00:30 to 01:30, and 01:50 to 01:50:30, on the first of the month
		session(lid, 4, first + " 00:30:00", 3600, 6f, "", 1, 0);
		session(lid, 4, first + " 01:50:00", 30, 1f, "", 1, 0);
		// a session shorter than a second
		session(lid, 4, first + " 02:10:00", 0, 2f, "", 1, 0);

		// The process runs in a temp directory holding a copy of setupFile named data.data, with
		// this JVM's classpath. Its exit code must be 0.
		Path dir = Files.createTempDirectory("task");
		Files.copy(Paths.get(setupFile), dir.resolve("data.data"));
		Process task = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ReportTablePreparer.class.getName()).directory(dir.toFile()).redirectOutput(new File(dir.toFile(), "out")).start();
		assertEquals(0, task.waitFor());

		String table = "nas_work_1_" + MONTH;
		// The 3600 s session starting at 00:30 puts 1800 s in hour 0 and 1800 s in hour 1. Its
		// cost of 6 splits to 3 in hour 0.
		assertEquals("1800", value("SELECT amount FROM " + table + " WHERE dd=1 AND hh=0 AND nas_id=4 AND port=3 AND cid=" + cid));
		assertEquals("3", value("SELECT cost FROM " + table + " WHERE dd=1 AND hh=0"));
		assertEquals("8", value("SELECT gr FROM " + table + " WHERE dd=1 AND hh=0"));
		// Hour 1 also gets the 30 s session, so 1800 + 30 = 1830.
		assertEquals("1830", value("SELECT amount FROM " + table + " WHERE dd=1 AND hh=1"));
		assertEquals("1500", value("SELECT in_bytes FROM " + table + " WHERE dd=1 AND hh=1"));
		// The zero-length session still records its cost of 2 in hour 2.
		assertEquals("1000 2", value("SELECT concat(in_bytes, ' ', cost) FROM " + table + " WHERE dd=1 AND hh=2"));

		// Calendar field 2 is MONTH, counted from 0.
		Element report = first(action("Report1", "groups", "3", "year", day("yyyy"), "month", String.valueOf(DAY.get(2))), "table");
		assertEquals("60", row(report, 0).getAttribute("f1"));
	}
}

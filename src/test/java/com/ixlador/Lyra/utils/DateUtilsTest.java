/*
 * Pins down DateUtils behaviour: how many days lie between two millisecond times, the one-minute
 * threshold of getTimeDiffer, and the Chinese today, yesterday and date labels of formatTime. It
 * also checks that the today and yesterday split falls at local midnight in every whole-hour zone
 * from GMT-12 to GMT+14.
 */
package com.ixlador.Lyra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
	private static final long HOUR = 3600 * 1000L;

	@Test
	public void getDaysBetweenCountsStartedDays() {
		long now = System.currentTimeMillis();
		assertEquals(0, DateUtils.getDaysBetween(now, now));
		// Any started day counts as a whole one, and the order of the arguments does not matter: 1
		// second or exactly 24 hours gives 1, and 25 hours gives 2 either way round.
		assertEquals(1, DateUtils.getDaysBetween(now, now + 1000));
		assertEquals(1, DateUtils.getDaysBetween(now, now + 24 * HOUR));
		assertEquals(2, DateUtils.getDaysBetween(now, now + 25 * HOUR));
		assertEquals(2, DateUtils.getDaysBetween(now + 25 * HOUR, now));
	}

	@Test
	public void getTimeDifferIsFalseWithinAMinute() {
		assertTrue(DateUtils.getTimeDiffer(null, "1000"));
		assertTrue(DateUtils.getTimeDiffer(" ", "1000"));
		// A null or blank first time counts as differing; 61000 - 1000 = 60000 ms is not yet past
		// a minute, while 62000 - 1000 = 61000 ms is.
		assertFalse(DateUtils.getTimeDiffer("1000", "61000"));
		assertTrue(DateUtils.getTimeDiffer("1000", "62000"));
	}

	@Test
	public void formatTimeShowsTodayYesterdayOrTheDate() {
		long now = System.currentTimeMillis();
		assertTrue(DateUtils.formatTime(now + "", 2).matches("(上午|下午)\\d\\d:\\d\\d"));
		assertTrue(DateUtils.formatTime((now - 25 * HOUR) + "", 2).matches("昨天 (上午|下午)\\d\\d:\\d\\d"));
		String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - 72 * HOUR));
		String expected = new SimpleDateFormat("MM月dd日").format(new Date(now - 72 * HOUR));
		assertTrue(DateUtils.formatTime(text, 1).matches(expected + " (上午|下午)\\d\\d:\\d\\d"));
	}

	@Test
	public void formatTimeSplitsTodayFromYesterdayAtLocalMidnight() {
		TimeZone zone = TimeZone.getDefault();
		try {
			long now = System.currentTimeMillis();
			for (int offset = -12; offset <= 14; offset++) {
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
				// floorMod of local time (UTC plus offset hours) by one day gives the time since
				// local midnight. For example, with offset +8 at 20:00 UTC, local time is 04:00,
				// so midnight is 4 hours back.
				long midnight = now - Math.floorMod(now + offset * HOUR, 24 * HOUR);
				// Zones within two minutes of midnight are skipped, so that the probes one minute
				// either side of midnight land on today and yesterday as intended.
				if (now - midnight < 120000 || now - midnight > 24 * HOUR - 120000) continue;
				assertEquals("上午00:01", DateUtils.formatTime((midnight + 60000) + "", 2));
				assertEquals("昨天 下午23:59", DateUtils.formatTime((midnight - 60000) + "", 2));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

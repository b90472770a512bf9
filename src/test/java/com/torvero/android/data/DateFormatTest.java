/*
 * Checks DateFormat's handling of a null time and how getStandardDate labels times from today,
 * yesterday and a year earlier.
 */
package com.torvero.android.data;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateFormatTest {

	@Test
	public void aNullTimeIsZero() {
		assertEquals(0L, new DateFormat(null).GetTimeInMillis());
	}

	@Test
	public void standardDateShowsTodayYesterdayAndOlderDifferently() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 5);
		// Seconds since the epoch at 00:05 today; the day before is 86400 seconds earlier.
		int today = (int) (c.getTimeInMillis() / 1000);
		assertEquals("00:05", DateFormat.getStandardDate(today));
		assertEquals("昨天 00:05", DateFormat.getStandardDate(today - 86400));
		c.add(Calendar.YEAR, -1);
		// Only the four-digit year and its dash are compared, the first five characters.
		assertEquals(c.get(Calendar.YEAR) + "-", DateFormat.getStandardDate((int) (c.getTimeInMillis() / 1000)).substring(0, 5));
	}
}

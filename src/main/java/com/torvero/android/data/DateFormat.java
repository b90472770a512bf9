/*
 * Parses a time string into a Date and formats parts of it, and separately formats message times
 * given in seconds. Full date-time strings are tried first, then date-only strings. Null or
 * unparseable input becomes the epoch, so the getters always have a date to work with.
 */
package com.torvero.android.data;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间字符串("yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd")的拆分，以及消息时间的显示格式
 */
public class DateFormat {

	private Date date;

	/**
	 * 空或无法解析的时间当作0(1970年)
	 */
	public DateFormat(String time) {
		if (time != null) {
			// The ParsePosition form returns null on failure instead of throwing, and it ignores
			// trailing text.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time, new ParsePosition(0));
			if (date == null) {
				date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time, new ParsePosition(0));
			}
		}
		if (date == null) {
			date = new Date(0);
		}
	}

	public long GetTimeInMillis() {
		return date.getTime();
	}

	public String GetTimehms() {
		return format("HH:mm:ss", date);
	}

	public String GetYear() {
		return format("yyyy", date);
	}

	public String GetMonth() {
		return format("MM", date);
	}

	public String GetDay() {
		return format("dd", date);
	}

	/**
	 * 消息时间(秒)：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"
	 */
	public static String getStandardDate(int seconds) {
		// 1000L makes the multiplication long, so large second counts do not overflow int.
		Date d = new Date(seconds * 1000L);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long midnight = c.getTimeInMillis();
		// Example: at 10:00 today, 09:30 today shows "09:30", and 09:30 yesterday shows "昨天
		// 09:30".
		if (d.getTime() >= midnight) {
			return format("HH:mm", d);
		} else if (d.getTime() >= midnight - 24 * 3600 * 1000L) {
			return "昨天 " + format("HH:mm", d);
		}
		c.setTime(d);
		// Only reached for times before yesterday's midnight; the year decides between the short
		// and long form.
		return format(c.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", d);
	}

	private static String format(String pattern, Date d) {
		return new SimpleDateFormat(pattern, Locale.US).format(d);
	}
}

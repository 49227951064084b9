/*
 * Formats and shifts dates as yyyyMMdd strings, using the Korean locale and the default time zone.
 */
package com.calratix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 날짜 유틸 (yyyyMMdd).
 */
public class DateUtil {
	private static final String FORMAT = "yyyyMMdd";

	public static String getToday() {
		return new SimpleDateFormat(FORMAT, Locale.KOREA).format(Calendar.getInstance().getTime());
	}

	public static String addDay(String date, int day) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.KOREA);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			// Input that cannot be parsed is returned unchanged rather than shifted.
			return date;
		}
		// Calendar rolls over month and year boundaries, and a negative day moves backwards.
		cal.add(Calendar.DATE, day);
		return format.format(cal.getTime());
	}
}

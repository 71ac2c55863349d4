/*
 * Builds dates from the device clock in a fresh China-locale Calendar on each call, returning them
 * as yyyy-MM-dd strings or epoch milliseconds.
 */
package com.quaririx.ilepoints.constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间类
 * 
 */
public class Time {

	/** 返回当前时间 */
	public static String getCurrentTime() {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance(Locale.CHINA);
		return myFormatter.format(c.getTime());
	}

	public static String getLastMonthTime() {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// Goes back exactly 30 days, not one calendar month, so the day of month usually changes
		// too.
		c.add(Calendar.DAY_OF_MONTH, -30);
		return myFormatter.format(c.getTime());
	}

	public static long getNearTime(long nowTime) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// The result is seven days after the current clock time, in milliseconds.
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c.getTimeInMillis();
	}

}

/*
 * Formats the current time, or a given epoch-millisecond value, as text through shared static
 * SimpleDateFormat patterns, and parses one compact 24-hour pattern back into milliseconds; each
 * getter wraps the time in a Date and formats it with one fixed pattern.
 */
package com.welmera.yeexm.trace;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * timerFormatter gives the 0 to 23 hour. In the patterns after it hh is the 1 to 12 hour with
	 * no am/pm field, so 01:05 and 13:05 both format as 01-05.
	 */
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat timerFormatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat userdatetimerFormatter = new SimpleDateFormat(
			"yyyy-MM-dd-hh:mm:ss");
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat timefortake = new SimpleDateFormat(
			"yyyyMMddhh");

	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat timedian = new SimpleDateFormat(
			"yyyy.MM.dd");
	
	@SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat footlineTime = new SimpleDateFormat(
			"yyyy.MM.dd  hh:mm");

	/**
	 * Epoch milliseconds from the system clock; TracePointFilter stamps each incoming fix with it.
	 */
	public static long getMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Uses its own formatter with HH, the 0 to 23 hour, and the default time zone; a string whose
	 * start does not match yyyyMMddHHmmss throws ParseException, and the result is printed before
	 * it is returned.
	 */
	public static long getsettime(String str) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long millionSeconds = sdf.parse(str).getTime();// 毫秒
		System.out.println(millionSeconds);
		return millionSeconds;
	}

	public static String getdetail() {
		Date curDate = new Date(System.currentTimeMillis());

		String str = timerFormatter.format(curDate);

		return str;
	}

	public static String getuserdetail() {
		Date curDate = new Date(System.currentTimeMillis());

		String str = userdatetimerFormatter.format(curDate);
		return str;
	}

	public static String gettime() {
		Date curDate = new Date(System.currentTimeMillis());

		String str = dateFormatter.format(curDate);
		return str;
	}

	/**
	 * Hour-level stamp with no separators, using the 1 to 12 hour.
	 */
	public static String gettimetake() {
		Date curDate = new Date(System.currentTimeMillis());

		String str = timefortake.format(curDate);
		return str;
	}

	/**
	 * Unlike the no-argument overload, formats the given millis with the dotted day pattern of
	 * timedian.
	 */
	public static String gettimetake(long millis) {
		Date curDate = new Date(millis);

		String str = timedian.format(curDate);
		return str;
	}
	
	/**
	 * Dotted day, two spaces, then the 12-hour hour and minute.
	 */
	public static String getFootLineTimeString(long millis) {
		Date curDate = new Date(millis);

		String str = footlineTime.format(curDate);
		return str;
	}

}

/*
 * Static helpers that format and parse times in the default time zone and locale. Each call builds
 * its own SimpleDateFormat, since one instance must not be shared across threads.
 */
package com.pelsano.activity.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类。界面上的起止时间格式为 "yyyy-MM-dd HH:mm"
 */
public class TimeUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 当前时间，按 format 格式化
	 */
	public static String getNowTime(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * 明天此时，按 format 格式化
	 */
	public static String getNextTime(String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Adds one calendar day and keeps the time of day.
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/**
	 * 今天星期几，如 "星期一"
	 */
	public static String getDayOfWeek() {
		// DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 puts Sunday at index 0 (星期日).
		return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 比较两个 "yyyy-MM-dd HH:mm" 时间：前者晚返回 1，前者早返回 -1，相同（或无法解析）返回 0
	 */
	public static int compare_date(String date1, String date2) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME);
			long t1 = df.parse(date1).getTime();
			long t2 = df.parse(date2).getTime();
			return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm" 时间相差的天数（end - start，不足一天的部分舍去）
	 */
	public static String getTwoDay(String end, String start) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME);
			// Integer division truncates toward zero: 2 days 23 hours gives "2", and an end 36
			// hours before start gives "-1".
			long day = (df.parse(end).getTime() - df.parse(start).getTime()) / (24L * 60 * 60 * 1000);
			return day + "";
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * 两个 "yyyy-MM-dd HH:mm" 时间的间隔，如 "1天2小时30分钟"；结束早于开始（或无法解析）时返回 "-1"
	 */
	public static String getDatePoor(String end, String start) {
		try {
			SimpleDateFormat df = new SimpleDateFormat(DATE_TIME);
			long diff = df.parse(end).getTime() - df.parse(start).getTime();
			if (diff < 0) {
				return "-1";
			}
			long minutes = diff / (60 * 1000);
			// 1590 minutes gives 1590 / 1440 = 1 day, 150 / 60 = 2 hours and 1590 % 60 = 30
			// minutes.
			return minutes / (24 * 60) + "天" + minutes % (24 * 60) / 60 + "小时" + minutes % 60 + "分钟";
		} catch (ParseException e) {
			return "-1";
		}
	}

	/**
	 * 按 format 解析时间字符串，返回毫秒数（无法解析时为 0）
	 */
	public static long getStringToDate(String time, String format) {
		try {
			return new SimpleDateFormat(format).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 毫秒数字符串（如本地打卡记录的时间）按 format 格式化
	 */
	public static String strToDateYMS(String millis, String format) {
		// millis must be a decimal count of milliseconds; anything else throws
		// NumberFormatException.
		return new SimpleDateFormat(format).format(new Date(Long.parseLong(millis)));
	}
}

/*
 * Static helpers: a haversine distance between two map points, and the first and last instants of
 * the current year and of a date's quarter, in the default time zone.
 */
package com.pelsano.activity.utils;

import com.amap.api.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期和距离工具类
 */
public class DateUtil {

	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * 两个经纬度点之间的球面距离（米）
	 */
	public static double getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine formula; the min keeps asin's argument at most 1 when rounding pushes it over
		// for nearly opposite points. One degree of longitude on the equator gives about 111,195
		// m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * 今年第一天 00:00:00
	 */
	public static Date getCurrYearFirst() {
		Calendar c = Calendar.getInstance();
		// clear zeroes every field, so setting only the year gives the year's first day at
		// 00:00:00.000. The year comes from a second Calendar because this one was cleared.
		c.clear();
		c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		return c.getTime();
	}

	/**
	 * 今年最后一天 23:59:59
	 */
	public static Date getCurrYearLast() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
		c.set(Calendar.MONTH, Calendar.DECEMBER);
		c.set(Calendar.DAY_OF_MONTH, 31);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		return c.getTime();
	}

	/**
	 * date 所在季度的第一天 00:00:00
	 */
	public static Date getFirstDayOfQuarter(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// MONTH counts from 0, so May (4) gives 4 / 3 * 3 = 3, which is April.
		int firstMonth = c.get(Calendar.MONTH) / 3 * 3;
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, firstMonth);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * date 所在季度的最后一天 23:59:59
	 */
	public static Date getLastDayOfQuarter(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDayOfQuarter(date));
		c.add(Calendar.MONTH, 3);
		// Three months after the quarter's first day at 00:00:00 is the first instant of the next
		// quarter; one second less is the quarter's last day at 23:59:59, with milliseconds 0.
		c.add(Calendar.SECOND, -1);
		return c.getTime();
	}
}

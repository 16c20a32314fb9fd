/*
 * Stand-in for the time picker library's column set (com.timepicker.data.Type): ALL shows year,
 * month, day, hour and minute; MONTH_DAY_HOUR_MIN leaves out the year.
 */
package com.timepicker.data;

public enum Type {
    ALL, MONTH_DAY_HOUR_MIN
}

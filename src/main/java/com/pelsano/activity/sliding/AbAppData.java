/*
 * Global mutable switches for on-device logging and performance monitoring, plus the monitoring
 * start time.
 */
package com.pelsano.activity.sliding;

public class AbAppData {

    /**
     * 是否在手机上显示日志
     */
    public static boolean DEBUG = true;
    /**
     * 是否开启性能测试
     */
    public static boolean mMonitorOpened = false;

    /**
     * 开始加载日志的时间,仅在启用测试时才有
     */
    public static long startLogTimeInMillis;
}

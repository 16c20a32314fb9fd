/*
 * Holds two values from a system-time reply. getSysTime2 parses the second with the pattern
 * "yyyy-MM-dd HH:mm:ss" through TimeUtils and returns the result as text.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.pelsano.activity.utils.TimeUtils;

/**
 * sn和时间戳
 */
public class SnTimeBean {
    @SerializedName("sysTime1")
    public String sysTime1; //SN

    @SerializedName("sysTime2")
    public String sysTime2;

    public String getSysTime2() {
        return "" + TimeUtils.getStringToDate(sysTime2, "yyyy-MM-dd HH:mm:ss");
    }
}

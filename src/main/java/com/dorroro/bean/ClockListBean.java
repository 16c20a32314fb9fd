/*
 * Gson model of a clock-in list response. The envelope carries CountNum, SignNum, CurrDay,
 * AttendName and RealName alongside one DataBean per sign record, and success means Status equals
 * 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class ClockListBean  implements IBaseResponse<ClockListBean> {

    @SerializedName("CountNum")
    public int CountNum;
    @SerializedName("SignNum")
    public String SignNum;
    @SerializedName("Status")
    public int Status;
    @SerializedName("CurrDay")
    public String CurrDay;
    @SerializedName("AttendName")
    public String AttendName;
    @SerializedName("Message")
    public String Message;
    @SerializedName("RealName")
    public String RealName;
    @SerializedName("Data")
    public List<DataBean> Data;

    @Override
    public int code() {
        return Status;
    }

    @Override
    public String message() {
        return Message;
    }

    @Override
    public boolean isSuccess() {
        return code() == 1;
    }

    @Override
    public ClockListBean data() {
        return this;
    }

    /**
     * Each sign record keeps its coordinates, address, remark, state and picture fields as
     * strings, exactly as the server sends them.
     */
    public static class DataBean {

        @SerializedName("EnteCode")
        public String EnteCode;
        @SerializedName("SignDate")
        public String SignDate;
        @SerializedName("AttendState")
        public String AttendState;
        @SerializedName("AttendTime")
        public String AttendTime;
        /**
         * Accepts either "Longitude" or "Lng" as the key; if both appear in one object, Gson keeps
         * the value it processes last.
         */
        @SerializedName(value = "Longitude", alternate = {"Lng"})
        public String Longitude;
        @SerializedName("SignTime")
        public String SignTime;
        @SerializedName("SignMode")
        public String SignMode;
        /**
         * latitude likewise accepts "latitude", "Latitude" or "Lat", so this one field matches all
         * three spellings.
         */
        @SerializedName(value = "latitude", alternate = {"Latitude", "Lat"})
        public String latitude;
        @SerializedName("Remark")
        public String Remark;
        @SerializedName("Address")
        public String Address;
        @SerializedName("AttendNum")
        public String AttendNum;
        @SerializedName("ImgData")
        public String ImgData;
        @SerializedName("PicPath")
        public String PicPath;
        @SerializedName("Pic")
        public String Pic;
        @SerializedName("CheckSign")
        public String CheckSign;
    }
}

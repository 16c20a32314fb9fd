/*
 * Gson model of an attendance response holding clock records, a sign-in address list, the current
 * day and a PostWageId. It reports success when Status is 1 and returns itself as its own data.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so the whole response can go through Java serialization; every object
 * reachable from it must then be serializable too, which is why DataBean implements it as well.
 */
public class AttendClockBean  implements IBaseResponse<AttendClockBean>, Serializable {

    @SerializedName("CountNum")
    public int CountNum;
    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("CurrDay")
    public String CurrDay;
    @SerializedName("PostWageId")
    public String PostWageId;
    @SerializedName("Data")
    public List<DataBean> Data;
    @SerializedName("AddressData")
    public List<SignAddressBean.DataBean> AddressData;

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
    public AttendClockBean data() {
        return this;
    }

    /**
     * Each record carries a time, coordinates, sign address, picture path and remark for both AM
     * and PM, plus WorkMinutes.
     */
    public static class DataBean implements Serializable{

        @SerializedName("EditDate")
        public String EditDate;
        @SerializedName("AtteBranId")
        public String AtteBranId;
        @SerializedName("AMRemark")
        public String AMRemark;
        /**
         * JSON keys with underscores, such as AM_X and PM_Y, map onto fields named without them.
         */
        @SerializedName("AM_X")
        public String AMX;
        @SerializedName("AM_Y")
        public String AMY;
        @SerializedName("PMPicPath")
        public String PMPicPath;
        @SerializedName("PMRemark")
        public String PMRemark;
        @SerializedName("EnteCode")
        public String EnteCode;
        @SerializedName("PM_Y")
        public String PMY;
        @SerializedName("PMSignAddr")
        public String PMSignAddr;
        @SerializedName("PM_X")
        public String PMX;
        @SerializedName("UserName")
        public String UserName;
        @SerializedName("AMTime")
        public String AMTime;
        @SerializedName("UserId")
        public String UserId;
        @SerializedName("AMPicPath")
        public String AMPicPath;
        @SerializedName("AMSignAddr")
        public String AMSignAddr;
        @SerializedName("PMTime")
        public String PMTime;
        @SerializedName("WorkMinutes")
        public String WorkMinutes;
    }
}

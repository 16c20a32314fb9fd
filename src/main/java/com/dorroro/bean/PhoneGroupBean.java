/*
 * Gson fills Status, Message and Data by their serialized names, and the IBaseResponse methods
 * pass them on to the response callback. data() returns the bean itself, so callers read the
 * groups through getData(). A reply succeeds only when Status is 1. Groups and members implement
 * Serializable, so a group keeps its member list when it is put into an Intent.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of customteam: the user's own groups, each with its members.
 */
public class PhoneGroupBean implements IBaseResponse<PhoneGroupBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Data")
    public List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    @Override
    public int code() {
        return Status;
    }

    @Override
    public String message() {
        return Message;
    }

    @Override
    public PhoneGroupBean data() {
        // The bean is its own payload, so data() carries the same Status, Message and group list
        // as the reply itself.
        return this;
    }

    @Override
    public boolean isSuccess() {
        // Only 1 counts as success; when the reply has no Status key, Gson leaves the int at 0,
        // which fails.
        return Status == 1;
    }

    /**
     * One group; passed to AddGroupUI as a Serializable extra.
     */
    public static class DataBean implements Serializable {
        @SerializedName("TeamId")
        public String TeamId;
        @SerializedName("TeamName")
        public String TeamName;
        @SerializedName("Data")
        public List<GroupDataBean> Data;

        public String getTeamId() {
            return TeamId;
        }

        public String getTeamName() {
            return TeamName;
        }

        public List<GroupDataBean> getData() {
            return Data;
        }

        /**
         * One member of a group.
         */
        public static class GroupDataBean implements Serializable {
            @SerializedName("UserId")
            public String UserId;
            @SerializedName("RealName")
            public String RealName;
            @SerializedName("DutyName")
            public String DutyName;
            @SerializedName("DeptName")
            public String DeptName;
            @SerializedName("Mobile")
            public String Mobile;
            @SerializedName("Pic")
            public String Pic;
            /**
             * Accepts the key as either bgColor or BgColor; if a reply holds both, Gson keeps the
             * value it reads last.
             */
            @SerializedName(value = "bgColor", alternate = "BgColor")
            public String bgColor;
        }
    }
}

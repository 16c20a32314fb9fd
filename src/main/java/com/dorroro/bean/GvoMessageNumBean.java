/*
 * Gson model of per-function counts. Each DataBean pairs a function code and display name with its
 * count, and the envelope reports success when Status is 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class GvoMessageNumBean implements IBaseResponse<GvoMessageNumBean> {

    /**
     * Status : 1
     * Message : 操作成功
     * Data : [{"AppEn":"GetOfficeNews","AppName":"发文查询","Num":"0"},{"AppEn":"SendOutFromList","AppName":"发文跟踪","Num":"0"},{"AppEn":"DoSignTrack","AppName":"签收待办","Num":"0"}]
     */

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    /**
     * The list field is named data, the same as the data() method that returns the envelope
     * itself, so callers reach the list only through the field.
     */
    @SerializedName("Data")
    public List<DataBean> data;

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
    public GvoMessageNumBean data() {
        return this;
    }

    public static class DataBean {
        /**
         * AppEn : GetOfficeNews
         * AppName : 发文查询
         * Num : 0
         */

        @SerializedName("AppEn")
        public String appEn;
        @SerializedName("AppName")
        public String appName;
        /**
         * Counts arrive as strings and must be parsed before any arithmetic.
         */
        @SerializedName("Num")
        public String num;
    }
}

/*
 * Gson response envelope identical in shape to CommenBean. Status and Message drive IBaseResponse,
 * success means Status equals 1, Data stays an untyped list of whatever Gson produces, and data()
 * returns this.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class CommenObjBean implements IBaseResponse<CommenObjBean> {
    /**
     * Status : 1
     * Message :
     */

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Data")
    public List<?> Data;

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
        return Status == 1;
    }

    @Override
    public CommenObjBean data() {
        return this;
    }
}

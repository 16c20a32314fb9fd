/*
 * Generic Gson response envelope with an untyped Data list. Unlike the other envelopes here, it
 * counts Status 0 as success, so a Status of 1 reports failure.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class Commen1Bean implements IBaseResponse<Commen1Bean> {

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
        return Status == 0;
    }

    @Override
    public Commen1Bean data() {
        return this;
    }
}

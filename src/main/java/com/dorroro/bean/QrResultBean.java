/*
 * Gson fills Status, Message and Pwd by their serialized names from either reply. The
 * IBaseResponse methods expose these fields, with data() returning the bean itself and success
 * meaning Status is 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

/**
 * Reply of binddevice (Message) and getdevicepwd (Pwd, the device password).
 */
public class QrResultBean implements IBaseResponse<QrResultBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Pwd")
    public String Pwd;

    public String getMessage() {
        return Message;
    }

    public String getPwd() {
        return Pwd;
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
    public QrResultBean data() {
        return this;
    }

    @Override
    public boolean isSuccess() {
        return Status == 1;
    }
}

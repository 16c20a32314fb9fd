/*
 * Maps a settings reply whose "data" object holds a flag for opening files in other apps, a
 * forced-photo setting, and three setup addresses for signature, face and user info. Success means
 * Status equals 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

/**
 * 签名设置需要权限
 */
public class QmBean implements IBaseResponse<QmBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("data")
    public DataBean data;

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

    /**
     * Returns the wrapper itself; the payload is in the data field, which shares the name.
     */
    @Override
    public QmBean data() {
        return this;
    }

    public static class DataBean {
        @SerializedName("OpenFileInOtherApp")
        public String OpenFileInOtherApp;
        @SerializedName("ForcePhoto")
        public String ForcePhoto;
        @SerializedName("SetSignUrl")
        public String SetSignUrl;
        @SerializedName("SetFaceUrl")
        public String SetFaceUrl;
        @SerializedName("SetUserInfoUrl")
        public String SetUserInfoUrl;
    }
}

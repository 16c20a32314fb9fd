/*
 * Maps a system-settings reply whose data object carries two string settings, OpenFileInOtherApp
 * and ForcePhoto. Success means Status equals 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

/**
 * 获取系统参数设置
 */
public class SysSetBean implements IBaseResponse<SysSetBean> {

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
     * Returns this reply, not its payload; the settings are read from the data field of the same
     * name.
     */
    @Override
    public SysSetBean data() {
        return this;
    }

    public static class DataBean {
        @SerializedName("OpenFileInOtherApp")
        public String OpenFileInOtherApp;
        @SerializedName("ForcePhoto")
        public String ForcePhoto;
    }
}

/*
 * Maps a scan reply by plain field names (code, msg, url, method), since no field has a
 * SerializedName.
 */
package com.dorroro.bean;

import com.dorroro.callback.IBaseResponse;

public class ScanBean implements IBaseResponse<ScanBean> {

    public int code;
    public String msg;
    public String url;
    public String method;


    @Override
    public int code() {
        return code;
    }

    @Override
    public String message() {
        return msg;
    }

    @Override
    public boolean isSuccess() {
        // Unlike the other replies, success here means code equals 0.
        return code == 0;
    }

    @Override
    public ScanBean data() {
        return this;
    }

}

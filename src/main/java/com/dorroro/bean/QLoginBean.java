/*
 * Maps the reply of a login call: status and message, user profile fields, site and group details,
 * IM identifiers and a token. Success depends on PwdState as well as Status, so a reply can count
 * as successful while Status is not 1.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

/**
 * 签章登录返回
 */
public class QLoginBean implements IBaseResponse<QLoginBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("UserId")
    public String UserId;
    @SerializedName("UserName")
    public String UserName;
    @SerializedName("Profiles")
    public String Profiles;
    @SerializedName("Birthday")
    public String Birthday;
    @SerializedName("sex")
    public String sex;
    @SerializedName("HeatSrc")
    public String HeatSrc;
    @SerializedName("Mobile")
    public String Mobile;
    @SerializedName("jobTel")
    public String jobTel;
    @SerializedName("Email")
    public String Email;
    @SerializedName("qrcode")
    public String qrcode;
    /**
     * An integer state read from "PwdState". Any non-zero value makes isSuccess return true.
     */
    @SerializedName("PwdState")
    public int PwdState;
    @SerializedName("UserNum")
    public String UserNum;
    @SerializedName("Key")
    public String Key;
    @SerializedName("IsIM")
    public String IsIM;
    @SerializedName("SiteUrl")
    public String SiteUrl;
    @SerializedName("SiteName")
    public String SiteName;
    @SerializedName("Duty")
    public String Duty;
    @SerializedName("EnteCode")
    public String EnteCode;
    @SerializedName("GroupId")
    public String GroupId;
    @SerializedName("GroupName")
    public String GroupName;
    @SerializedName("IMCode")
    public String IMCode;
    @SerializedName("token")
    public String token;
    @SerializedName("Academic")
    public String Academic;
    @SerializedName("School")
    public String School;
    @SerializedName("OnlineMod")
    public String OnlineMod;
    @SerializedName("SignId")
    public String SignId;
    @SerializedName("imUserId")
    public String imUserId;
    @SerializedName("RealName")
    public String RealName;
    @SerializedName("RoleName")
    public String RoleName;
    @SerializedName("DeptName")
    public String DeptName;

    /**
     * Read from the lower-camel key "deviceSn", unlike most keys here.
     */
    @SerializedName("deviceSn")
    public String deviceSn;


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
        // Either test is enough: Status 1 with PwdState 0 succeeds, and so does Status 0 with
        // PwdState 2. A reply fails only when Status is not 1 and PwdState is 0.
        return code() == 1 || PwdState != 0;
    }


    @Override
    public QLoginBean data() {
        return this;
    }
}

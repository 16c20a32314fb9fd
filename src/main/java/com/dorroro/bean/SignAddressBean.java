/*
 * Maps a list of sign-in places, each with an address, coordinates, an effective range, its posts
 * and its Wi-Fi networks. The reply and all nested types implement Serializable, so a whole list
 * can be stored or passed as one object. Several place fields carry no SerializedName.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.io.Serializable;
import java.util.List;

public class SignAddressBean implements Serializable, IBaseResponse<SignAddressBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("Data")
    public List<DataBean> Data;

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
    public SignAddressBean data() {
        return this;
    }

    public static class DataBean implements Serializable {
        @SerializedName("ForcePhoto")
        public String ForcePhoto;
        @SerializedName("Address")
        public String Address;
        @SerializedName("Remark")
        public String Remark;
        @SerializedName("Lat")
        public double Lat;
        @SerializedName("Lng")
        public double Lng;
        @SerializedName("EffeRange")
        public double EffeRange;
        @SerializedName("PostData")
        public List<PostDataBean> PostData;
        @SerializedName("WiFiData")
        public List<WiFiDataBean> WiFiData;


        /**
         * These fields have no SerializedName, so Gson maps them only under their own names. They
         * travel with the object when it is serialized.
         */
        public String wifiName;
        public String workType;
        public String PostWageId;
        public String AtteAddressId;
        public String keyWord;
        public boolean isUser;
        public double distance;

        @SerializedName("SignId")
        public String SignId;

        public static class PostDataBean implements Serializable {
            @SerializedName("SignId")
            public String SignId;
            @SerializedName("PostWageId")
            public String PostWageId;
            @SerializedName("PostName")
            public String PostName;

            /**
             * Lets a post be rendered by anything that calls toString, such as a list adapter,
             * showing only PostName.
             */
            @Override
            public String toString() {
                return PostName;
            }
        }

        public static class WiFiDataBean implements Serializable {
            /**
             * Read as an int here, while SignId in the place and post types is a String.
             */
            @SerializedName("SignId")
            public int SignId;
            @SerializedName("WiFiName")
            public String WiFiName;
            @SerializedName("WiFiMac")
            public String WiFiMac;


        }
    }
}

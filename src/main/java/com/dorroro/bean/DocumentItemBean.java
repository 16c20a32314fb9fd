/*
 * Gson model of a list of document templates with the usual Status and Message envelope. Each
 * DataBean names a template, its class, font colour, URL and ordering.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class DocumentItemBean implements IBaseResponse<DocumentItemBean> {
    /**
     * CountNum : 0
     * Status : 1
     * Message :
     */

    @SerializedName("CountNum")
    public String CountNum;
    /**
     * Status is a boxed Integer, so a response without it leaves null, and code() and isSuccess()
     * then throw NullPointerException while unboxing.
     */
    @SerializedName("Status")
    public Integer Status;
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
    public DocumentItemBean data() {
        return this;
    }

    public static class DataBean {

        @SerializedName("DocumentTemplateId")
        public String DocumentTemplateId;
        @SerializedName("DocumentTemplateName")
        public String DocumentTemplateName;
        @SerializedName("FontColor")
        public String FontColor;
        @SerializedName("GovTemplateName")
        public String GovTemplateName;
        @SerializedName("Url")
        public String Url;
        /**
         * Orders arrives as a string; compared as text, "10" sorts before "9", so it needs parsing
         * before numeric ordering.
         */
        @SerializedName("Orders")
        public String Orders;
        @SerializedName("DocumentClassId")
        public String DocumentClassId;
    }
}

/*
 * Generic Gson response envelope for calls whose payload is not read as a type. Data is an untyped
 * list, isSuccess is true only for Status 1, and data() returns the envelope itself.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;

import java.util.List;

public class CommenBean  implements IBaseResponse<CommenBean> {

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
    public CommenBean data() {
        return this;
    }
}

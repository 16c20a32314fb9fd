/*
 * Holds a Gson-mapped server reply listing idea comments and adds two static list helpers. addIdea
 * appends a text only when no item already carries it, and editIdea joins the item texts into one
 * newline-terminated block.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class IdeaBean implements IBaseResponse<IdeaBean> {

    public String content;

    public IdeaBean(String content) {
        this.content = content;
    }

    @SerializedName("Status")
    public int Status;

    @SerializedName("Message")
    public String Message;

    @SerializedName("data")
    public List<DataBean> data;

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
        // Success means Status equals 1.
        return code() == 1;
    }

    public static class DataBean {
        @SerializedName("Comments")
        public String Comments;
    }

    @Override
    public IdeaBean data() {
        return this;
    }


    /**
     * Scans every item without stopping at a match, so duplicates already in the list are left
     * alone. A null list, or content that isNull flags, leaves the list untouched.
     */
    public static void addIdea(List<DataBean> data, String content) {
        if (data == null || RegexValidateUtil.isNull(content)) {
            return;
        }

        boolean isIdea = false;
        for (DataBean item : data) {
            if (content.equals(item.Comments)) {
                isIdea = true;
            }
        }

        if (!isIdea) {
            DataBean dataBean = new DataBean();
            dataBean.Comments = content;
            data.add(dataBean);
        }

    }


    /**
     * Each kept comment gets its own trailing newline, so items "a" and "b" give "a\nb\n". A null
     * list gives an empty string.
     */
    public static String editIdea(List<DataBean> data) {
        StringBuffer buffer = new StringBuffer();
        if (data != null) {
            for (DataBean item : data) {
                if (!RegexValidateUtil.isNull(item.Comments)) {
                    buffer.append(item.Comments + "\n");
                }
            }
        }

        return buffer.toString();
    }
}

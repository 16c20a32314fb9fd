/*
 * Gson model of a banner-picture response. The envelope exposes Status and Message through
 * IBaseResponse and returns itself as its data, and each DataBean turns its relative picture path
 * into a full image address.
 */
package com.dorroro.bean;

import com.google.gson.annotations.SerializedName;
import com.dorroro.UserInfoManager;
import com.dorroro.callback.IBaseResponse;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class AppPicBannerBean implements IBaseResponse<AppPicBannerBean> {

    @SerializedName("CountNum")
    public String CountNum;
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
    public AppPicBannerBean data() {
        return this;
    }

    public static class DataBean {
        @SerializedName("mobilePic")
        public String mobilePic;

        /**
         * Prefixes UserInfoManager's image base to the stored path, e.g. base "img/" and "a.png"
         * give "img/a.png"; a value that RegexValidateUtil.isNull flags is returned without the
         * prefix.
         */
        public String getMobilePic() {
            if(RegexValidateUtil.isNull(mobilePic)){
                return mobilePic;
            }
            String openUrl = UserInfoManager.getInstance().imageUrl();
            return  openUrl +mobilePic ;
        }
    }
}

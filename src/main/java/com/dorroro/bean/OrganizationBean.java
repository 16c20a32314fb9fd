/*
 * Maps a server reply holding department rows and user rows that share the DeptdataBean shape. One
 * item can therefore carry department fields such as DeptId, UserCount and ChildCount, or user
 * fields such as UserId, RealName and Mobile. DeptdataBean is Parcelable, and its Parcel
 * constructor and writeToParcel must keep the same field order for items to survive being passed
 * between components. getIcon turns a relative picture path into a full address using the prefix
 * from UserInfoManager.
 */
package com.dorroro.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.abs.kit.KitLog;
import com.google.gson.annotations.SerializedName;
import com.dorroro.UserInfoManager;
import com.dorroro.callback.IBaseResponse;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class OrganizationBean implements IBaseResponse<OrganizationBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("deptdata")
    public List<DeptdataBean> deptdata;
    @SerializedName("userdata")
    public List<DeptdataBean> userdata;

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

    public static class DeptdataBean implements Parcelable {
        @SerializedName("DeptId")
        public int DeptId;
        @SerializedName("DeptName")
        public String DeptName;
        @SerializedName("UserCount")
        public int UserCount;
        @SerializedName("ChildCount")
        public int ChildCount;

        @SerializedName("UserId")
        public String UserId;
        @SerializedName("RealName")
        public String RealName;
        @SerializedName("UserNum")
        public String UserNum;
        @SerializedName("PinYin")
        public String PinYin;
        @SerializedName("PY")
        public String PY;
        @SerializedName("Mobile")
        public String Mobile;
        @SerializedName("Pic")
        public String Pic;
        @SerializedName("DutyName")
        public String DutyName;

        @SerializedName("ParentId")
        public int ParentId;
        @SerializedName("imUserId")
        public String imUserId;


        /**
         * A selection flag with no SerializedName. It still goes through the Parcel as a single
         * byte, 1 for true and 0 for false.
         */
        public boolean isCheck;


        /**
         * Reads in exactly the order writeToParcel writes: DeptId, DeptName, ParentId, UserCount,
         * ChildCount, then the nine user strings, then the flag. ParentId comes right after
         * DeptName even though it is declared further down, so both methods must change together.
         */
        protected DeptdataBean(Parcel in) {
            DeptId = in.readInt();
            DeptName = in.readString();
            ParentId = in.readInt();
            UserCount = in.readInt();
            ChildCount = in.readInt();

            UserId = in.readString();
            RealName = in.readString();
            UserNum = in.readString();
            PinYin = in.readString();
            PY = in.readString();
            Mobile = in.readString();
            Pic = in.readString();
            DutyName = in.readString();
            imUserId = in.readString();
            isCheck = in.readByte() != 0;
        }

        public static final Creator<DeptdataBean> CREATOR = new Creator<DeptdataBean>() {
            @Override
            public DeptdataBean createFromParcel(Parcel in) {
                return new DeptdataBean(in);
            }

            @Override
            public DeptdataBean[] newArray(int size) {
                return new DeptdataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added to the class must be written here and read in the Parcel constructor at
         * the same position. Otherwise every later field shifts and reads the wrong value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(DeptId);
            dest.writeString(DeptName);
            dest.writeInt(ParentId);
            dest.writeInt(UserCount);
            dest.writeInt(ChildCount);

            dest.writeString(UserId);
            dest.writeString(RealName);
            dest.writeString(UserNum);
            dest.writeString(PinYin);
            dest.writeString(PY);
            dest.writeString(Mobile);
            dest.writeString(Pic);
            dest.writeString(DutyName);

            dest.writeString(imUserId);
            dest.writeByte((byte) (isCheck ? 1 : 0));
        }
    }


    public static String getIcon(Context context, String icon) {
        if (!RegexValidateUtil.isNull(icon)) {
            if (!icon.startsWith("http") && !icon.startsWith("https")) {
                KitLog.e(UserInfoManager.getInstance().imageUrl() + icon);
                return UserInfoManager.getInstance().imageUrl() + icon;
            }
        }
        return icon;
    }

    @Override
    public OrganizationBean data() {
        return this;
    }
}

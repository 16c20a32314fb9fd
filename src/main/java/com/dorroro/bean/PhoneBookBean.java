/*
 * Maps a contacts reply in which department rows, user rows and a general Data list all use the
 * same DataBean shape. DataBean adds client-side fields for headers and selection, and sorts by
 * its PY field. It is Parcelable, with a fixed field order shared by its Parcel constructor and
 * writeToParcel, and two items count as equal when they share a UserId.
 */
package com.dorroro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dorroro.callback.IBaseResponse;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class PhoneBookBean implements IBaseResponse<PhoneBookBean> {

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("CountNum")
    public String CountNum;
    @SerializedName("deptdata")
    public List<DataBean> deptdata;
    @SerializedName("userdata")
    public List<DataBean> userdata;

    /**
     * A third list of the same DataBean type, read from the "Data" key alongside deptdata and
     * userdata.
     */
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
        // Tests Status directly rather than through code(); success still means Status equals 1.
        return Status == 1;
    }

    public static class DataBean implements Comparable<DataBean>, Parcelable {

        @SerializedName("UserId")
        public String UserId;
        @SerializedName("RealName")
        public String RealName;
        @SerializedName("UserName")
        public String UserName;
        @SerializedName("UserNum")
        public String UserNum;
        @SerializedName("DutyId")
        public String DutyId;
        @SerializedName("DutyName")
        public String DutyName;
        @SerializedName("PinYin")
        public String PinYin;
        @SerializedName("PY")
        public String PY;
        @SerializedName("Mobile")
        public String Mobile;
        @SerializedName("DeptId")
        public String DeptId;
        @SerializedName("DeptName")
        public String DeptName;
        @SerializedName("imUserId")
        public String imUserId;
        @SerializedName("Pic")
        public String Pic;

        @SerializedName("ParentId")
        public int ParentId;
        @SerializedName("UserCount")
        public int UserCount;
        @SerializedName("ChildCount")
        public int ChildCount;

        /**
         * Gson reads this value from either "bgColor" or "BgColor", and writes it back as
         * "bgColor".
         */
        @SerializedName(value = "bgColor", alternate = "BgColor")
        public String bgColor;

        /**
         * These header and selection fields have no SerializedName. They are still written to and
         * read from the Parcel, after the three ints.
         */
        public int headIcon;
        public String headTitle;
        public int headType;
        public boolean isCheck;

        /**
         * Returns only the first character of a PY that isNull does not flag, so "ZS" gives "Z".
         * Otherwise returns PY as is. compareTo uses the full PY, not this letter.
         */
        public String getPY() {
            if (!RegexValidateUtil.isNull(PY)) {
                return PY.substring(0, 1);
            }
            return PY;
        }


        /**
         * Builds an item holding only a PY value, with isCheck false.
         */
        public DataBean(String PY) {
            this.PY = PY;
            this.isCheck = false;
        }

        public DataBean() {
        }

        /**
         * The second argument is stored in RealName; UserName stays null.
         */
        public DataBean(String userId, String userName) {
            UserId = userId;
            RealName = userName;
        }

        /**
         * Reads the fourteen strings, then ParentId, UserCount and ChildCount, then isCheck,
         * headTitle, headIcon and headType, matching writeToParcel one for one. This order differs
         * from the declaration order, so both methods must change together.
         */
        protected DataBean(Parcel in) {
            Pic = in.readString();
            bgColor = in.readString();
            UserId = in.readString();
            imUserId = in.readString();
            UserName = in.readString();
            DeptName = in.readString();
            DutyName = in.readString();
            RealName = in.readString();
            Mobile = in.readString();
            PinYin = in.readString();
            PY = in.readString();
            DeptId = in.readString();
            DutyId = in.readString();
            UserNum = in.readString();
            ParentId = in.readInt();
            UserCount = in.readInt();
            ChildCount = in.readInt();

            isCheck = in.readByte() != 0;
            headTitle = in.readString();
            headIcon = in.readInt();
            headType = in.readInt();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * Orders items by the full PY string with String's case-sensitive ordering, so "LS" sorts
         * before "ZS". Both items need a PY value.
         */
        @Override
        public int compareTo(DataBean o) {
            return PY.compareTo(o.PY);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Pic);
            dest.writeString(bgColor);
            dest.writeString(UserId);
            dest.writeString(imUserId);
            dest.writeString(UserName);
            dest.writeString(DeptName);
            dest.writeString(DutyName);
            dest.writeString(RealName);
            dest.writeString(Mobile);
            dest.writeString(PinYin);
            dest.writeString(PY);
            dest.writeString(DeptId);
            dest.writeString(DutyId);
            dest.writeString(UserNum);
            dest.writeInt(ParentId);
            dest.writeInt(UserCount);
            dest.writeInt(ChildCount);

            dest.writeByte((byte) (isCheck ? 1 : 0));
            dest.writeString(headTitle);
            dest.writeInt(headIcon);
            dest.writeInt(headType);
        }

        /**
         * Identity rests on UserId alone: two items match when this one's UserId is set and equal
         * to the other's, whatever their names or departments. An item without a UserId matches
         * only itself, and hashCode also uses UserId.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            DataBean dataBean = (DataBean) o;
            if (!RegexValidateUtil.isNull(UserId) && UserId.equals(dataBean.UserId)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return UserId.hashCode();
        }

    }

    @Override
    public PhoneBookBean data() {
        return this;
    }
}

/*
 * Packs a chosen department (id, name, an IM-send flag and a count) into a Parcelable so it can
 * travel between components. The Parcel constructor reads the four fields in the same order
 * writeToParcel writes them.
 */
package com.dorroro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 机构选择回调
 */
public class OrganizationCallbackBean implements Parcelable {

    public OrganizationCallbackBean(int deptId, String deptName, boolean isSendIm, int number) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.isSendIm = isSendIm;
        this.number = number;
    }


    protected OrganizationCallbackBean(Parcel in) {
        deptId = in.readInt();
        deptName = in.readString();
        isSendIm = in.readByte() != 0;
        number = in.readInt();
    }

    public static final Creator<OrganizationCallbackBean> CREATOR = new Creator<OrganizationCallbackBean>() {
        @Override
        public OrganizationCallbackBean createFromParcel(Parcel in) {
            return new OrganizationCallbackBean(in);
        }

        @Override
        public OrganizationCallbackBean[] newArray(int size) {
            return new OrganizationCallbackBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deptId);
        dest.writeString(deptName);
        // The boolean travels as one byte, 1 for true and 0 for false. It is read back as true for
        // any non-zero byte.
        dest.writeByte((byte) (isSendIm ? 1 : 0));
        dest.writeInt(number);
    }

    public int deptId;
    public String deptName;
    public boolean isSendIm;
    public int number;
}

/*
 * Serializable data holder for one person entry. It carries contact and organisation details
 * (mobile, picture, real name, user id, department and duty ids and names, a name-sort string) and
 * list-display state (position, header flag, background colour, IM user id), all read and written
 * through plain accessors.
 */
package com.pelsano.activity.entity;

import java.io.Serializable;

public class CityModel implements Serializable {
    /**
     * Every accessor stores and returns its value unchanged with no checks, so any string field is
     * null until a caller sets it.
     */
    private String Mobile;
    private String Pic;
    private String RealName;
    private String UserId;
    private String DeptName;
    private String DeptId;
    private String DutyId;
    private String DutyName;
    private String NameSort;


    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getNameSort() {
        return NameSort;
    }

    public void setNameSort(String nameSort) {
        NameSort = nameSort;
    }

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getDutyName() {
        return DutyName;
    }

    public void setDutyName(String dutyName) {
        DutyName = dutyName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }


    /**
     * These display fields are independent of the person fields above: pos starts at 0 and the
     * three strings start null until set.
     */
    private int pos;//位置 列表循环展示
    private String flag;//头部标志 list 列表
    private String bgColor;//背景
    private String imUserId;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getImUserId() {
        return imUserId;
    }

    public void setImUserId(String imUserId) {
        this.imUserId = imUserId;
    }

    public String getDeptId() {
        return DeptId;
    }

    public void setDeptId(String deptId) {
        DeptId = deptId;
    }

    public String getDutyId() {
        return DutyId;
    }

    public void setDutyId(String dutyId) {
        DutyId = dutyId;
    }
}

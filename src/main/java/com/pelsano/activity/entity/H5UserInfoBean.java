/*
 * Public-field holder for a user's id, real name, department, duty, mobile and picture; it offers
 * setters but no getters, so readers take the public fields directly.
 */
package com.pelsano.activity.entity;

public class H5UserInfoBean {

    public void setUserId(String userId) {
        UserId = userId;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public void setDeptId(String deptId) {
        DeptId = deptId;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDutyId(String dutyId) {
        DutyId = dutyId;
    }

    public void setDutyName(String dutyName) {
        DutyName = dutyName;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    /**
     * All eight fields are public strings that start null.
     */
    public String UserId;
    public String RealName;
    public String DeptId;
    public String DeptName;
    public String DutyId;
    public String DutyName;
    public String Mobile;
    public String Pic;


}

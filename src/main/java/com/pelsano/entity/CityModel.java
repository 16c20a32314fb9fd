/*
 * Plain serializable bean. Each private field is read and written only through its matching getter
 * and setter, with no validation or copying, so any value, including null, is stored exactly as
 * given.
 */
package com.pelsano.entity;

import java.io.Serializable;

/**
 * Hiding the serial warning means no serialVersionUID is declared, so the serialized form uses the
 * default ID that Java computes from the class. Adding or removing a field changes that ID.
 */
@SuppressWarnings("serial")
public class CityModel implements Serializable {

	private String UserId;
	private String RealName;	
	private String NameSort;
	private String Pic;
	private String DeptName;
	private String DutyName;
	private String Mobile;
	private String bgColor;
	private String flag;
	private String imUserId;
	/**
	 * pos is the only primitive field, so it reads 0 until setPos is called, while every String
	 * field reads null until it is set.
	 */
	private int pos;
	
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

	
}

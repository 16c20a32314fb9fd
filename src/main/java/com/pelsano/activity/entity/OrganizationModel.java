/*
 * Builds full avatar addresses and holds organisation-tree entries; DeptdataBean exposes getters
 * only, with no setters for its private fields.
 */
package com.pelsano.activity.entity;

import android.content.Context;

import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.utils.RegexValidateUtil;

/**
 * 组织架构：部门/人员条目，以及头像地址
 */
public class OrganizationModel {

	/**
	 * 头像地址：已是完整网址时原样返回，否则加上图片服务器地址
	 */
	public static String getIcon(Context context, String pic) {
		// An address that already passes hasHttp comes back unchanged.
		if (RegexValidateUtil.hasHttp(pic)) {
			return pic;
		}
		// Plain concatenation, with no separator added: a stored base of "img/" and pic "u1.png"
		// give "img/u1.png".
		return SharedPreferecesUtil.getString(context, "userinfo", "imageServerUrl") + pic;
	}

	public static class DeptdataBean {
		private String DeptName;
		private int UserCount;
		private int ChildCount;
		private String RealName;
		private String DutyName;
		private String Pic;

		public String getDeptName() {
			return DeptName;
		}

		public int getUserCount() {
			return UserCount;
		}

		public int getChildCount() {
			return ChildCount;
		}

		public String getRealName() {
			return RealName;
		}

		public String getDutyName() {
			return DutyName;
		}

		public String getPic() {
			return Pic;
		}
	}
}

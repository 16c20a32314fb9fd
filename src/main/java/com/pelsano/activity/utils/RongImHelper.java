package com.pelsano.activity.utils;

import android.content.Context;

/**
 * Stand-in for the instant-messaging (IM) service helper. The IM service is an outside service
 * that can't be had here, so this plain stand-in only keeps the token it is given and lets the
 * callers run; nothing is connected and no launcher badge is set.
 */
public class RongImHelper {

	private static final RongImHelper instance = new RongImHelper();

	private String token = "";

	public static RongImHelper getInstance() {
		return instance;
	}

	/**
	 * 连接 IM 服务（空 token 表示不使用 IM）
	 */
	public void connect(String token) {
		this.token = token;
	}

	/**
	 * 设置桌面图标上的未读数
	 */
	public void huaweiSetMessageCount(Context context, int count) {
	}
}

package com.pelsano.activity.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the screens that added themselves, so that exit() can close them all at once
 * (session rejected, log out). One shared instance, made on the first getInstance() call.
 */
public class SysApplication {

	private static SysApplication instance;

	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public synchronized static SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishes every added screen. The process keeps running, so a screen started just before
	 * (usually LoginActivity) still opens.
	 */
	public void exit() {
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		mList.clear();
	}
}

/*
 * Asks the server whether a newer app version exists and offers to open its download link.
 * checkUpdateInfo reads the installed versionCode, sends it as appVer in a GET request to the
 * stored server address, and the response handler compares the returned VersionCode with it.
 * showUpdateDialog runs only when the server's version is newer. showResult decides whether the
 * quiet outcomes (already up to date, failure) are toasted.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;

import org.json.JSONObject;

/**
 * 版本更新：向服务器取最新版本（method=AppVersion，appVer 为本机 versionCode），
 * 回复 {Status, Message, VersionCode, VersionName, DownloadUrl}。VersionCode 大于本机时提示下载，
 * 用浏览器打开 DownloadUrl。
 */
public class UpdateController {

	/**
	 * Used for the package info, the preferences, the toasts and the dialog. The reply arrives
	 * after checkUpdateInfo returns, so the callbacks check isFinishing on it first.
	 */
	private Activity activity;

	public UpdateController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param showResult 手动检查时为 true：已是最新版本或检查失败也提示
	 */
	public void checkUpdateInfo(final boolean showResult) {
		final int versionCode;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without the installed versionCode there is nothing to compare, so the check ends
			// silently, even when showResult is true.
			return;
		}
		RequestParams params = new RequestParams();
		params.put("method", "AppVersion");
		params.put("typeVer", "1");
		params.put("appVer", versionCode + "");
		// The server address is read from the "userinfo" preferences key "networkAddr" on each
		// call, so a changed address applies to the next check.
		HttpUtil.get(SharedPreferecesUtil.getString(activity, "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// The reply can arrive after the screen has closed; nothing is shown then.
				if (activity.isFinishing()) {
					return;
				}
				// Any Status other than "1" is a failure, including a missing Status, which reads
				// as "". The server's Message is shown, or a default text when there is none.
				if (!"1".equals(response.optString("Status"))) {
					if (showResult) {
						Toast.makeText(activity, response.optString("Message", "检查更新失败"), Toast.LENGTH_SHORT).show();
					}
				} else if (response.optInt("VersionCode") > versionCode) {
					// Only a strictly greater VersionCode offers the update: installed 12 with
					// server 13 shows the dialog, while server 12 leads to the up-to-date toast.
					showUpdateDialog(response.optString("VersionName"), response.optString("DownloadUrl"));
				} else if (showResult) {
					Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Network or parse failures are reported only for a manual check on a live screen.
				if (showResult && !activity.isFinishing()) {
					Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showUpdateDialog(String versionName, final String downloadUrl) {
		// 标签页里的页面用所在的 TabActivity 弹框
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		new AlertDialog.Builder(host)
				.setTitle("版本更新")
				.setMessage("发现新版本 " + versionName + "，是否下载？")
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The link goes to whichever app handles ACTION_VIEW for it; this class
						// downloads nothing itself.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}

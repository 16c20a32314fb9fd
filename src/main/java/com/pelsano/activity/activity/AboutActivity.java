/*
 * Shows the "about us" text fetched from the server. onCreate sets the layout and registers the
 * activity with SysApplication, initData sets the header and finds the text view, and About sends
 * a GET request whose JSON reply fills that view as HTML.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MpBaseUI {

	/**
	 * Filled only by the About callback, so it stays empty until a successful reply arrives.
	 */
	TextView aboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		SysApplication.getInstance().addActivity(this);// 添加activity到application中
		initData();
	}

	public void initData() {
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.about_us));
		aboutUs = findViewById(R.id.about_us);

		About();
	}

	/**
	 * Sends method, userid and Key, all read from the "userinfo" preferences, to the address
	 * stored there under networkAddr.
	 */
	public void About() {
		RequestParams params = new RequestParams();
		params.put("method", "About");
		params.put("userid", SharedPreferecesUtil.getString(this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(this, "userinfo", "Key"));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			// 开始执行前
			@Override
			public void onStart(String url) {
				System.out.println("===" + url);
				showProgressDialog();
			}
			// 返回成功
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// A Status of "0" is handled as an ended session: the server's Message is
					// toasted, LoginActivity is started and SysApplication.exit is called, and the
					// return keeps Content from being read.
					if ("0".equals(jsonObject.getString("Status"))) {
						showToast(jsonObject.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
						return;
					}
					// Content is parsed as HTML, so tags in the reply render as formatting rather
					// than as literal text.
					aboutUs.setText(Html.fromHtml(jsonObject.getString("Content")));
				} catch (JSONException e) {
					// A missing Status, Message or Content field throws JSONException, and its
					// message is shown as a toast instead of the text.
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFinish(String url) {
				// The dialog opened in onStart is removed here and also in onFailure.
				removeProgressDialog();
			}

			// 返回失败
			@Override
			public void onFailure(Throwable throwable) {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void doBack(View view) {
		finish();
	}
}

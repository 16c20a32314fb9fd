/*
 * Splash screen that decides, after a two-second wait, whether to open login or the main screen. A
 * background thread sleeps and sends message 0 to the handler. The handler, on the main thread,
 * opens LoginActivity with the saved username and password if no "userkey" is stored; otherwise it
 * calls CheckUser. CheckUser posts the stored credentials and the device IMEI. Status "0" leads to
 * login; any other status rebuilds "networkAddr" from "networkUrl" and opens MainActivity. The
 * screen also starts the push service and reports resume and pause to analytics.
 */
package com.pelsano.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.igexin.sdk.PushManager;
import com.pelsano.utils.IMEIUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity {
	Intent intent;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * The request uses whatever "networkAddr" is already stored; the value rebuilt on success
	 * affects only later requests.
	 */
	public void CheckUser() {
		RequestParams params = new RequestParams();
		params.put("method", "checkUser");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("username", sharedPreferences.getString("userName", ""));
		params.put("pwd", sharedPreferences.getString("passWord", ""));
		params.put("IMEI", IMEIUtil.getIMEI(this));
		HttpUtil.post(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					public void onStart(String url) {
					};

					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								startActivity(new Intent(WelcomeActivity.this,
										LoginActivity.class).putExtra(
										"username",
										sharedPreferences.getString("userName",
												"")).putExtra(
										"password",
										sharedPreferences.getString(
												"passWord", "")));
								finish();
							} else {
								// Builds the request address from networkUrl: if networkUrl is X,
								// networkAddr becomes X/api/APP2.0.aspx?.
								editor.putString(
										"networkAddr",
										new StringBuilder(String
												.valueOf(sharedPreferences
														.getString(
																"networkUrl",
																"")))
												.append("/api/APP2.0.aspx?")
												.toString());
								editor.commit();
								intent = new Intent(WelcomeActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
						}
					};

					@Override
					public void onFailure(Throwable error) {
						// A network failure opens login without the saved username and password.
						startActivity(new Intent(WelcomeActivity.this,
								LoginActivity.class));
					}
				});
	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there and can start
	 * activities when the sleeping thread signals it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int key = msg.what;
			switch (key) {
			case 0:
				// An empty "userkey" means there is no saved session, so the server check is
				// skipped.
				if ("".equals(sharedPreferences.getString("userkey", ""))) {
					startActivity(new Intent(WelcomeActivity.this,
							LoginActivity.class).putExtra("username",
							sharedPreferences.getString("userName", ""))
							.putExtra("password",
									sharedPreferences.getString("passWord", "")));
					finish();
				} else {
					CheckUser();
				}
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track the time this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		PushManager.getInstance().initialize(this.getApplicationContext());
		sharedPreferences = getSharedPreferences("userinfo", 0);
		editor = sharedPreferences.edit();
		// The 2000 ms sleep runs off the main thread so the splash layout stays responsive; the
		// handler then hands control back to the main thread.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}

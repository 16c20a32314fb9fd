/*
 * Signs the user in by scanning a QR code. Tapping the image starts CaptureActivity; when it
 * returns result code 1, the scanned text is used as a URL, with typeVer and the device IMEI
 * appended, and requested with GET. On success the app clears cached local data, connects to
 * RongIM with the returned token, and stores the profile and server addresses in "userinfo". It
 * then opens MainActivity, closes this screen and the login screen, and registers the push client
 * ID through MailList.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.igexin.sdk.PushManager;
import com.pelsano.database.DataBaseService;
import com.pelsano.utils.IMEIUtil;
import com.pelsano.utils.MyLogger;
import com.obsessive.zbar.CaptureActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeLoginActivity extends TopActivity implements
		android.view.View.OnClickListener {
	ImageView qr_code;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	DataBaseService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_login);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		service = new DataBaseService(this);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("扫码登陆"); //将title换成扫描登录
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		qr_code = (ImageView) findViewById(R.id.qr_code);
		qr_code.setOnClickListener(this);
	}

	public void doBack(View v) {

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from CaptureActivity means a scan produced the "result" extra. A scanned
		// text "<scanned>" is requested as "<scanned>&typeVer=1&IMEI=<imei>", so the scanned text
		// must already carry a query string.
		if (resultCode == 1) {
			MyLogger.showloge("====result==="
					+ data.getStringExtra("result")  //获取扫描后的二维码信息
					+ "&typeVer=1&IMEI="
					+ IMEIUtil.getIMEI(QrCodeLoginActivity.this));
			HttpUtil.get(
					data.getStringExtra("result") + "&typeVer=1&IMEI="
							+ IMEIUtil.getIMEI(QrCodeLoginActivity.this), 
					null,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart(String url) {
							showProgressDialog("登录中...");
							System.out.println("===" + url);

						}

						@Override
						public void onSuccess(JSONObject response) {
							try {
								// Only Status "0" is a failure; any other value is treated as a
								// successful login.
								if ("0".equals(response.getString("Status"))) {
									showToast(response.getString("Message"));
									removeProgressDialog();
								} else {
									// Removes the previous user's cached data before the new
									// account's values are stored.
									if (service.checkDataBase()) {
										service.deleteAllApp();
										service.deleteAllApps();
										service.deleteContent();
									}
									// The token is optional. If it is missing, getString throws,
									// which is caught, so login continues without a chat
									// connection and without saving a token.
									try {
										connect(response.getString("token"));
										editor.putString("token",response.getString("token"));
									} catch (Exception e) {

									}
									// Each getString throws JSONException if its key is absent.
									// That jumps to the catch, which shows "登录失败" before commit is
									// reached.
									editor.putString("Key",response.getString("Key"));
									editor.putString("UserId",response.getString("UserId"));
									editor.putString("UserName",response.getString("UserName"));
									editor.putString("RealName",response.getString("RealName"));
									editor.putString("DeptName",response.getString("DeptName"));
									editor.putString("Duty",response.getString("Duty"));
									editor.putString("RoleName",response.getString("RoleName"));
									editor.putString("HeatSrc",response.getString("HeatSrc"));
									editor.putString("UserNum",response.getString("UserNum"));
									editor.putString("sex",response.getString("sex"));
									editor.putString("Birthday",response.getString("Birthday"));
									editor.putString("Academic",response.getString("Academic"));
									editor.putString("jobTel",response.getString("jobTel"));
									editor.putString("Mobile",response.getString("Mobile"));
									editor.putString("Email",response.getString("Email"));
									editor.putString("SiteName",response.getString("SiteName"));
									editor.putString("School",response.getString("School"));
									editor.putString("OnlineMod",response.getString("OnlineMod"));
									// The user name is stored under both "UserName" and
									// "userName".
									editor.putString("userName",response.getString("UserName"));
									editor.putString("passWord", "");
									editor.putString("userkey", "1");
									editor.putString("Profiles",response.getString("Profiles"));
									// networkAddr ends with "?" so callers can append "method=..."
									// directly, as PersonalSetActivity.upload does.
									editor.putString("networkAddr",response.getString("SiteUrl") + "/api/APP2.0.aspx?");
									editor.putString("networkUrl",response.getString("SiteUrl"));
									editor.putString("imageServerUrl",response.getString("SiteUrl"));
									editor.commit();

									showToast(response.getString("Message"));
									startActivity(new Intent(QrCodeLoginActivity.this, MainActivity.class));
									finish();
									// Closes the login screen through its static reference so Back
									// from MainActivity does not return to it.
									LoginActivity.loginActivity.finish();
									// Runs after commit because MailList reads UserId, Key and
									// networkAddr from the values just saved.
									MailList();
									
								}
							} catch (JSONException e) {
								removeProgressDialog();
								showToast("登录失败");
							}
						}

						@Override
						public void onFailure(Throwable error) {
							removeProgressDialog();
						}

						@Override
						public void onFinish(String url) {

						}
					});
		}

	}
	
	/**
	 * Sends the push client ID from PushManager to the server with method GeTui and the stored
	 * credentials. Only Status "0" is acted on, by showing its message; a network failure shows a
	 * toast.
	 */
	public void MailList() {
			RequestParams params = new RequestParams();
			  params.put("method", "GeTui");
			  params.put("userid", sharedPreferences.getString("UserId", ""));
			  params.put("Key", sharedPreferences.getString("Key", ""));
			  params.put("typeVer", "1");
			  params.put("clientID", PushManager.getInstance().getClientid(getApplicationContext()));
			  MyLogger.showloge("==============="+PushManager.getInstance().getClientid(getApplicationContext()));
			HttpUtil.get(SharedPreferecesUtil.getString(
					getApplicationContext(), "userinfo", "networkAddr"),
					params, new JsonHttpResponseHandler() {

						@Override
						public void onStart(String url) {
							MyLogger.showloge("===" + url);
						}

						@Override
						public void onSuccess(JSONObject response) {
							try {
								if ("0".equals(response.getString("Status"))) {
									showToast(response.getString("Message"));
								}
							} catch (JSONException e) {

							}
						}

						@Override
						public void onFailure(Throwable error) {
							showToast("您的网络不给力呀");

						}

						@Override
						public void onFinish(String url) {

						}
					});
		}
	 
	
	/**
	 * Connects to RongIM with the login token; every callback only writes a log line.
	 */
	public  void connect(  String token) {

        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d("LoginActivity", "--onTokenIncorrect");
            }

            @Override
            public void onSuccess(String userid) {
                Log.d("LoginActivity", "--onSuccess" + userid);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("LoginActivity", "--onError" + errorCode);
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qr_code:
			// Request code 1; onActivityResult checks only the result code.
			startActivityForResult(new Intent(getApplicationContext(),
					CaptureActivity.class), 1);
			break;
		}

	}

}

package com.pelsano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.android.util.StringUtils;
import com.igexin.sdk.PushManager;
import com.pelsano.database.DataBaseService;
import com.pelsano.utils.IMEIUtil;
import com.pelsano.utils.MyLogger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TopActivity implements View.OnClickListener{
	private Button btn_login;
	private EditText username,password;
	private TextView network_settings,set,qrCodeLogin;
	String userName,passWord,dataUrl;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	public static LoginActivity loginActivity;
	DataBaseService service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		SysApplication.getInstance().addActivity(this);
		initData();
	}


	public void initData() {
		service = new DataBaseService(this);
		loginActivity = this;
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		set = (TextView) findViewById(R.id.set);
		qrCodeLogin = (TextView) findViewById(R.id.qrCodeLogin);
		qrCodeLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		qrCodeLogin.getPaint().setAntiAlias(true);
		
		if (!StringUtils.isEmpty(getIntent().getStringExtra("username"))) {
			username.setText(getIntent().getStringExtra("username"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("password"))) {
			password.setText(getIntent().getStringExtra("password"));
		}
		
		if ("".equals(sharedPreferences.getString("networkAddr", ""))) {
			set.setText("请设置网络地址");
			set.setTextColor(getResources().getColor(R.color.red));
		} else {
			set.setText(sharedPreferences.getString("imageServerUrl", ""));
			set.setTextColor(getResources().getColor(R.color.maop_text_color));
			editor.putString("networkUrl", set.getText().toString());
			dataUrl = sharedPreferences.getString("networkAddr", "");
			editor.commit();
		}
		
		
		btn_login = (Button) findViewById(R.id.btn_login);
		network_settings = (TextView) findViewById(R.id.network_settings);
		network_settings.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		network_settings.getPaint().setAntiAlias(true);
		username.setSelection(username.getText().toString().length());
		btn_login.setOnClickListener(this);
		network_settings.setOnClickListener(this);
		qrCodeLogin.setOnClickListener(this);
	}

	/**
	 * 功能说明：登录
	 */

	public void login(String username, String password) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("method", "login");
		requestParams.put("username", username);
		requestParams.put("pwd", password);
		requestParams.put("IMEI", IMEIUtil.getIMEI(this));
		HttpUtil.get(dataUrl, requestParams,new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==http=="+url);
				showProgressDialog("登录中...");
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						removeProgressDialog();
					} else if ("1".equals(response.getString("Status"))) {
						if(service.checkDataBase()){
							service.deleteAllApp();
							service.deleteAllApps();
							service.deleteContent();
						}
						try {
							connect(response.getString("token"));
							editor.putString("token", response.getString("token"));
						} catch (Exception e) {
						}
						
						editor.putString("Key", response.getString("Key"));
						editor.putString("UserId", response.getString("UserId"));
						editor.putString("UserName", response.getString("UserName"));
						editor.putString("RealName", response.getString("RealName"));
						editor.putString("DeptName", response.getString("DeptName"));
						editor.putString("Duty", response.getString("Duty"));
						editor.putString("RoleName", response.getString("RoleName"));
						editor.putString("HeatSrc", response.getString("HeatSrc"));
						editor.putString("UserNum", response.getString("UserNum"));
						editor.putString("sex", response.getString("sex"));
						editor.putString("Birthday", response.getString("Birthday"));
						editor.putString("Academic", response.getString("Academic"));
						editor.putString("jobTel", response.getString("jobTel"));
						editor.putString("Mobile", response.getString("Mobile"));
						editor.putString("Email", response.getString("Email"));
						editor.putString("SiteName", response.getString("SiteName"));
						editor.putString("School", response.getString("School"));
						editor.putString("OnlineMod",response.getString("OnlineMod"));
						editor.putString("EnteCode",response.getString("EnteCode"));
						editor.putString("userName", userName);
						editor.putString("passWord", passWord);
						editor.putString("userkey", "1");
						editor.putString("Profiles", response.getString("Profiles"));
						editor.commit();
						showToast(response.getString("Message"));
						startActivity(new Intent(LoginActivity.this,MainActivity.class));
						finish();
						MailList();
					}
				} catch (Exception e) {
					
				}
			}

			@Override
			public void onFinish(String url) {
				removeProgressDialog();	
			}
			
			@Override
			public void onFailure(Throwable error) {
				showToast("登陆出错，请检查网络地址！");
			}
		});

	}
	
	public void connect(String token) {

		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {

				Log.e("LoginActivity", "--onTokenIncorrect");
			}

			@Override
			public void onSuccess(String userid) {

				Log.e("LoginActivity", "--onSuccess" + userid);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

				Log.e("LoginActivity", "--onError" + errorCode);
			}
		});
	}

	
	/**
	 * 推送
	 */
	
	public void MailList(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("method", "GeTui");
		requestParams.put("userid", sharedPreferences.getString("UserId", ""));
		requestParams.put("Key", sharedPreferences.getString("Key", ""));
		requestParams.put("typeVer", "1");
		requestParams.put("clientID", PushManager.getInstance().getClientid(getApplicationContext()));
		MyLogger.showloge("==============="+PushManager.getInstance().getClientid(getApplicationContext()));
		String pushURL=SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr");
		HttpUtil.get(pushURL,requestParams, new JsonHttpResponseHandler() {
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
			public void onFinish(String url) {
			}
			
			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}
		});		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if ("".equals(username.getText().toString())) {
				showToast("用户名不能为空!");
			} else if ("".equals(password.getText().toString())) {
				showToast("密码不能为空!");
			} else if ("".equals(set.getText().toString())) {
				showToast("网络设置不能为空!");
			} else {
				userName = username.getText().toString();
				passWord = password.getText().toString();
				login(userName, passWord);
				
			}
			break;
		case R.id.network_settings:
			startActivity(new Intent(LoginActivity.this, NetWorkSetActivity.class)
					.putExtra("username", username.getText().toString())
					.putExtra("password", password.getText().toString())
					.putExtra("addrs", set.getText().toString())
					);
			break;
		case R.id.qrCodeLogin:
			startActivity(new Intent(LoginActivity.this, QrCodeLoginActivity.class));
			break;
		}
	}

}

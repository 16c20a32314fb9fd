/*
 * Drives sign-in against a server whose address comes from the userinfo preferences: the stored
 * networkAddr becomes dataUrl and the stored imageServerUrl is shown to the user. A login tap is
 * validated, then posted with the device IMEI. On a Status of 1 the local tables are cleared, and
 * the reply is parsed into a QLoginBean and copied into UserInfoManager, the account store, push
 * settings and the same preferences. MainActivity then starts and this screen finishes. MailList
 * registers the push client id using the UserId, Key and networkAddr just committed, so it must
 * follow that commit.
 */
package com.pelsano.activity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.android.util.StringUtils;
import com.abs.kit.KitCheck;
import com.abs.kit.KitSystem;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.utils.GsonUtil;
import com.mob.pushsdk.MobPush;
import com.pelsano.activity.R;
import com.pelsano.activity.database.DataBaseService;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RongImHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends TopActivity implements View.OnClickListener{
	private Button btn_login;
	private EditText username,password;
	private TextView network_settings,set,qrCodeLogin;
	/**
	 * userName and passWord are set in onClick just before login() and are the values saved to
	 * preferences on success; dataUrl stays null unless a networkAddr is stored.
	 */
	String userName,passWord,dataUrl;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Static handle to the latest instance, set in initData.
	 */
	public static LoginActivity loginActivity;
	DataBaseService service;
	@BindView(R.id.explain1)
	TextView explain1;
	@BindView(R.id.explain2)
	TextView explain2;
	@BindView(R.id.explain3)
	TextView explain3;
	@BindView(R.id.checkbox)
	CheckBox checkBox;
	@BindView(R.id.forget_pwd)
	TextView forgetPwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// bind must run before initData, which registers a listener on the injected forgetPwd
		// view.
		ButterKnife.bind(this);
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
		
		// The fields are prefilled from intent extras under the same keys that the
		// network_settings click puts on its intent.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("username"))) {
			username.setText(getIntent().getStringExtra("username"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("password"))) {
			password.setText(getIntent().getStringExtra("password"));
		}
		
		// With no networkAddr saved, the label gets a red prompt and dataUrl is left null.
		if ("".equals(sharedPreferences.getString("networkAddr", ""))) {
			set.setText("请设置网络地址");
			set.setTextColor(getResources().getColor(R.color.red));
		} else {
			// The label shows imageServerUrl, not networkAddr, and that text is copied into
			// networkUrl; dataUrl takes the full networkAddr, which a successful login sets to
			// SiteUrl plus the API path.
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
		// Puts the cursor at the end of any prefilled user name.
		username.setSelection(username.getText().toString().length());
		btn_login.setOnClickListener(this);
		network_settings.setOnClickListener(this);
		qrCodeLogin.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
	}

	/**
	 * explain1 is the "I have read and agree" text and ticks the box; explain2 and explain3 open
	 * the service agreement and the privacy policy (the pages AboutMyActivity shows).
	 */
	public void explain(View v) {
		if (v.getId() == R.id.explain1) {
			checkBox.toggle();
		} else if (v.getId() == R.id.explain2) {
			// The url extras are relative paths, handed to ContentActivity unchanged.
			startActivity(new Intent(this, ContentActivity.class).putExtra("title", "服务协议").putExtra("url", "/api/Html/About/agreement.html"));
		} else if (v.getId() == R.id.explain3) {
			startActivity(new Intent(this, ContentActivity.class).putExtra("title", "隐私政策").putExtra("url", "/api/Html/About/privacy.html"));
		}
	}

	/**
	 * 功能说明：登录
	 */

	public void login(String username, String password) {
		// The method arguments are what gets sent, but the success path saves the userName and
		// passWord fields; onClick sets both fields to the same values before calling, so any
		// other caller must do the same to keep them in step.
		RequestParams requestParams = new RequestParams();
		requestParams.put("method", "login");
		requestParams.put("username", username);
		requestParams.put("pwd", password);
		requestParams.put("IMEI", IMEIUtil.getIMEI(this));
		// A POST of these four parameters to dataUrl, the full networkAddr read in initData.
		HttpUtil.post(dataUrl, requestParams,new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==http=="+url);
				showProgressDialog("登录中...");
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Any exception in this block, including a missing Status key or a failed parse,
				// ends in the generic failure toast. A Status other than 0 or 1 does nothing here,
				// and only onFinish clears the dialog.
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						removeProgressDialog();
					} else if ("1".equals(response.getString("Status"))) {
						// Old local app and content rows are removed only when checkDataBase
						// reports the database present.
						if(service.checkDataBase()){
							service.deleteAllApp();
							service.deleteAllApps();
							service.deleteContent();
						}
						QLoginBean qLoginBean = GsonUtil.gson().fromJson(response.toString(), QLoginBean.class);
						// Without a SiteUrl in the reply, the previously stored imageServerUrl is
						// used, so the URLs saved below still have a base.
						if (KitCheck.isEmpty(qLoginBean.SiteUrl)) {
							qLoginBean.SiteUrl = sharedPreferences.getString("imageServerUrl", "");
						}
						// Only an IsIM of exactly 1 connects with the returned token; otherwise
						// connect is called with an empty token and an empty token is saved.
						if (!KitCheck.isEmpty(qLoginBean.IsIM) && "1".equals(qLoginBean.IsIM)) {
							RongImHelper.getInstance().connect(qLoginBean.token);
							editor.putString("token", qLoginBean.token);
						} else {
							RongImHelper.getInstance().connect("");
							editor.putString("token", "");
						}
						UserInfoManager.getInstance().baseUrl(qLoginBean.SiteUrl);
						UserInfoManager.getInstance().signKey(qLoginBean.Key);
						UserInfoManager.getInstance().userId(qLoginBean.UserId);
						UserInfoManager.getInstance().siteName(qLoginBean.SiteName);
						UserInfoManager.getInstance().enteCode(qLoginBean.EnteCode);
						UserInfoManager.getInstance().userName(qLoginBean.UserName);
						UserInfoManager.getInstance().realName(qLoginBean.RealName);
						UserInfoManager.getInstance().mobile(qLoginBean.Mobile);
						UserInfoManager.getInstance().readAgreement(false);
						// Alongside the site and user fields, the whole bean is stored as JSON.
						MaopAccountManager.getInstance().insertAccount(new AccountBean(qLoginBean.SiteName, qLoginBean.SiteUrl,
								qLoginBean.EnteCode, qLoginBean.UserId, qLoginBean.GroupId, GsonUtil.gson().toJson(qLoginBean)));
						// The push alias is the user id, and every login adds the fixed tag test.
						MobPush.setAlias(qLoginBean.UserId);
						MobPush.addTags(new String[]{"test"});

						editor.putString("Key", qLoginBean.Key);
						editor.putString("UserId", qLoginBean.UserId);
						editor.putString("UserName", qLoginBean.UserName);
						editor.putString("RealName", qLoginBean.RealName);
						editor.putString("DeptName", qLoginBean.DeptName);
						editor.putString("Duty", qLoginBean.Duty);
						editor.putString("RoleName", qLoginBean.RoleName);
						editor.putString("HeatSrc", qLoginBean.HeatSrc);
						editor.putString("UserNum", qLoginBean.UserNum);
						editor.putString("sex", qLoginBean.sex);
						editor.putString("Birthday", qLoginBean.Birthday);
						editor.putString("Academic", qLoginBean.Academic);
						editor.putString("jobTel", qLoginBean.jobTel);
						editor.putString("Mobile", qLoginBean.Mobile);
						editor.putString("Email", qLoginBean.Email);
						editor.putString("SiteName", qLoginBean.SiteName);
						editor.putString("School", qLoginBean.School);
						editor.putString("OnlineMod", qLoginBean.OnlineMod);
						editor.putString("EnteCode", qLoginBean.EnteCode);
						editor.putString("userName", userName);
						editor.putString("passWord", passWord);
						editor.putString("userkey", "1");
						editor.putString("Profiles", qLoginBean.Profiles);
						// Example: SiteUrl S yields networkAddr S/api/APP2.0.aspx?, which MailList
						// and the next creation of this screen use; networkUrl and imageServerUrl
						// both get plain S.
						editor.putString("networkAddr", qLoginBean.SiteUrl + "/api/APP2.0.aspx?");
						editor.putString("networkUrl", qLoginBean.SiteUrl);
						editor.putString("imageServerUrl", qLoginBean.SiteUrl);
						editor.putString("GroupName", qLoginBean.GroupName);
						// When KitCheck.isEmpty reports IsIM or IMCode empty, an empty string is
						// saved in place of the bean's value.
						editor.putString("IsIM", KitCheck.isEmpty(qLoginBean.IsIM) ? "" : qLoginBean.IsIM);
						editor.putString("IMCode", KitCheck.isEmpty(qLoginBean.IMCode) ? "" : qLoginBean.IMCode);
						// commit writes synchronously, so MailList below reads the new UserId, Key
						// and networkAddr from the same userinfo file.
						editor.commit();
						showToast(response.getString("Message"));
						startActivity(new Intent(LoginActivity.this,MainActivity.class));
						// finish() does not stop this callback; MailList still runs afterwards and
						// its toasts go through this activity.
						finish();
						MailList();
					}
				} catch (Exception e) {
					showToast("登录失败，请稍后重试");
					
				}
			}

			@Override
			public void onFinish(String url) {
				removeProgressDialog();	
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Transport errors land here rather than in onSuccess, and the toast points the
				// user at the network address.
				showToast("登陆出错，请检查网络地址！");
			}
		});

	}
	
	/**
	 * 推送
	 */
	
	public void MailList(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("method", "GeTui");
		// These values come from preferences rather than the bean, which works only because
		// login() commits them first.
		requestParams.put("userid", sharedPreferences.getString("UserId", ""));
		requestParams.put("Key", sharedPreferences.getString("Key", ""));
		requestParams.put("typeVer", "1");
		requestParams.put("clientID", KitSystem.getString("MobPushId"));
		MyLogger.showloge("==============="+KitSystem.getString("MobPushId"));
		// The push request goes to networkAddr, which a successful login has just set to SiteUrl
		// plus the API path; dataUrl is not reused.
		String pushURL=SharedPreferecesUtil.getString(getApplicationContext(),"userinfo", "networkAddr");
		HttpUtil.get(pushURL,requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Only a Status of 0 is reported to the user; success is silent and a reply
					// without Status is ignored.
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
			// Checks run in order, and the first failure shows its toast and stops: empty user
			// name, empty password, missing network setting, then the unticked agreement box.
			// Example: with no networkAddr saved, the label holds its red prompt and so is not
			// empty, but dataUrl is null and the network toast appears.
			if ("".equals(username.getText().toString())) {
				showToast("用户名不能为空!");
			} else if ("".equals(password.getText().toString())) {
				showToast("密码不能为空!");
			} else if ("".equals(set.getText().toString()) || StringUtils.isEmpty(dataUrl)) {
				showToast("网络设置不能为空!");
			} else if (!checkBox.isChecked()) {
				showToast("请先阅读并同意服务协议和隐私政策");
			} else {
				userName = username.getText().toString();
				passWord = password.getText().toString();
				login(userName, passWord);
				
			}
			break;
		case R.id.network_settings:
			// Current inputs go along under the username and password keys that initData reads
			// back, plus the label text as addrs.
			startActivity(new Intent(LoginActivity.this, NetWorkSetActivity.class)
					.putExtra("username", username.getText().toString())
					.putExtra("password", password.getText().toString())
					.putExtra("addrs", set.getText().toString())
					);
			break;
		case R.id.qrCodeLogin:
			startActivity(new Intent(LoginActivity.this, QrCodeLoginActivity.class));
			break;
		case R.id.forget_pwd:
			showToast("请联系管理员重置密码");
			break;
		}
	}

}

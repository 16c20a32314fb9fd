/*
 * Splash screen that decides where the app starts. onCreate copies the cached enterprise code and
 * site name into UserInfoManager, connects IM with the cached token, may start statistics and push
 * registration, and then calls skipMain, which posts message 0 after two seconds. The handler
 * opens login when no "userkey" is saved; otherwise CheckUser re-checks the saved credentials with
 * the server. CheckUser rewrites the "userinfo" preferences and UserInfoManager from the reply,
 * and skip then picks MainActivity or LoginActivity. The sharedPreferences and editor fields are
 * set in onCreate and read by each later step.
 */
package com.pelsano.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.abs.kit.KitCheck;
import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.baidu.mobstat.StatService;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.CommenBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.push.OnePixelReceiver;
import com.dorroro.utils.GsonUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.RongImHelper;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;

public class WelcomeActivity extends Activity {
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	boolean isClick = false;
	OnePixelReceiver mOnepxReceiver;

	/**
	 * Without a request URL there is nothing to check against, so it goes straight to login and
	 * sends no request.
	 */
	public void CheckUser() {
		if (KitCheck.isEmpty(UserInfoManager.getInstance().requestUrl())) {
			KitIntent.get(this).activity(LoginActivity.class);
			finish();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("method", "checkUser");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("username", sharedPreferences.getString("userName", ""));
		params.put("pwd", sharedPreferences.getString("passWord", ""));
		params.put("IMEI", IMEIUtil.getIMEI(WelcomeActivity.this));
		HttpUtil.post(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<QLoginBean>() {
			@Override
			public void onSuccess(QLoginBean qLoginBean) {
				try {
					// A reply lacking SiteUrl or Key saves nothing and leaves the choice to skip,
					// using whatever UserInfoManager already holds.
					if (qLoginBean == null || KitCheck.isEmpty(qLoginBean.SiteUrl) || KitCheck.isEmpty(qLoginBean.Key)) {
						skip();
						return;
					}
					KitLog.e(qLoginBean.EnteCode + "===启动页获取数据");
					if (KitCheck.isEmpty(qLoginBean.SiteUrl)) {
						qLoginBean.SiteUrl = sharedPreferences.getString("imageServerUrl", "");
					}
					// IM connects with the reply's token only when IsIM is "1". Otherwise it
					// connects with an empty token and stores "", so onCreate's next connect also
					// uses an empty token.
					if (!KitCheck.isEmpty(qLoginBean.IsIM) && "1".equals(qLoginBean.IsIM)) {
						RongImHelper.getInstance().connect(qLoginBean.token);
						editor.putString("token", qLoginBean.token);
					} else {
						RongImHelper.getInstance().connect("");
						editor.putString("token", "");
					}
					if (!KitCheck.isEmpty(qLoginBean.SiteUrl)) {
						UserInfoManager.getInstance().baseUrl(qLoginBean.SiteUrl);
					}
					UserInfoManager.getInstance().signKey(qLoginBean.Key);
					UserInfoManager.getInstance().userId(qLoginBean.UserId);
					UserInfoManager.getInstance().siteName(qLoginBean.SiteName);
					UserInfoManager.getInstance().enteCode(qLoginBean.EnteCode);
					UserInfoManager.getInstance().userName(qLoginBean.UserName);
					UserInfoManager.getInstance().realName(qLoginBean.RealName);
					UserInfoManager.getInstance().mobile(qLoginBean.Mobile);


					// Stores an account record that includes the whole reply serialized to JSON by
					// Gson.
					MaopAccountManager.getInstance().insertAccount(new AccountBean(qLoginBean.SiteName, qLoginBean.SiteUrl,
							qLoginBean.EnteCode, qLoginBean.UserId, qLoginBean.GroupId, GsonUtil.gson().toJson(qLoginBean)));

					//addAlias
					MobPush.setAlias(qLoginBean.UserId);
					MobPush.addTags(new String[]{"test"});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These writes come after the try block, so they still run when a step inside it
				// throws.
				editor.putString("EnteCode", qLoginBean.EnteCode);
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
				// "1" marks a saved login for the handler's check on the next launch;
				// UpdatePwdActivity clears this value back to "".
				editor.putString("userkey", "1");
				editor.putString("Profiles", qLoginBean.Profiles);

				// Other screens post requests to this address. A SiteUrl S gives S +
				// "/api/APP2.0.aspx?", so the query parameters are added directly after it.
				editor.putString("networkAddr", qLoginBean.SiteUrl + "/api/APP2.0.aspx?");
				editor.putString("networkUrl", qLoginBean.SiteUrl);
				editor.putString("imageServerUrl", qLoginBean.SiteUrl);
				editor.putString("GroupName", qLoginBean.GroupName);
				// IsIM and IMCode are stored as "" rather than null when the reply leaves them
				// empty.
				if (!KitCheck.isEmpty(qLoginBean.IsIM)) {
					editor.putString("IsIM", qLoginBean.IsIM);
				} else {
					editor.putString("IsIM", "");
				}
				if (!KitCheck.isEmpty(qLoginBean.IMCode)) {
					editor.putString("IMCode", qLoginBean.IMCode);
				} else {
					editor.putString("IMCode", "");
				}

				editor.commit();
				skip();
			}

			// A failed check still calls skip, so values restored in onCreate can still reach
			// MainActivity if all four are present.
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				skip();
			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Only message 0 is acted on. The
	 * login intent carries the saved username and password.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if ("".equals(sharedPreferences.getString("userkey", ""))) {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class)
									.putExtra("username",sharedPreferences.getString("userName", ""))
									.putExtra("password", sharedPreferences.getString("passWord", "")));
					finish();
				} else {
					CheckUser();
				}
			}
		}
	};

	/**
	 * Re-runs the server check on return only while isClick is true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isClick) {
			CheckUser();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		//清空未读消息角标
		RongImHelper.getInstance().huaweiSetMessageCount(this,0);
		// When readAgreement() is false, statistics start and the push registration id is fetched.
		// Its callback stores the id with KitSystem and then calls pushInfo.
		if (!UserInfoManager.getInstance().readAgreement()) {
			//百度统计
			StatService.start(this);
			Log.d("BaiduMobStat", "Test DeviceId : " + StatService.getTestDeviceId(this));

			MobPush.getRegistrationId(new MobPushCallback<String>() {
				@Override
				public void onCallback(String data) {
					KitSystem.putString("MobPushId",data);
					KitLog.e(" RegistrationId:" + data);
					pushInfo();
				}
			});
		}

		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		if (!KitCheck.isEmpty(sharedPreferences.getString("EnteCode", ""))) {
			KitLog.e(sharedPreferences.getString("EnteCode", "") + "===以前缓存数据");
			UserInfoManager.getInstance().enteCode(sharedPreferences.getString("EnteCode", ""));
		}
		if (!KitCheck.isEmpty(sharedPreferences.getString("SiteName", ""))) {
			UserInfoManager.getInstance().siteName(sharedPreferences.getString("SiteName", ""));
		}

		// Must be ready before CheckUser or the callback uses it. Both are reached only after
		// skipMain's two-second delay.
		editor = sharedPreferences.edit();
		RongImHelper.getInstance().connect(sharedPreferences.getString("token", ""));

		skipMain();
	}

	/**
	 * Opens login if any one of the request URL, user id, sign key or enterprise code is empty;
	 * otherwise it opens the main screen.
	 */
	private void skip() {
		if (RegexValidateUtil.isNull(UserInfoManager.getInstance().requestUrl()) ||
				RegexValidateUtil.isNull(UserInfoManager.getInstance().userId()) ||
				RegexValidateUtil.isNull(UserInfoManager.getInstance().signKey()) ||
				RegexValidateUtil.isNull(UserInfoManager.getInstance().enteCode())) {
			KitIntent.get(WelcomeActivity.this).activity(LoginActivity.class);
			finish();
		} else {
			KitIntent.get(WelcomeActivity.this).activity(MainActivity.class);
			finish();
		}
	}
	//推送信息注册
	public  void  pushInfo(){
		// Sends the stored push client id to the server under method "GeTui". A successful reply
		// is only logged.
		RequestParams params=new RequestParams();
		params.put("method", "GeTui");
		params.put("userid",UserInfoManager.getInstance().userId());
		params.put("Key",  UserInfoManager.getInstance().signKey());
		params.put("typeVer", "1");
		params.put("clientID", KitSystem.getString("MobPushId"));
		HttpUtil.get(UserInfoManager.getInstance().requestUrl(),
				params, new HttpCallback<CommenBean>() {
					@Override
					public void onSuccess(CommenBean commenBean) {
						KitLog.e("push更新成功");
					}
				});
	}

	/**
	 * Sleeps two seconds on a plain thread, then signals the handler. If the sleep is interrupted,
	 * no message is sent and the splash stays open.
	 */
	private void skipMain() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}

/*
 * Personal center screen. initData reads the userinfo preferences to show name, duty, department
 * and app version, and routes clicks to settings, password, notification, update-check, share and
 * more-settings screens. onResume reloads the avatar every time the screen returns, so a changed
 * HeatSrc value appears. Exit clears userkey locally, opens login, finishes this screen and
 * MainActivity.mainActivity, then sends the logout request, whose result only produces a toast.
 * Share results come back through onActivityResult, which forwards them to UMShareAPI.
 */
package com.pelsano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.UpdateController;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 * 
 */
public class MyActivity extends TopActivity implements OnClickListener {

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Six clickable rows, each handled by its own case in onClick.
	 */
	LinearLayout layout1, layout2, layout3, layout4, layout5, layout6;
	Button exit;
	ImageView HeatSrc;
	TextView RoleName, Duty, DeptName, versionNumber;
	String url;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		initData();
	}

	@Override
	protected void onResume() {

		// HeatSrc is read from preferences on every resume rather than once in initData, so a
		// newer avatar path shows without recreating the screen.
		imageLoader
				.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(),
								"userinfo", "imageServerUrl")
								+ sharedPreferences.getString("HeatSrc", ""),
						HeatSrc);
		super.onResume();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);// 得到句柄
		editor = sharedPreferences.edit();// 以编辑模式打开
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.text_my));
		exit = (Button) findViewById(R.id.exit);
		url = sharedPreferences.getString("networkUrl", "")
				+ "/api/Html/code/code.html";
		HeatSrc = (ImageView) findViewById(R.id.HeatSrc);
		RoleName = (TextView) findViewById(R.id.RoleName);
		Duty = (TextView) findViewById(R.id.Duty);
		DeptName = (TextView) findViewById(R.id.DeptName);
		versionNumber = (TextView) findViewById(R.id.versionNumber);
		// versionName comes from this app's package info; if the lookup throws, the version label
		// is left as laid out.
		try {
			PackageInfo pi = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			versionNumber.setText("" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout6 = (LinearLayout) findViewById(R.id.layout6);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		HeatSrc.setOnClickListener(this);
		exit.setOnClickListener(this);
		RoleName.setText(sharedPreferences.getString("RealName", ""));
		Duty.setText(sharedPreferences.getString("Duty", ""));
		DeptName.setText(sharedPreferences.getString("DeptName", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The share SDK needs these results to finish its platform callbacks; without forwarding,
		// umShareListener may not be called.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Here the response only shows a toast; the local session was already cleared by the exit case
	 * before this request starts.
	 */
	public void LoginOut() {
		RequestParams params = new RequestParams();
		params.put("method", "LoginOut");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A response without Message throws JSONException, which is swallowed,
							// so no toast appears.
							showToast(response.getString("Message"));
						} catch (JSONException e) {

						}
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("退出失败！");
					}

				});
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.layout1:
			startActivity(new Intent(getApplicationContext(),
					PersonalSetActivity.class));
			break;
		case R.id.layout2:
			startActivity(new Intent(getApplicationContext(),
					UpdatePwdActivity.class));// 修改密码
			break;
		case R.id.layout3:
			startActivity(new Intent(getApplicationContext(),
					MsgSetActivity.class));// 消息设置
			break;
		case R.id.layout4:
			UpdateController ucl = new UpdateController(this);
			ucl.checkUpdateInfo(true);
			break;
		case R.id.layout5:
			/************ 友盟分享 *******************/
			UMImage image = new UMImage(this, BitmapFactory.decodeResource(
					MyActivity.this.getResources(), R.drawable.maop));
			new ShareAction(MyActivity.this)
					.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
					.withTitle(sharedPreferences.getString("SiteName", "示例办公平台"))
					.withText(
							sharedPreferences.getString("SiteName", "示例办公平台")
									+ "主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
					.withTargetUrl("http://www.oa-portal.example/MpOAPage/appdown2016/")
					.withMedia(image)
					.setListenerList(umShareListener, umShareListener)
					.open();
			break;
		case R.id.exit:
			// The session key is cleared before any network call, so logging out locally does not
			// depend on the request succeeding.
			editor.putString("userkey", "");// 删除userkey值
			editor.commit();// 保存数据
			startActivity(new Intent(MyActivity.this, LoginActivity.class)
					.putExtra("username",
							sharedPreferences.getString("userName", ""))
					.putExtra("password",
							sharedPreferences.getString("passWord", "")));
			finish();
			// Requires MainActivity.mainActivity to reference a live instance; if it is null this
			// throws and LoginOut is not reached.
			MainActivity.mainActivity.finish();
			// UserId and Key are left in preferences, so the request still carries them after the
			// screens close.
			LoginOut();
			break;
		case R.id.HeatSrc:
			startActivity(new Intent(getApplicationContext(),
					PersonalSetActivity.class));// 修改个人信息
			break;
		case R.id.layout6:
			startActivity(new Intent(getApplicationContext(),
					MoreSetActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Reports the platform name and the share outcome (success, failure or cancel) in a short
	 * toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(MyActivity.this, platform + " 分享成功啦",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			Toast.makeText(MyActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MyActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Shares the fixed text straight to the platform picked on the share board, reporting through
	 * umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

			new ShareAction(MyActivity.this).setPlatform(share_media)
					.setCallback(umShareListener).withText("多平台分享").share();

		}
	};
}

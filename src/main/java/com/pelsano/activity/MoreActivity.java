/*
 * Settings menu screen whose rows open the about page, password change, an update check, a direct
 * phone call and a web page shown in ContentActivity. The exit button calls LoginOut, and after
 * any server response it blanks the stored userkey, opens LoginActivity with the stored username
 * and password as extras, and finishes this screen. The exit field is annotated with IocView and
 * never assigned here, so its value must come from that injection before initData calls
 * setOnClickListener on it.
 */
package com.pelsano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.ioc.IocView;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.utils.UpdateController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 * 
 * 
 */
public class MoreActivity extends TopActivity implements OnClickListener {
		
	SharedPreferences sharedPreferences;
	/**
	 * Editor over the userinfo preferences, used by LoginOut to blank the session key.
	 */
	SharedPreferences.Editor editor;
	private RelativeLayout updateUserName;// 修改密码
	private RelativeLayout about_us;// 关于我们
	private RelativeLayout update;// 版本更新
	private RelativeLayout feedback;// 意见反馈
	private RelativeLayout setaddr;// 设置地址
	@IocView(id = R.id.exit)
	Button exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);// 得到句柄
		editor = sharedPreferences.edit();// 以编辑模式打开
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.text_more));
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		update = (RelativeLayout) findViewById(R.id.update);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		setaddr = (RelativeLayout) findViewById(R.id.setaddr);
		updateUserName = (RelativeLayout) findViewById(R.id.updateUserName);

		about_us.setOnClickListener(this);
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		exit.setOnClickListener(this);
		setaddr.setOnClickListener(this);
		updateUserName.setOnClickListener(this);
	}

	/**
	 * Sends the logout request with the stored UserId and Key; local cleanup happens only in the
	 * success callback.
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
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Message is optional here, so a response without it still proceeds to
							// cleanup.
							if (response.has("Message")) {
								showToast(response.getString("Message"));
							}
							// On failure this line is never reached, so userkey stays set and only
							// a toast is shown.
							editor.putString("userkey", "");// 删除userkey值
							editor.commit();// 保存数据
							// Stored userName and passWord go to the login screen as extras, empty
							// strings when absent.
							startActivity(new Intent(MoreActivity.this,
									LoginActivity.class)
									.putExtra(
											"username",
											sharedPreferences.getString(
													"userName", ""))
									.putExtra(
											"password",
											sharedPreferences.getString(
													"passWord", "")));
							finish();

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
		Intent intent = null;
		switch (view.getId()) {
		case R.id.about_us:// 关于我们
			startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			break;
		case R.id.update:// 版本更新
			new UpdateController(MoreActivity.this).checkUpdateInfo(true);
			break;
		case R.id.updateUserName:// 修改密码
			startActivity(new Intent(MoreActivity.this,
					UpdatePwdActivity.class));
			break;
		case R.id.feedback:// 意见反馈
			// ACTION_CALL places the call directly instead of opening the dialer, which needs the
			// CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));  
			startActivity(intent); 
			break;
		case R.id.setaddr:// 设置地址
			// ContentActivity reads the page address from the url extra and its heading from the
			// title extra.
			startActivity(new Intent(MoreActivity.this,
					ContentActivity.class).putExtra("url", "http://www.oa-portal.example/").putExtra("title", "网址"));
			break;
		case R.id.exit:// 安全退出
			LoginOut();
			break;

		default:
			break;
		}
	}
}

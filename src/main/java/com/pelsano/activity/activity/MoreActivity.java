/*
 * Shows the "more" settings screen and routes each row tap to another screen, an update check, a
 * phone call or logout. initData binds the header, the rows and the exit button to this activity
 * as their click listener, so onClick dispatches on the view id. Logout goes through LoginOut,
 * which reads the user id, key and server address from the "userinfo" preferences. It moves to the
 * login screen only after the server answers successfully.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.UpdateController;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends TopActivity implements View.OnClickListener {


	/** 关于我们 */
	private RelativeLayout about_us;
	/** 版本更新 */
	private RelativeLayout update;
	/** 意见反馈 */
	private RelativeLayout feedback;
	/** 退出 */
	Button exit;
	/** 网址 */
	private RelativeLayout setaddr;
	/** 修改密码 */
	private RelativeLayout updateUserName;
	/**
	 * The "userinfo" preferences store and its editor. Both are set in initData, which must run
	 * before LoginOut or any click handler reads them.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		exit = (Button) findViewById(R.id.exit);
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		ImageView leftBt = (ImageView) findViewById(R.id.back_btn);
		leftBt.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getString(R.string.text_more));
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
	 * Sends the logout request as a GET to the address saved under "networkAddr", with the stored
	 * user id and key as parameters. Missing values are sent as empty strings.
	 */
	public void LoginOut(){
		RequestParams params = new RequestParams();
		params.put("method","LoginOut");
		params.put("userid",sharedPreferences.getString("UserId",""));
		params.put("Key",sharedPreferences.getString("Key",""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,new JsonHttpResponseHandler(){
			
			@Override
			public void onStart(String tag) {
				System.out.println("==="+tag);
			}

			@Override
			public void onSuccess(final JSONObject response) {
				try {
					// The message is optional: when it is absent no toast appears, but the logout
					// still proceeds.
					if (response.has("Message")) {
						showToast(response.getString("Message"));
					}
					// Clearing "userkey" is committed synchronously, so the change is written
					// before LoginActivity starts. The saved user name and password are passed to
					// it as extras.
					editor.putString("userkey", "");
					editor.commit();
					startActivity(new Intent(MoreActivity.this,
							LoginActivity.class)
					.putExtra("username",
							sharedPreferences.getString("userName",""))
					.putExtra("password",
							sharedPreferences.getString("passWord", "")));
							finish();
				} catch (JSONException e) {
					
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// On failure the user stays on this screen and nothing stored is changed.
				showToast("退出失败！");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the address row uses this intent; the other cases start their targets directly.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.setaddr:
			intent = new Intent(this, ContentActivity.class);
			intent.putExtra("url", "http://www.oa-vendor.example/");
			intent.putExtra("title", "网址");
			startActivity(intent);
			break;
		case R.id.about_us:

			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.feedback:
			clickCallPhone("4000000000");
			break;
		case R.id.exit:
			LoginOut();
			break;
		case R.id.update:
			// 版本更新
			new UpdateController(this).checkUpdateInfo(true);
			break;
		case R.id.updateUserName:// 修改密码
			startActivity(new Intent(this, UpdatePwdActivity.class));
			break;
		}
	}
}

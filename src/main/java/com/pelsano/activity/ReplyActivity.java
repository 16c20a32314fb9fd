/*
 * Posts a reply to a forum thread whose id arrives in the "id" intent extra. The button checks the
 * text and calls BBSReply, which sends method BBSReply with the stored UserId and Key. When the
 * response is handled, this screen reopens BBSDetailActivity for the same id and closes the old
 * detail screen and itself, so the thread is shown again.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.bbs.BBSDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends TopActivity implements View.OnClickListener {
	EditText content;
	Button btn_ok;
	SharedPreferences sharedPreferences;
	String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		id = getIntent().getStringExtra("id");
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("回复");
		content = (EditText) findViewById(R.id.content);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	public void doBack(View v) {
		finish();
	}

	/**
	 * Request parameters go to the stored networkAddr as a GET query.
	 */
	public void BBSReply(final String id, String Content) {
		RequestParams params = new RequestParams();
		params.put("method",       "BBSReply");
		params.put("UserId",      sharedPreferences.getString("UserId", ""));
		params.put("Key",        sharedPreferences.getString("Key", ""));
		params.put("id",              id);
		params.put("Content",   Content);
		HttpUtil.get(		
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						showProgressDialog();
						System.out.println("===" + url);

					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// On Status "0" the message is shown, the login screen is started and
							// SysApplication.exit() is called.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
						         startActivity(new Intent(getApplicationContext(),LoginActivity.class));// 返回登录页面
			                    SysApplication.getInstance().exit();
							}
							showToast(response.getString("Message"));
							removeProgressDialog();
							// A new detail screen is started for the same id, and the old one is
							// closed through its static reference, so only the reloaded one stays.
							startActivity(new Intent(ReplyActivity.this,BBSDetailActivity.class).putExtra("id", id));
							BBSDetailActivity.BBSDetailActivity_2.finish();
							ReplyActivity.this.finish();

						} catch (JSONException e) {
							// A response without Status or Message only hides the progress dialog;
							// the user stays on this screen.
							removeProgressDialog();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only an exactly empty string is rejected; text made of spaces is sent.
			if ("".equals(content.getText().toString())) {
				showToast("回复内容不能为空!");
			} else {
				BBSReply(id,content.getText().toString());
			}
			break;
		}

	}
}

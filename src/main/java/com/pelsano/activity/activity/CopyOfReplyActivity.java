/*
 * Collects reply text for an item whose id comes from the launching intent and sends it, with the
 * stored user id and key, as a GET to the network address saved in the "userinfo" preferences. The
 * server operation is not fixed here: the "method" intent extra is forwarded unchanged, so the
 * caller decides what kind of reply is posted. On success the detail screen for the same id is
 * reopened. A status of "0" sends the user to the login screen and closes every activity
 * registered with SysApplication.
 */
package com.pelsano.activity.activity;

import android.app.Activity;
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
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.bbs.BBSDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复UI
 */
public class CopyOfReplyActivity extends MpBaseUI implements View.OnClickListener {
	Button btn_ok;
	EditText content;
	/**
	 * Both are read once from the launching intent in initData and then reused for the request.
	 */
	String id, method;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		id = getIntent().getStringExtra("id");

		method = getIntent().getStringExtra("method");
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("回复");
		content = (EditText) findViewById(R.id.content);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	public void BBSReply(final String id, String Content) {
		RequestParams params = new RequestParams();
		params.put("method", method);
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		params.put("Content", Content);

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				showProgressDialog();
				System.out.println("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Status "0" is handled like a rejected session: after the message, login is
					// opened and all registered activities are closed, and the method returns
					// before the success steps run.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
						return;
					}
					showToast(response.getString("Message"));
					removeProgressDialog();
					// Opens a fresh detail screen for the same id, then finishes the instance held
					// in bbsDetailActivity and this screen. The new reply appears on reload, and
					// Back does not return to this form.
					startActivity(new Intent(CopyOfReplyActivity.this,BBSDetailActivity.class).putExtra("id", id));
					if (BBSDetailActivity.bbsDetailActivity != null) {
						BBSDetailActivity.bbsDetailActivity.finish();
					}
					finish();
				} catch (JSONException e) {
					removeProgressDialog();
				}
			}

			@Override
			public void onFinish(String url) {
			}

			@Override
			public void onFailure(Throwable error) {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Only an exactly empty field is rejected; text made of spaces alone passes and is
			// sent.
			if ("".equals(content.getText().toString())) {
				showToast("回复内容不能为空!");
				return;
			}
			BBSReply(id, content.getText().toString());
			break;
		default:
			break;
		}

	}
}

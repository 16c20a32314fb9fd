/*
 * Lets the user send a reminder for one task. The TaskId from the launching intent is prefilled
 * into the Remark box, and the confirm button sends the text, TaskId, stored user id and Key as
 * method taskdiscadd. A Status other than "0" shows the server message and closes the screen;
 * Status "0" shows the message and keeps the screen open for another try. Close finishes without
 * sending.
 */
package com.pelsano.activity.task;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopNActivity;
import com.pelsano.activity.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCuiBanActivity extends TopNActivity implements
		View.OnClickListener {
	Button btn_ok;
	ImageView close;
	String TaskId;
	EditText Remark;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_cuiban);
		SysApplication.getInstance().addActivity(this);
		initData();

	}

	public void initData() {
		TaskId = getIntent().getStringExtra("TaskId");
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		close = (ImageView) findViewById(R.id.close);

		Remark = (EditText) findViewById(R.id.Remark);
		// If the intent carried no TaskId, string concatenation puts "null" into the text.
		Remark.setText("任务ID：" + TaskId + "，到达你处，请尽快处理【手机催办】");
		// Puts the cursor after the prefilled text so typing adds to it.
		Remark.setSelection(Remark.getText().toString().length());

		btn_ok.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			taskdiscadd();
			break;
		case R.id.close:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交催办信息
	 */

	public void taskdiscadd() {
		RequestParams params = new RequestParams();
		params.put("method", "taskdiscadd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		params.put("Remarks", Remark.getText().toString());

		// Disabled before sending so repeated taps do not send duplicate reminders while a request
		// is outstanding.
		btn_ok.setEnabled(false);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							// Both branches show Message; only a non-"0" Status finishes the
							// activity.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
							} else {
								showToast(response.getString("Message"));
								finish();
								btn_ok.setEnabled(true);
							}
						} catch (JSONException e) {
						}
					};

					@Override
					public void onFinish(String url) {
						// 请求结束后允许再次提交
						btn_ok.setEnabled(true);
					}

					// A failure is reported; onFinish enables the button again.
					@Override
					public void onFailure(Throwable error) {
						showToast("网络请求失败，请重试");
					};
				});
	}

}

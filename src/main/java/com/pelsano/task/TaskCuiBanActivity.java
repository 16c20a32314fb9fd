/*
 * Screen that sends a reminder about one task. It reads the task id from the launching intent and
 * prefills an editable message that names that id. On confirm it sends a GET request with method
 * taskdiscadd, the stored user id and key, the task id and the message text to the address stored
 * under networkAddr. A Status of "0" shows the server message and keeps the screen open; any other
 * status shows the message and closes the screen. The close icon finishes without sending
 * anything.
 */
package com.pelsano.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskCuiBanActivity extends TopActivity implements View.OnClickListener
{
	Button btn_ok;
	ImageView close;
	EditText Remark;
	SharedPreferences sharedPreferences;
	String TaskId;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.task_cuiban);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData()
	{
		TaskId = getIntent().getStringExtra("TaskId");
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		close = (ImageView)findViewById(R.id.close);
		Remark = (EditText)findViewById(R.id.Remark);
		Remark.setText("任务ID："+TaskId+"，到达你处，请尽快处理【手机催办】");
		// Puts the cursor after the prefilled text so the user can append to it.
		Remark.setSelection(Remark.getText().toString().length());
		
		btn_ok.setOnClickListener(this);
		close.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v)
	{
		// Both the button and the close icon share this listener, so the view id decides the
		// action.
		switch (v.getId())
		{
		case R.id.close:
			TaskCuiBanActivity.this.finish();
			break;
		case R.id.btn_ok:
			taskdiscadd();
			break;
		}
	}
	/**
	 * 服务网络--催办
	 */
	public void taskdiscadd()
	{
		final RequestParams params = new RequestParams();
		params.put("method", "taskdiscadd");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("TaskId", TaskId);
		params.put("Remarks", Remark.getText().toString());
		// Disabled before the request goes out. It is enabled again when the response arrives or the
		// request fails.
		btn_ok.setEnabled(false);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url)
					{
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response)
					{
						MyLogger.showloge("===" + response);
						try
						{
							// The "0" branch leaves the screen open and re-enables the button so
							// the user can send again; every other status finishes the screen.
							if ("0".equals(response.getString("Status")))
							{
								showToast(response.getString("Message"));
								btn_ok.setEnabled(true);
							} else
							{
								showToast(response.getString("Message"));
								TaskCuiBanActivity.this.finish();
								btn_ok.setEnabled(true);
							}
						} catch (JSONException e)
						{
						}
					}

					@Override
					public void onFinish(String url)
					{
					}

					@Override
					public void onFailure(Throwable error)
					{
						MyLogger.showloge("===" + error);
						showToast("网络请求失败，请重试");
						btn_ok.setEnabled(true);
					}

				});
	}
}

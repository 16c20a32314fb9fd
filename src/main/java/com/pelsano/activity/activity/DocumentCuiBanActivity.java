/*
 * Sends a reminder to hurry along a document, identified by the "id" intent extra, with a message
 * the user may edit before sending. initData prefills the message from the "title" extra. Tapping
 * OK calls taskdiscadd, which picks the server method from the "number" extra and issues a GET to
 * the saved network address. The close icon finishes the screen without sending.
 */
package com.pelsano.activity.activity;

import android.app.Activity;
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
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/*公文催办*/
public class DocumentCuiBanActivity extends MpBaseUI implements View.OnClickListener {
	Button btn_ok;
	ImageView close;
	EditText Remark ;
	String title, id;
	SharedPreferences sharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_cuiban);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("id");
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		close = (ImageView) findViewById(R.id.close);
		Remark = (EditText) findViewById(R.id.Remark);
		// The title is placed inside a fixed template, and the cursor goes after the last
		// character so typing extends the message.
		Remark.setText("公文催办：标题为【"+title+"】的公文，到达您处，请尽快帮忙处理一下！");
		Remark.setSelection(Remark.getText().toString().length());
		btn_ok.setOnClickListener(this);
		close.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:	finish();break;		
		case R.id.btn_ok:taskdiscadd();break;
		}
	}
	
	public void taskdiscadd() {
		RequestParams params = new RequestParams();
		// 方法名
		if (getIntent().getIntExtra("number", 0)==1) {
			params.put("method", "DocumentCuiBan");
		}else if (getIntent().getIntExtra("number", 0)==2) {
			params.put("method", "GovCuiBan");
		}else {
			params.put("method", "DocumentCuiBan");
		}
		
		
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		// The current field text is sent as typed, including any edits to the prefilled template.
		params.put("Content", Remark.getText().toString());
		// Disabled so one tap sends one request. The button is enabled again once the response
		// arrives or the request fails.
		btn_ok.setEnabled(false);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				MyLogger.showloge("===" + response);
				try {
					// Status "0" shows the server message and keeps the form open with the button
					// enabled again.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));				
						btn_ok.setEnabled(true);
					} else {
						// Any status other than "0" counts as success: the server message is shown
						// and the screen finishes.
						showToast(response.getString("Message"));
						finish();
						btn_ok.setEnabled(true);
					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Transport failures show a fixed retry message rather than a message from the
				// server.
				showToast("催办发送失败，请重试");
				btn_ok.setEnabled(true);
			}

			@Override
			public void onFinish(String url) {
			}

		});
	}

}

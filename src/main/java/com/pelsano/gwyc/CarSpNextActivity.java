/*
 * Submits an approval decision and remark for one vehicle request whose id and AuditState come
 * from the starting intent. initData fills the label and the editable remark from AuditState. The
 * OK button checks that the remark is not empty, disables itself and calls UseCarEidt, which sends
 * the decision to the server. On success it sets CarListSpActivity.check to 1 and finishes both
 * this screen and the CarDetailActivity held in its static field. On failure or a parse error the
 * button becomes clickable again.
 */
package com.pelsano.gwyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSpNextActivity extends TopActivity implements View.OnClickListener {
	private EditText Comments;
	private TextView btnOk, action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_sp_next);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		((TextView) findViewById(R.id.head_title)).setText("用车审批");
		Comments = (EditText) findViewById(R.id.Comments);
		btnOk = (TextView) findViewById(R.id.btnOk);
		action = (TextView) findViewById(R.id.action);

		btnOk.setOnClickListener(this);

		// 1同意，2不同意
		if (getIntent().getStringExtra("AuditState").equals("1")) {
			action.setText("同意");
			Comments.setText("同意");
		} else if (getIntent().getStringExtra("AuditState").equals("2")) {
			action.setText("不同意");
			Comments.setText("不同意");
		} else {
			action.setText("退回");
			Comments.setText("退回");
		}
		// Puts the cursor after the prefilled text so the user can extend it.
		Comments.setSelection(Comments.length());

	}

	public void UseCarEidt() {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarEidt");
		params.put("userid", SharedPreferecesUtil.getString(CarSpNextActivity.this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(CarSpNextActivity.this, "userinfo", "Key"));
		params.put("id", getIntent().getStringExtra("id"));
		params.put("AuditState", getIntent().getStringExtra("AuditState"));

		// Sends the remark as edited, which may differ from the prefilled text.
		params.put("Remark", Comments.getText().toString());

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String requestURL) {
				System.out.println("===" + requestURL);
				CarSpNextActivity.this.showProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// Status "0" shows the message, opens LoginActivity and exits the application.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						showToast(response.getString("Message"));
						// The static CarListSpActivity.check flag is set to 1 before both screens
						// close.
						CarListSpActivity.check = 1;
						CarDetailActivity.carDetailActivity.finish();
						finish();
					}
				} catch (JSONException e) {
					// A malformed response re-enables the button so the user can resubmit.
					btnOk.setClickable(true);
				}

			}

			@Override
			public void onFinish(String requestURL) {

				removeProgressDialog();
			}

			@Override
			public void onFailure(Throwable arg0) {
				removeProgressDialog();
				btnOk.setClickable(true);
			}
		});

	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnOk:
			// An empty remark blocks the request. Otherwise the button is disabled before sending
			// so that a second tap cannot submit twice while the request runs.
			if ("".equals(Comments.getText().toString())) {
				showToast("请输入审批意见！");
			} else {
				btnOk.setClickable(false);
				UseCarEidt();
			}
			break;
		default:
			break;
		}

	}
}

/*
 * Shows one contact's detail page and offers call, text message, add-to-contacts and
 * job-description actions. initData reads FilesId and imUserId from the starting intent, attaches
 * this activity as click listener and calls PhoneBookShow. PhoneBookShow asks the server for the
 * record and writes its fields into the views ButterKnife bound in onCreate. onClick later reads
 * the phone number back from the Mobile view, so the actions depend on that reply having arrived.
 */
package com.pelsano.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;

import org.json.JSONObject;

public class AddressBookDetailActivity extends MpBaseUI implements View.OnClickListener {
	@BindView(R.id.pic)
	ImageView pic;
	@BindView(R.id.Email)
	TextView Email;
	@BindView(R.id.username)
	TextView username;
	@BindView(R.id.DeptName)
	TextView DeptName;
	@BindView(R.id.Dept)
	TextView Dept;
	@BindView(R.id.DutyName)
	TextView DutyName;
	@BindView(R.id.Duty)
	TextView Duty;
	@BindView(R.id.RealName)
	TextView RealName;
	@BindView(R.id.name)
	TextView name;
	@BindView(R.id.Sex)
	TextView Sex;
	@BindView(R.id.UserNum)
	TextView UserNum;
	@BindView(R.id.jobTel)
	TextView jobTel;
	@BindView(R.id.Mobile)
	TextView Mobile;
	@BindView(R.id.add_phone)
	LinearLayout add_phone;
	@BindView(R.id.talk)
	LinearLayout talk;
	@BindView(R.id.message)
	LinearLayout message;
	@BindView(R.id.jituan_Mobile)
	TextView jituanMobile;

	/**
	 * The "userinfo" preference file; initData assigns it before PhoneBookShow reads UserId and
	 * Key from it, and onClick later reads IsIM.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Record id sent as the "id" request parameter; it is null if the intent carries no FilesId
	 * extra.
	 */
	String FilesId;
	/**
	 * Taken from the intent; together with the IsIM preference it decides whether the message row
	 * opens the SMS app.
	 */
	private String imUserId;
	/**
	 * Set from the reply's JobRemark field and shown by a click on DutyName.
	 */
	private String JobRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_detail);
		// Must run after setContentView so the annotated fields are found in the inflated layout,
		// and before initData uses them.
		ButterKnife.bind(this);
		SysApplication.getInstance().addActivity(this);// 添加activity到application中
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		FilesId = getIntent().getStringExtra("FilesId");
		imUserId = getIntent().getStringExtra("imUserId");
		talk.setOnClickListener(this);
		message.setOnClickListener(this);
		add_phone.setOnClickListener(this);
		DutyName.setOnClickListener(this);

		PhoneBookShow(FilesId);
	}

	public void PhoneBookShow(String FilesId) {
		RequestParams params = new RequestParams();
		params.put("method", "PhoneBookShow");
		// Missing UserId or Key preferences are sent as empty strings.
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", FilesId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			// 开始执行前
			@Override
			public void onStart(String url) {
				showProgressDialog();
				MyLogger.showloge("===" + url);
			}

			// 返回成功
			@Override
			public void onSuccess(JSONObject jsonObject) {
				KitLog.e(jsonObject.toString());
				// optString gives an empty string for a missing field, so only that view stays
				// empty and the later views are still filled.
				try {
					// Status "0" toasts the server Message, starts LoginActivity and calls
					// SysApplication.exit.
					if ("0".equals(jsonObject.getString("Status"))) {
						showToast(jsonObject.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// The image URL is the imageServerUrl preference with the reply's pic value
					// appended as is; no separator is inserted between them.
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + jsonObject.optString("pic"), pic);
					Email.setText(jsonObject.optString("Email"));
					username.setText(jsonObject.optString("username"));
					// DeptName and DutyName each fill two views, and RealName fills both RealName
					// and name.
					DeptName.setText(jsonObject.optString("DeptName"));
					Dept.setText(jsonObject.optString("DeptName"));
					DutyName.setText(jsonObject.optString("DutyName"));
					RealName.setText(jsonObject.optString("RealName"));
					name.setText(jsonObject.optString("RealName"));
					Sex.setText(jsonObject.optString("Sex"));
					UserNum.setText(jsonObject.optString("UserNum"));
					jobTel.setText(jsonObject.optString("jobTel"));
					Mobile.setText(jsonObject.optString("Mobile"));
					// optString gives an empty string when "xltMobile" or "JobRemark" is missing.
					jituanMobile.setText(jsonObject.optString("xltMobile"));
					Duty.setText(jsonObject.optString("DutyName"));
					JobRemark = jsonObject.optString("JobRemark");
				} catch (Exception e) {
					// Any exception, including a missing Status, is only logged through MyLogger
					// and leaves the remaining views unfilled.
					MyLogger.showloge("PhoneBookShow parse error: " + e.toString());
				}
			}

			@Override
			public void onFinish(String url) {
				removeProgressDialog();
			}
		});
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.talk://拨打电话
				// Mobile holds the number from the last reply; it is empty before the reply
				// arrives or when the record has no number, and then this row does nothing.
				if (!"".equals(Mobile.getText().toString())) {
					clickCallPhone(Mobile.getText().toString());
				}
				break;
			case R.id.message://短信
				KitLog.e(imUserId);
				// Nothing is sent when RegexValidateUtil.isNull says imUserId is set and IsIM is
				// "1"; an absent IsIM reads as "-1" and so takes the SMS branch.
				if (!RegexValidateUtil.isNull(imUserId) && "1".equals(sharedPreferences.getString("IsIM", "-1"))) {
					// 即时通讯用户不发短信
				} else {
					if (!"".equals(Mobile.getText().toString())) {
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// displayed number.
						Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Mobile.getText().toString()));
						startActivity(it);
					}
				}
				break;
			case R.id.add_phone:
				if (!"".equals(Mobile.getText().toString())) {
					// ACTION_INSERT opens a new contact pre-filled with the displayed real name
					// and mobile number.
					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType("vnd.android.cursor.dir/person");
					intent.setType("vnd.android.cursor.dir/contact");
					intent.setType("vnd.android.cursor.dir/raw_contact");
					intent.putExtra(ContactsContract.Intents.Insert.NAME, RealName.getText().toString());
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, Mobile.getText().toString());
					startActivity(intent);
				}
				break;
			case R.id.DutyName:
				// The placeholder (no job description yet) is written back into the field, so
				// later clicks show it without checking again.
				if (RegexValidateUtil.isNull(JobRemark)) {
					JobRemark = "暂无岗位描述";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("岗位描述");
				builder.setMessage(JobRemark);
				builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
		}
	}
}

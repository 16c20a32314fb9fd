/*
 * Shows one phone book entry, fetched from the server by the user id passed in as FilesId, and
 * offers text, call and add-to-contacts actions for that person's mobile number. initData wires
 * the three buttons and starts PhoneBookShow; its response fills the annotated text views and
 * picture. The buttons read their number and name back from those views, so they act on whatever
 * the last response filled in.
 */
package com.pelsano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.ioc.IocView;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.utils.MyLogger;

import org.json.JSONObject;

public class AddressBookDetailActivity extends TopActivity implements View.OnClickListener{
	@IocView(id=R.id.username)
	 TextView username;
	@IocView(id=R.id.DeptName)
	 TextView DeptName;
	@IocView(id=R.id.DutyName)
	 TextView DutyName;
	@IocView(id=R.id.RealName)
	 TextView RealName;
	@IocView(id=R.id.Sex)
	 TextView Sex;
	@IocView(id=R.id.UserNum)
	 TextView UserNum;
	@IocView(id=R.id.jobTel)
	 TextView jobTel;
	@IocView(id=R.id.Mobile)
	 TextView Mobile;
	@IocView(id=R.id.Duty)
	 TextView Duty;
	@IocView(id=R.id.Dept)
	 TextView Dept;
	@IocView(id=R.id.Email)
	 TextView Email;
	@IocView(id=R.id.name)
	TextView name;
	@IocView(id=R.id.pic)
	 ImageView pic;
	@IocView(id=R.id.talk)
	LinearLayout talk;
	@IocView(id=R.id.message)
	LinearLayout message;
	@IocView(id=R.id.add_phone)
	LinearLayout add_phone;
	SharedPreferences sharedPreferences;
	String FilesId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_detail);
		SysApplication.getInstance().addActivity(this);  
		initData();
	}
	
	public void initData(){
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The id comes from the list screen's FilesId extra and is sent to the server as "id".
		FilesId = getIntent().getStringExtra("FilesId");
		talk.setOnClickListener(this);
		message.setOnClickListener(this);
		add_phone.setOnClickListener(this);
		PhoneBookShow(FilesId);
	}
	
	public void PhoneBookShow(String FilesId) {	
		RequestParams params = new RequestParams();
		params.put("method","PhoneBookShow");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", FilesId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,new JsonHttpResponseHandler() {
			public void onStart(String urlString) {
				showProgressDialog();
				MyLogger.showloge("==="+urlString);
			}
			public void onSuccess(org.json.JSONObject response) {
				try {
					 // A Status of "0" shows the server message, opens the login screen and exits
					 // the app.
					 if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// The picture URL is the stored image server prefix with the response's "pic"
					// value appended.
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl")+response.optString("pic"), pic);
					// Fields are read from the top level of the response with optString, so a
					// missing key shows as an empty string. DeptName, RealName and DutyName each
					// fill two views.
					Email.setText(response.optString("Email"));
					username.setText(response.optString("username"));
					DeptName.setText(response.optString("DeptName"));
					Dept.setText(response.optString("DeptName"));
					DutyName.setText(response.optString("DutyName"));
					RealName.setText(response.optString("RealName"));
					name.setText(response.optString("RealName"));
					Sex.setText(response.optString("Sex"));
					UserNum.setText(response.optString("UserNum"));
					jobTel.setText(response.optString("jobTel"));
					Mobile.setText(response.optString("Mobile"));
					Duty.setText(response.optString("DutyName"));
				} catch (Exception e) {
					MyLogger.showloge("PhoneBookShow parse error: " + e.toString());
				}
			};
			 public void onFinish(String rawJsonResponse) {
				 removeProgressDialog();
			 };
		});
	}
	
	public void doBack(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message:
			// Each action runs only when the mobile view has text; until then a click does
			// nothing.
			if (!"".equals(Mobile.getText().toString())) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+Mobile.getText().toString()));
				startActivity(intent);
			}
			break;
		case R.id.talk:
			if (!"".equals(Mobile.getText().toString())) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Mobile.getText().toString()));
				startActivity(intent);
			}
			break;
		case R.id.add_phone:
			if (!"".equals(Mobile.getText().toString())) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				// Each setType replaces the type set before it, so the intent goes out with
				// vnd.android.cursor.dir/raw_contact, with name and phone prefilled from the shown
				// views.
				intent.setType("vnd.android.cursor.dir/person");
				intent.setType("vnd.android.cursor.dir/contact");
				intent.setType("vnd.android.cursor.dir/raw_contact");
				intent.putExtra(ContactsContract.Intents.Insert.NAME,RealName.getText().toString());
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, Mobile.getText().toString());
				startActivity(intent);
			}
			break;
		}
	}
	
}

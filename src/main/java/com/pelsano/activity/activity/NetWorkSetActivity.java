/*
 * Lets the user enter the server address, then validates it, normalises it and saves it under
 * three "userinfo" keys. It then restarts the login screen with the user name and password it was
 * given. initData fills the field, and onClick does the checking, saving and navigation.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.utils.RegexValidateUtil;

public class NetWorkSetActivity extends TopActivity implements View.OnClickListener {

	private EditText set;
	private Button btn_ok;
	String username;
	String password;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_settings);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		editor = sharedPreferences.edit();
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("网络设置");

		set = (EditText) findViewById(R.id.set);
		String addr = getIntent().getStringExtra("addrs");
		if (RegexValidateUtil.isNull(addr) || addr.equals("请设置网络地址")) {
			set.setText("http://");
			set.setSelection(7);
		} else {
			set.setText(getIntent().getStringExtra("addrs"));
		}
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");

		if (!"http://".equals(set.getText().toString())) {
			set.setText(sharedPreferences.getString("imageServerUrl", ""));
		}
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		set.setSelection(set.getText().toString().length());
	}

	@Override
	public void doBack(View v) {
		finish();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String network = set.getText().toString();
			if (set.getText().toString().equals("")) {
				showToast("请输入网络地址");
				return;
			} else if (!RegexValidateUtil.hasHttp(network)
					|| RegexValidateUtil.onlyHttp(network)) {
				showToast("请输入正确的网络地址");
				return;
			} else {
				// 去掉空格，把全角的句号和冒号换成半角
				String netStr = set.getText().toString().trim().replace(" ", "")
						.replace("。", ".").replace("：", ":");
				editor.putString("networkAddr", netStr + getString(R.string.Addr));
				editor.putString("networkUrl", netStr);
				editor.putString("imageServerUrl", netStr);
				editor.commit();

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
				// The earlier login screen, held in the static LoginActivity.loginActivity, is
				// finished, so only the new one started with the passed credentials remains.
				LoginActivity.loginActivity.finish();
			}
		}
	}
}

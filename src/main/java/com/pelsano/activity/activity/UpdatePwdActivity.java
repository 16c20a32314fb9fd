/*
 * Lets a logged-in user change their password. onCreate opens the "userinfo" preferences and an
 * editor, and initData wires up three password fields and the submit button. onClick checks the
 * inputs in a fixed order and calls PersonalPwd only when every check passes. PersonalPwd posts
 * the old and new passwords, with the stored UserId and Key, to the address saved under
 * "networkAddr". When the reply's Status is "1", the screen sends the user to login, closes itself
 * and the main screen, and blanks the saved credentials.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;

import org.json.JSONObject;

public class UpdatePwdActivity extends TopActivity implements View.OnClickListener {
	private Button btn_register;
	EditText old_password;
	EditText password;
	EditText confirm_password;

	/**
	 * Set once in onCreate and used later by the request callback, so both must exist before any
	 * request is sent.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initData();

	}

	private void initData() {
		((TextView) findViewById(R.id.head_title)).setText("修改密码");
		old_password = (EditText) findViewById(R.id.old_password);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);

		btn_register = (Button)findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		// Each field gets its own listener that switches its background between the focused and
		// normal drawables; the other fields are not touched.
		old_password.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					old_password.setBackgroundResource(R.drawable.my_input_click);
				}else{
					old_password.setBackgroundResource(R.drawable.my_input);
				}

			}
		});

		password.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					password.setBackgroundResource(R.drawable.my_input_click);
				}else{
					password.setBackgroundResource(R.drawable.my_input);
				}

			}
		});
		confirm_password.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					confirm_password.setBackgroundResource(R.drawable.my_input_click);
				}else{
					confirm_password.setBackgroundResource(R.drawable.my_input);
				}

			}
		});


	}

	/**
	 * Sends both new-password values, not just one. A progress dialog opens in onStart and is
	 * removed in onFinish.
	 */
	public void PersonalPwd(String PassOld,String PassNew1,String PassNew2) {// 修改密码
		RequestParams params = new RequestParams();
		params.put("method", "PersonalPwd");
		// UserId and Key fall back to "" if they were never saved.
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("typeVer", "1");
		params.put("PassOld", PassOld);
		params.put("PassNew1", PassNew1);
		params.put("PassNew2", PassNew2);
		HttpUtil.post(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						showProgressDialog("修改中...");
						Log.e("update", "=====");
					}

					@Override
					public void onSuccess(JSONObject response) {

						try {
							// A Status of "0" only shows the server's message and leaves the
							// screen open for another try. A Status other than "0" or "1" shows
							// nothing.
							if ("0".equals(response.getString("Status"))) {// 错误
								showToast(response.getString("Message"));
							}
							else if ("1".equals(response.getString("Status"))) {// success
								showToast(response.getString("Message"));

								// Clearing "userkey" to "" is what makes WelcomeActivity's handler
								// route the next launch to LoginActivity instead of re-checking
								// the user.
								startActivity(new Intent(UpdatePwdActivity.this,
										LoginActivity.class));
								finish();
								MainActivity.mainActivity.finish();
								editor.putString("userName", "");
								editor.putString("passWord", "");
								editor.putString("userkey", "");
								editor.commit();
							}

						} catch (Exception e) {

						}
					}

					@Override
					public void onFinish(String url) {
						removeProgressDialog();
					}
				});
	}

	/**
	 * Closes the screen without sending any request.
	 */
	@Override
	public void doBack(View view) {
		UpdatePwdActivity.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register:
				// Checks run in order and the first failure shows its toast and stops. The old
				// password must be 2 to 20 characters and the new one 6 to 20. For example, an old
				// password "a" of length 1 ends at the toast on the else branch of the length
				// check.
				if (!"".equals(old_password.getText().toString())) {
					if (!(old_password.getText().toString().length() < 2 || old_password
							.getText().toString().length() > 20)) {
						if (!"".equals(password.getText().toString())) {
							if (!(password.getText().toString().length() < 6 || password
									.getText().toString().length() > 20)) {
								if (!"".equals(confirm_password.getText().toString())) {
									// An exact, case-sensitive comparison. The confirmation needs
									// no length check of its own, because equality means it
									// matches a password that already passed the 6 to 20 check.
									if (password.getText().toString()
											.equals(confirm_password.getText().toString())) {
										PersonalPwd(old_password.getText().toString(),
												password.getText().toString(),
												confirm_password.getText().toString());

									} else {
										showToast("密码和确认密码必须一致!");
									}
								} else {
									showToast("确认密码不能为空!");
								}
							} else {
								showToast("密码6-20位!");
							}
						} else {
							showToast("密码不能为空!");
						}
					} else {
						showToast("原密码6-20位!");
					}
				} else {
					showToast("原密码不能为空!");
				}
				break;
		}
	}

}

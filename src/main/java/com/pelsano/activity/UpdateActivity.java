/*
 * Lets the user edit one contact field (mobile, landline or email), checks it, sends it to the
 * server and, on acceptance, stores it locally. The field is chosen by the "type" intent extra
 * ("1", "2" or "3"): initData sets the title and keyboard from it, onClick picks the validator
 * from it, and PersonalInfo picks the request key and the saved key from it. The extra must be
 * present, because every branch calls equals on it. The request goes to the address stored as
 * "networkAddr" and carries UserId and Key from the "userinfo" preferences.
 */
package com.pelsano.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.utils.MyLogger;
import com.pelsano.utils.RegexValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 修改个人信息
public class UpdateActivity extends TopActivity implements View.OnClickListener {
	EditText edit_text;
	SharedPreferences sharedPreferences;
	/**
	 * Opened once in onCreate and reused by the success callback to write the new value.
	 */
	SharedPreferences.Editor editor;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		// Mode 0 is private; "userinfo" supplies the UserId and Key that every request needs.
		sharedPreferences = getSharedPreferences("userinfo", 0);
		editor = sharedPreferences.edit();
		initData();
	}

	private void initData() {
		TextView text = (TextView) findViewById(R.id.head_title);
		edit_text = (EditText) findViewById(R.id.edit_text);
		// String.valueOf turns a missing "name" extra into the text null instead of throwing.
		edit_text
				.setText(new StringBuilder(String.valueOf(getIntent()
						.getStringExtra("name"))).toString());
		// Puts the cursor after the prefilled text so the user can edit from the end.
		edit_text.setSelection(edit_text.length());
		// With a type other than "1", "2" or "3", the title and input type keep their layout
		// defaults.
		if (getIntent().getStringExtra("type").equals("1")) {
			text.setText("修改手机");
			edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (getIntent().getStringExtra("type").equals("2")) {
			text.setText("修改座机");
			edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (getIntent().getStringExtra("type").equals("3")) {
			text.setText("修改邮箱");
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
	}

	public void PersonalInfo() {
		final RequestParams params = new RequestParams();
		params.put("method", "PersonalInfo");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		if (getIntent().getStringExtra("type").equals("1")) {
			params.put("Mobile", edit_text.getText().toString());
		} else if (getIntent().getStringExtra("type").equals("2")) {
			params.put("jobTel", edit_text.getText().toString());
		} else if (getIntent().getStringExtra("type").equals("3")) {
			params.put("Email", edit_text.getText().toString());
		}
		// The button stays disabled while the request is out, so repeated taps cannot send
		// duplicates; the response and failure paths turn it back on.
		btn_register.setEnabled(false);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
						showProgressDialog("提交中...");
					};

					public void onSuccess(JSONObject response) {
						MyLogger.showloge("===" + response);
						try {
							// Status "0" means the change was refused: the message is shown and
							// the screen stays open for another try. Any other status counts as
							// accepted.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								btn_register.setEnabled(true);
							} else {
								showToast(response.getString("Message"));
								btn_register.setEnabled(true);
								// The value is stored under the same key that was used in the
								// request, so the local copy matches what the server received.
								if (getIntent().getStringExtra("type").equals(
										"1")) {
									editor.putString("Mobile", edit_text
											.getText().toString());
								} else if (getIntent().getStringExtra("type")
										.equals("2")) {
									editor.putString("jobTel", edit_text
											.getText().toString());
								} else if (getIntent().getStringExtra("type")
										.equals("3")) {
									editor.putString("Email", edit_text
											.getText().toString());
								}
								// commit writes synchronously, so the value is stored before
								// finish closes the screen.
								editor.commit();
								finish();
							}
						} catch (JSONException e) {
						}
					};

					// Closes the dialog opened in onStart, whether the request succeeded or not.
					public void onFinish(String url) {
						removeProgressDialog();
					};

					@Override
					public void onFailure(Throwable error) {
						removeProgressDialog();
						btn_register.setEnabled(true);
					}
				});
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Checks run in order: empty text first, then the regex for the current type. Any
			// failure breaks out of the switch before PersonalInfo, so only input that passes both
			// reaches the server. An unknown type skips the regex and sends the request without a
			// field value.
			if (edit_text.getText().toString().equals("")) {
				showToast("请输入内容");
				break;
			} else {
				if (getIntent().getStringExtra("type").equals("1")) {
					if (!RegexValidateUtil.isMobile(edit_text.getText()
							.toString())) {
						showToast("请输入正确的手机号码");
						break;
					}
				} else if (getIntent().getStringExtra("type").equals("2")) {
					if (!RegexValidateUtil.isPhone(edit_text.getText()
							.toString())) {
						showToast("请输入正确的座机号码");
						break;
					}
				} else if (getIntent().getStringExtra("type").equals("3")) {
					if (!RegexValidateUtil.isEmail(edit_text.getText()
							.toString())) {
						showToast("请输入正确的邮箱");
						break;
					}
				}
			}
			PersonalInfo();
			break;
		default:
			break;
		}
	}
}

/*
 * Edits one contact field of the user's profile, chosen by the "type" intent extra: "1" mobile,
 * "2" landline, "3" email. The current value comes in through the "name" extra. onClick validates
 * the input, then PersonalInfo sends it to the server. On success the value is written to the
 * "userinfo" preferences under the same key and the screen closes.
 */
package com.pelsano.activity.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends TopActivity implements View.OnClickListener {
	 
	private Button btn_register;
	EditText edit_text;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initData();
	}
	private void initData() {
		TextView headTitle=(TextView)findViewById(R.id.head_title);
		edit_text=(EditText)findViewById(R.id.edit_text);
		// The cursor is placed after the prefilled text, so typing continues the current value.
		edit_text.setText(""+getIntent().getStringExtra("name"));
		edit_text.setSelection(edit_text.length());
		// The type decides the title, the keyboard and the maximum length. Mobile allows 11
		// digits, landline 15 phone characters, and email has no length filter.
		if (getIntent().getStringExtra("type").equals("1")) {
			headTitle.setText("修改手机");
			edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);// 设置输入法模式
			edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		} else if (getIntent().getStringExtra("type").equals("2")) {
			headTitle.setText("修改座机");
			edit_text.setInputType(InputType.TYPE_CLASS_PHONE);// 设置输入法模式
			edit_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		} else if (getIntent().getStringExtra("type").equals("3")) {
			headTitle.setText("修改邮箱");
			edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);// 设置输入法模式
		}
		btn_register=(Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
	}
	public void PersonalInfo() {
		RequestParams params1 = new RequestParams();
		params1.put("method", "PersonalInfo");
		
		params1.put("userid",  sharedPreferences.getString("UserId", ""));
		params1.put("Key",  sharedPreferences.getString("Key", ""));
		// Only the field matching the type is sent, under the server's name for it: Mobile, jobTel
		// or Email.
		if (getIntent().getStringExtra("type").equals("1")) {
			params1.put("Mobile", edit_text.getText().toString());
		} else  if (getIntent().getStringExtra("type").equals("2")) {
			params1.put("jobTel", edit_text.getText().toString());
		} else  if (getIntent().getStringExtra("type").equals("3")) {
			params1.put("Email", edit_text.getText().toString());
		}

		// The button stays disabled while the request is in flight so it cannot be submitted
		// twice. Each outcome below turns it back on, except success, which closes the screen.
		btn_register.setEnabled(false);
		HttpUtil.get(
				SharedPreferecesUtil.getString(this.getApplicationContext(),
						"userinfo", "networkAddr"), params1,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
						showProgressDialog("提交中...");
					}
					@Override
					public void onSuccess(JSONObject result) {
						
						MyLogger.showloge("===" + result);
						try {
							// Status "0" means the server refused the change. Its message is shown
							// and the user can edit and submit again.
							if ("0".equals(result.getString("Status"))) {
								showToast(result.getString("Message"));
								btn_register.setEnabled(true);
							} else {
								showToast(result.getString("Message"));
								btn_register.setEnabled(true);
								// The accepted value is cached locally under the same key the
								// request used, so screens reading "userinfo" see the new value.
								if (getIntent().getStringExtra("type").equals("1")) {
									editor.putString( "Mobile",edit_text.getText().toString());
								} else  if (getIntent().getStringExtra("type").equals("2")) {
									editor.putString( "jobTel",edit_text.getText().toString());
								} else  if (getIntent().getStringExtra("type").equals("3")) {
									editor.putString( "Email",edit_text.getText().toString());
								}
								// commit writes the preferences synchronously, so the value is
								// saved before finish closes the screen.
								editor.commit();

								finish();
							}
						} catch (JSONException e) {
							showToast("提交失败");
							btn_register.setEnabled(true);
						}
					}

					@Override
					public void onFinish(String url) {
						removeProgressDialog();
					}

					
					@Override
					public void onFailure(Throwable error) {
						removeProgressDialog();
						btn_register.setEnabled(true);
					}
				});
	}
	@Override
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_register) {
			if (edit_text.getText().toString().equals("")) {
				showToast("请输入内容");
				return;
			} else {
				String info = edit_text.getText().toString();
				// A mobile number must be exactly 11 characters; the input filter caps its length
				// but cannot enforce a minimum. Landline and email are only checked for being
				// present.
				if (getIntent().getStringExtra("type").equals("1")) {
					if (RegexValidateUtil.isNull(info)
							|| info.length() != 11) {
						showToast("请输入正确的手机号码");
						return;
					}
				} else  if (getIntent().getStringExtra("type").equals("2")) {
					if (RegexValidateUtil.isNull(info)) {
						showToast("请输入座机号码");
						return;
					}
				}else if (getIntent().getStringExtra("type").equals("3")) {
					if (RegexValidateUtil.isNull(info)) {
						showToast("请输入邮箱");
						return;
					}
				}
				PersonalInfo();
			}
			
		}
	}
}

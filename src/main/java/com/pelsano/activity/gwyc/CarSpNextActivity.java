/*
 * Collects an approval remark for a vehicle request and submits it. The intent must carry id and
 * AuditState. AuditState "1" pre-fills agree, "2" disagree and any other value return, in both the
 * action label and the remark box. Tapping OK with a non-empty remark makes the button unclickable
 * and calls UseCarEidt, which sends id, AuditState and the remark with the stored credentials.
 * Success sets CarListSpActivity.check to 1 and closes this screen and the detail screen, while a
 * failure or an unreadable reply makes the button clickable again.
 */
package com.pelsano.activity.gwyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审批下一步
 */
public class CarSpNextActivity extends TopActivity implements View.OnClickListener{
	
	private EditText Comments;
	
	private TextView btnOk,action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_sp_next);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData(){
		((TextView) findViewById(R.id.head_title)).setText("用车审批");
		Comments = (EditText) findViewById(R.id.Comments);
		btnOk = (TextView) findViewById(R.id.btnOk);
		action = (TextView) findViewById(R.id.action);
		btnOk.setOnClickListener(this);
		// equals is called on the extra, so the intent must supply AuditState or this throws.
		if(getIntent().getStringExtra("AuditState").equals("1")){
		    action.setText("同意");
		    Comments.setText("同意");
		}else if(getIntent().getStringExtra("AuditState").equals("2")){
		    action.setText("不同意");
		    Comments.setText("不同意");
		}else{
		    action.setText("退回");
		    Comments.setText("退回");
		}
		// Puts the cursor after the pre-filled word so the user can keep typing.
		Comments.setSelection(Comments.length());
	}
	
	/**
	 * 用车审批
	 */
	public void UseCarEidt(){
        RequestParams params = new RequestParams();
        params.put("method", "UseCarEidt");
        params.put("userid", SharedPreferecesUtil.getString(
            CarSpNextActivity.this, "userinfo", "UserId"));
        params.put("Key", (SharedPreferecesUtil.getString(
            CarSpNextActivity.this, "userinfo", "Key")));
        params.put("id", getIntent().getStringExtra("id"));
        params.put("AuditState", getIntent().getStringExtra("AuditState"));
        params.put("Remark", Comments.getText().toString());
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                    params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String apiname) {
                System.out.println("===" + apiname);
                showProgressDialog();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Status "0" means the session ended, so the user is sent to login and all
                    // activities exit.
                    if ("0".equals(jsonObject.getString("Status"))) {
                        showToast(jsonObject.getString("Message"));
                        // 退出登陆
                        Intent userlogin = new Intent(
                                getApplicationContext(),
                                LoginActivity.class);
                        startActivity(userlogin);
                        SysApplication.getInstance().exit();
                    } else {
                        showToast(jsonObject.getString("Message"));
                        // The static flag is set and the detail screen is finished through its
                        // static reference, so leaving this screen skips past the detail view.
                        CarListSpActivity.check = 1;
                        CarDetailActivity.carDetailActivity.finish();
                        CarSpNextActivity.this.finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply makes the button clickable again so the user can retry.
                    btnOk.setClickable(true);
                }
            }

            @Override
            public void onFinish(String apiname) {
                removeProgressDialog();
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
                btnOk.setClickable(true);
            }
        });
    }
	
	@Override
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// Only a fully empty remark is rejected; whitespace passes.
			if("".equals(Comments.getText().toString())){
				showToast("请输入审批意见！");
				return;
			}
			// The button is made unclickable before sending to block duplicate submissions. Only
			// onFailure or a parse error makes it clickable again.
			btnOk.setClickable(false);
			UseCarEidt();
			break;
		}
	}

}

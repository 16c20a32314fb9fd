/*
 * Sends a reminder (催办) for one item, with a message the user can edit. It reads the title and id
 * from the launching intent and prefills the remark with a message that contains the title. The
 * confirm button calls taskdiscadd, which picks the server method from the "number" extra and
 * disables the button while the request is pending. A status of "0" keeps the screen open for
 * another try; any other status shows the message and closes the screen.
 */
package com.pelsano.activity;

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
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文催办
 */
public class DocumentCuiBanActivity extends TopActivity implements
        View.OnClickListener {
    EditText Remark;
    SharedPreferences sharedPreferences;
    Button btn_ok;
    String id;
    String title;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 让Activity去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.document_cuiban);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    /**
     * 初始化基础数据
     */
    public void initData() {
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        sharedPreferences = getSharedPreferences("userinfo", 0);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        close = (ImageView) findViewById(R.id.close);
        Remark = (EditText) findViewById(R.id.Remark);
        // String concatenation turns a missing title into the text "null".
        Remark.setText("公文催办：公文标题" + title + "，到达你处，请尽快帮忙处理一下！");
        // Moves the cursor to the end of the prefilled text, so typing continues after it.
        Remark.setSelection(Remark.getText().toString().length());
        btn_ok.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * 催办提交
     */
    public void taskdiscadd() {
        RequestParams params = new RequestParams();
        // "number" 2 selects GovCuiBan. A value of 1, any other value, or a missing extra (which
        // reads as 0) selects DocumentCuiBan.
        if (getIntent().getIntExtra("number", 0) == 1) {
            params.put("method", "DocumentCuiBan");
        } else if (getIntent().getIntExtra("number", 0) == 2) {
            params.put("method", "GovCuiBan");
        } else {
            params.put("method", "DocumentCuiBan");
        }
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        // Content is whatever the remark field holds now, including the user's changes to the
        // prefilled text.
        params.put("Content", Remark.getText().toString());
        // Disabled so repeated taps cannot send the reminder twice; both failure and success turn
        // it back on.
        btn_ok.setEnabled(false);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
        	@Override
        		public void onStart(String paramString) {
        			MyLogger.showloge("===" + paramString);
        		}
        		@Override
        		public void onFailure(Throwable paramThrowable) {
        			btn_ok.setEnabled(true);
        		}
        		@Override
        		public void onFinish(String paramString) {
        		}
        		@Override
        		public void onSuccess(JSONObject paramJSONObject) {
        			MyLogger.showloge("===" + paramJSONObject);
        			try {
        				// Status "0" leaves the screen open with the button enabled, so the user
        				// can retry.
        				if ("0".equals(paramJSONObject.getString("Status"))){
        					showToast(paramJSONObject.getString("Message"));
        					btn_ok.setEnabled(true);
        				}else{
        					showToast(paramJSONObject.getString("Message"));
        					finish();
        					btn_ok.setEnabled(true);
        				}
        			} catch (JSONException localJSONException) {
        			}
        		}
        	});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.btn_ok:
                taskdiscadd();
                break;
            default:
                break;
        }

    }
}

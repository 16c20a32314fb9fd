/*
 * Lets the user write a reply and send it to the server for the item whose id came with the
 * launching intent. The server action name also comes from the intent. The confirm button rejects
 * empty text, then BBSReply sends the stored user id and key with the text to the address saved in
 * the "userinfo" preferences. After the response the screen shows the server's message, opens a
 * new detail screen for the same id, finishes the earlier detail screen and closes itself. A
 * status of "0" also opens the login screen and calls the application-wide exit.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.bbs.BBSDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfReplyActivity extends TopActivity implements View.OnClickListener{

    EditText content;
    SharedPreferences sharedPreferences;
    Button btn_ok;
    String method;
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        SysApplication.getInstance().addActivity(this);
        initData();
    }
    /**
     * 初始化基础数据
     */
    public void initData(){
        // Both extras come from the caller, and method is sent unchanged as the request's "method"
        // parameter, so the caller chooses the server action.
        id = getIntent().getStringExtra("id");
        method = getIntent().getStringExtra("method");
        // Mode 0 is private mode; BBSReply reads UserId and Key from these preferences.
        sharedPreferences = getSharedPreferences("userinfo", 0);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("回复");
        content=(EditText)findViewById(R.id.content);
        btn_ok=(Button)findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }
    public void doBack(View view){
        finish();
    }
    /**
     * id is final because the anonymous handler uses it again to reopen the detail screen after
     * the response.
     */
    public void BBSReply(final String id,String Content){
        RequestParams params=new RequestParams();
        params.put("method", method);
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        params.put("Content", Content);
        // The callbacks run around the request, so the progress dialog shown in onStart is removed
        // in onFailure or onSuccess.
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
        	@Override
        		public void onStart(String paramString) {
        		    showProgressDialog();
        			System.out.println("===" + paramString);
        		}
        		@Override
        		public void onFailure(Throwable paramThrowable) {
        		    removeProgressDialog();
        		}
        		@Override
        		public void onFinish(String paramString) {}
        		@Override
        		public void onSuccess(JSONObject paramJSONObject) {
        			try {
        				// Status "0" opens login and calls exit, and there is no return, so the
        				// lines below still run.
        				if ("0".equals(paramJSONObject.getString("Status"))){
        					showToast(paramJSONObject.getString("Message"));
        					startActivity(new Intent(CopyOfReplyActivity.this.getApplicationContext(), LoginActivity.class));
        					SysApplication.getInstance().exit();
        				}
        				showToast(paramJSONObject.getString("Message"));
        				removeProgressDialog();
        				// The detail screen for the same id is opened first, then the older
        				// instance held in the static BBSDetailActivity_2 field is finished, so
        				// only the new one stays in the back stack.
        				startActivity(new Intent(CopyOfReplyActivity.this, BBSDetailActivity.class).putExtra("id", id));
        				BBSDetailActivity.BBSDetailActivity_2.finish();
        				finish();
        			} catch (JSONException localJSONException) {
        			}
        		}
        	});
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Only exactly empty text is blocked; text made only of spaces is still sent.
                if("".equals(content.getText().toString())){
                    showToast("回复内容不能为空!");
                    return;
                }
                BBSReply(id,content.getText().toString());
                break;
            default:
                break;
        }

    }
}

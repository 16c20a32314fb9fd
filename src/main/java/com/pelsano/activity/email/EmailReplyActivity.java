/*
 * Sends a text reply to a mail. The id and ToUserId extras from the launching intent and the typed
 * text are submitted with the MailReply method when the confirm button is tapped. On success it
 * opens a fresh EmailDetailActivity for the same id, finishes the older detail screen through its
 * static reference, and then closes itself, so the user lands on a reloaded detail view.
 */
package com.pelsano.activity.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.abs.kit.KitLog;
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
 * 功能：邮箱回复
 */
public class EmailReplyActivity extends TopActivity implements View.OnClickListener {

    EditText content;
    Button btn_ok;
    String id,ToUserId;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        // Both extras come from the caller and are sent unchanged as FilesId and ToUserId in
        // BBSReply.
        id = getIntent().getStringExtra("id");
        ToUserId = getIntent().getStringExtra("ToUserId");
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("回复");
        content = (EditText) findViewById(R.id.content);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void doBack(View view) {
        finish();
    }

    /**
     * The id parameter shadows the field of the same name; onClick passes the field, so both hold
     * the same value.
     */
    public void BBSReply(final String id, String Content) {
        RequestParams params = new RequestParams();
        params.put("method", "MailReply");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("FilesId", id);
        params.put("ToUserId",ToUserId);
        params.put("Content", Content);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                    String Status = response.getString("Status");
                    // Status "0" shows the server's message, opens LoginActivity and exits through
                    // SysApplication, skipping the success steps below.
                    if ("0".equals(Status)) {
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                        return;
                    }
                    showToast(response.getString("Message"));
                    removeProgressDialog();
                    // Order matters here. The new detail screen is started before the old one is
                    // finished, so EmailDetailActivity.emailDetailActivity still points at the old
                    // instance when finish is called on it. The old instance's onDestroy guard
                    // then leaves the new instance's reference intact.
                    startActivity(new Intent(EmailReplyActivity.this,EmailDetailActivity.class).putExtra("FilesId",id));
                    if (EmailDetailActivity.emailDetailActivity != null) {
                        EmailDetailActivity.emailDetailActivity.finish();
                    }
                    finish();
                } catch (JSONException e) {
                    removeProgressDialog();
                    KitLog.e(e.toString());
                    showToast("回复失败");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
                KitLog.e(error.toString());
            }

            @Override
            public void onFinish(String url) {
            }

        });

    }

    @Override
    public void onClick(View v) {
        String Content = content.getText().toString();
        switch (v.getId()) {
            case R.id.btn_ok:
                // Only an exactly empty string is blocked; text made of spaces is sent as is.
                if ("".equals(content.getText().toString())) {
                    showToast("回复内容不能为空!");
                    return;
                }
                BBSReply(id, Content);
                break;
        }
    }

}

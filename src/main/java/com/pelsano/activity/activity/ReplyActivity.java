/*
 * Posts a reply to a forum thread. The thread id arrives as the "id" extra, and the OK button
 * sends the typed text, the saved UserId and Key as a BBSReply request to the stored networkAddr.
 * When the response parses, it reopens BBSDetailActivity for the same id, finishes the previously
 * referenced detail screen if there is one, and closes itself.
 */
package com.pelsano.activity.activity;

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
import com.pelsano.activity.R;
import com.pelsano.activity.bbs.BBSDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复
 *
 */
public class ReplyActivity extends TopActivity implements View.OnClickListener {
    /**
     * Holds the "userinfo" preferences, read for UserId and Key on each request.
     */
    SharedPreferences sharedPreferences;
    EditText content;
    Button btn_ok;
    /**
     * Thread id from the launching intent. It is null if the extra is absent, and it is passed to
     * both the request and the reopened detail screen.
     */
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        id = getIntent().getStringExtra("id");
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("回复");
        content = (EditText) findViewById(R.id.content);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void doBack(View view) {
        finish();
    }

    /**
     * The progress dialog opened in onStart is removed on each ending path shown: a parsed
     * response, a JSON error and a transport failure.
     */
    public void BBSReply(final String id, String Content) {
        RequestParams params = new RequestParams();
        params.put("method", "BBSReply");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        params.put("Content", Content);

        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String spid) {
                showProgressDialog();
                System.out.println("===" + spid);

            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String Status = json.getString("Status");
                    // Status "0" shows the message, starts LoginActivity and calls SysApplication
                    // exit.
                    if ("0".equals(Status)) {
                        //验证连接
                        showToast(json.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    }
                    showToast(json.getString("Message"));
                    removeProgressDialog();
                    // The new detail screen for this id is started first, then the old static
                    // instance is finished if it is not null, so the thread is reopened with the
                    // reply.
                    startActivity(new Intent(ReplyActivity.this, BBSDetailActivity.class).putExtra("id", id));
                    if (BBSDetailActivity.bbsDetailActivity != null) {
                        BBSDetailActivity.bbsDetailActivity.finish();
                    }
                    finish();
                } catch (JSONException e) {
                    removeProgressDialog();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }

            @Override
            public void onFinish(String url) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:

                // Only an exactly empty text is rejected; a reply made only of spaces is still
                // sent.
                if ("".equals(content.getText().toString())) {
                    showToast("回复内容不能为空!");
                    return;
                }
                BBSReply(id, content.getText().toString());

                break;
            default:
                break;
        }
    }

}

/*
 * Sends a reply to one mail. initData reads the id and ToUserId extras set by the detail screen.
 * btn_ok rejects an empty reply and otherwise calls BBSReply, which issues a MailReply GET with
 * the stored UserId and Key. On a status other than "0" it shows the server message and opens a
 * fresh EmailDetailActivity for the same mail. It then finishes the previous detail screen through
 * its static reference and closes itself.
 */
package com.pelsano.email;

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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailReplyActivity extends TopActivity implements View.OnClickListener {
    SharedPreferences sharedPreferences;
    Button btn_ok;
    EditText content;
    /**
     * Mail id; sent as FilesId and used to reopen the detail screen.
     */
    String id;
    String ToUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);
        SysApplication.getInstance().addActivity(this);
        initData();

    }

    public void initData() {
        id = getIntent().getStringExtra("id");
        ToUserId = getIntent().getStringExtra("ToUserId");
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("回复");
        content = (EditText) findViewById(R.id.content);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
    }

    public void doBack(View v) {
        finish();
    }


    /**
     * The id parameter shadows the field, and onClick passes the field.
     */
    public void BBSReply(String id, String Content) {

        RequestParams params = new RequestParams();
        params.put("method", "MailReply");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("FilesId", id);
        params.put("ToUserId", ToUserId);
        params.put("Content", Content);


        // Same base address as the detail screen, with the method name passed as a parameter.
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                showProgressDialog();
                System.out.println("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String Status = response.getString("Status");
                    // Status "0" sends the user to LoginActivity and calls exit(). The lines below
                    // do not run then.
                    if ("0".equals(Status)) {
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                        return;
                    }
                    // Any status other than "0" counts as sent: the message is shown and the
                    // dialog closed before the screens are swapped.
                    showToast(response.getString("Message"));
                    removeProgressDialog();


                    // The mail is reopened in a new detail screen so it reloads with the reply.
                    // The old detail screen is finished, so it is not left beneath the new one.
                    startActivity(new Intent(EmailReplyActivity.this, EmailDetailActivity.class).putExtra("FilesId", id));
                    EmailDetailActivity.EmailDetailActivity_2.finish();
                    finish();


                } catch (JSONException e) {
                    // A reply missing Status or Message closes the dialog and shows a generic
                    // failure toast.
                    removeProgressDialog();
                    showToast("回复失败");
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
                // Only an exactly empty text is refused; whitespace alone is sent.
                if ("".equals(content.getText().toString())) {
                    showToast("回复内容不能为空!");
                } else {
                    BBSReply(id, content.getText().toString());

                }
                break;

        }
    }

}

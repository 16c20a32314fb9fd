/*
 * Shows an out-of-office request for approval: the Days, time, Remark and OutAddr extras as text,
 * and up to three attached images whose names come from the FilesNo extra. Approve sends
 * AuditState 1 and reject sends -1, each with the comment text, to the AtteOutAudit method over
 * HTTP GET. Both buttons are disabled while the request is outstanding. A successful reply returns
 * result code 1 and closes the screen, and Status "0" sends the user to login. Tapping any image
 * opens ViewPagerActivity with the full FilesNo string and the slot that was tapped.
 */
package com.pelsano.activity.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

//申请审批外出版本
public class AuditActivity extends TopActivity implements View.OnClickListener {
    TextView Days, time, Remark, OutAddr;
    Button against_btn, agreed_btn;
    EditText edit_yj;
    /**
     * Set by onClick just before AtteOutAudit reads it: 1 to approve, -1 to reject.
     */
    int AuditState = 1;
    SharedPreferences sharedPreferences;
    /**
     * One placeholder drawable is used for loading, for an empty URI and for a failed load. Images
     * are cached in memory and on disc.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.go_out_photo)
            .showImageForEmptyUri(R.drawable.go_out_photo)
            .showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit);
        initData();
    }


    public void initData() {
        sharedPreferences = this.getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("审批");

        Days = (TextView) findViewById(R.id.Days);
        time = (TextView) findViewById(R.id.time);
        Remark = (TextView) findViewById(R.id.Remark);
        OutAddr = (TextView) findViewById(R.id.OutAddr);
        // The extras are shown as passed, with no formatting.
        Days.setText(getIntent().getStringExtra("Days"));
        time.setText(getIntent().getStringExtra("time"));
        Remark.setText(getIntent().getStringExtra("Remark"));
        OutAddr.setText(getIntent().getStringExtra("OutAddr"));

        edit_yj = (EditText) findViewById(R.id.edit_yj);

        agreed_btn = (Button) findViewById(R.id.agreed_btn);
        against_btn = (Button) findViewById(R.id.against_btn);
        agreed_btn.setOnClickListener(this);
        against_btn.setOnClickListener(this);


        ImageView image1 = (ImageView) findViewById(R.id.image1);
        ImageView image2 = (ImageView) findViewById(R.id.image2);
        ImageView image3 = (ImageView) findViewById(R.id.image3);

        // The array length chooses the layout: 2 hides the third view, 3 fills all three, and any
        // other length uses only the first view.
        String[] tempList = ArrayUtils.convertStrToArray2(getIntent().getStringExtra("FilesNo"));

        if (tempList.length == 2) {
            image3.setVisibility(View.GONE);
            // Each URL is the saved "imageServerUrl" value with the file name appended.
            imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + tempList[0], image1, defaultDisplayImageOptions);
            imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + tempList[1], image2, defaultDisplayImageOptions);

        } else if (tempList.length == 3) {
            imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + tempList[0], image1, defaultDisplayImageOptions);
            imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + tempList[1], image2, defaultDisplayImageOptions);
            imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + tempList[2], image3, defaultDisplayImageOptions);


        } else {
            // For any other length, the raw FilesNo string is used as a single file name. FilesNo
            // must not be null here, and an empty value hides all three views.
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            if (!getIntent().getStringExtra("FilesNo").equals("")) {

                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + getIntent().getStringExtra("FilesNo"), image1, defaultDisplayImageOptions);
            } else {
                image1.setVisibility(View.GONE);
            }

        }

        // Every tap passes the whole FilesNo string plus the slot name, and the viewer resolves
        // which image to open.
        image1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image1"));
            }
        });

        image2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image2"));
            }
        });


        image3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image3"));
            }
        });


    }


    public void AtteOutAudit() {
        RequestParams params = new RequestParams();
        params.put("method", "AtteOutAudit");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        // The record id comes from the AtteOutId extra. AuditMsg is never empty, because onClick
        // fills in default text first.
        params.put("id", getIntent().getStringExtra("AtteOutId"));
        params.put("AuditState", AuditState + "");
        params.put("AuditMsg", edit_yj.getText().toString() + "");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Status "0" is handled as a rejected session: the message is shown, login is
                    // opened and the application's exit() is called.
                    if ("0".equals(result.getString("Status"))) {
                        showToast(result.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        showToast("审批成功");
                        // Result code 1 tells the caller the decision was recorded.
                        setResult(1, new Intent(getApplicationContext(), AuditListActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    // On an unreadable reply, both buttons are enabled again so the decision can
                    // be resent.
                    showToast("审批失败");
                    agreed_btn.setEnabled(true);
                    against_btn.setEnabled(true);
                }
            }


            @Override
            public void onFinish(String s) {


            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure likewise re-enables both buttons for a retry.
                showToast("审批失败");
                agreed_btn.setEnabled(true);
                against_btn.setEnabled(true);
            }

        });

    }

    public void doBack(View view) {
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreed_btn:
                AuditState = 1;
                // Both buttons are disabled before sending so only one decision is posted.
                // They are enabled again only if the request fails or the reply is unreadable.
                agreed_btn.setEnabled(false);
                against_btn.setEnabled(false);
                // An empty comment is replaced with default "agree" text, which also appears in
                // the field, before sending.
                if(edit_yj.getText().toString().equals("")){
                    edit_yj.setText("同意");
                }
                AtteOutAudit();
                break;
            case R.id.against_btn:
                // -1 marks a rejection, and an empty comment gets the default "disagree" text.
                AuditState = -1;
                agreed_btn.setEnabled(false);
                against_btn.setEnabled(false);
                if(edit_yj.getText().toString().equals("")){
                    edit_yj.setText("不同意");
                }
                AtteOutAudit();
                break;
        }
    }


}

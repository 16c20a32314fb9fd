/*
 * Shows one out-of-office attendance request to an approver and sends the approve or reject
 * decision to the server. initData fills the text views from Intent extras, loads up to three
 * attachment images, and opens a pager when one is tapped. A button click sets AuditState,
 * disables that button and fills a default opinion if the box is blank. It then calls
 * AtteOutAudit, which sends the request id, state and opinion with the stored user id and key. A
 * reply whose Status is not "0" returns result code 1 and closes the screen.
 */
package com.pelsano.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditActivity extends TopActivity implements OnClickListener {
    TextView Days, time, Remark, OutAddr;
    /**
     * Decision code sent as AuditState: onClick sets 1 for the agree button and -1 for the against
     * button before each request, so the initial 1 is overwritten on every send.
     */
    int AuditState = 1;

    EditText edit_yj;
    Button agreed_btn, against_btn;

    SharedPreferences sharedPreferences;
    /**
     * The same placeholder drawable is shown while an image loads, when its URI is empty and when
     * loading fails. Loaded images are cached both in memory and on disc.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.go_out_photo).showImageForEmptyUri(R.drawable.go_out_photo).showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audit);
        initData();
    }

    public void initData() {
        // The private "userinfo" file supplies UserId and Key to AtteOutAudit.
        // SharedPreferecesUtil reads imageServerUrl and networkAddr by the same file name.
        sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("审批");
        Days = (TextView) this.findViewById(R.id.Days);
        time = (TextView) this.findViewById(R.id.time);
        Remark = (TextView) this.findViewById(R.id.Remark);
        OutAddr = (TextView) this.findViewById(R.id.OutAddr);
        Days.setText(getIntent().getStringExtra("Days"));
        time.setText(getIntent().getStringExtra("time"));
        Remark.setText(getIntent().getStringExtra("Remark"));
        OutAddr.setText(getIntent().getStringExtra("OutAddr"));
        edit_yj = (EditText) this.findViewById(R.id.edit_yj);
        agreed_btn = (Button) this.findViewById(R.id.agreed_btn);
        against_btn = (Button) this.findViewById(R.id.against_btn);
        agreed_btn.setOnClickListener(this);
        against_btn.setOnClickListener(this);
        ImageView image1 = (ImageView) findViewById(R.id.image1);
        ImageView image2 = (ImageView) findViewById(R.id.image2);
        ImageView image3 = (ImageView) findViewById(R.id.image3);
        // The FilesNo extra is split into file names, and the branch is chosen by how many come
        // back. Each name is appended to imageServerUrl with no separator added. For example, two
        // names fill image1 and image2 and hide image3, while three names fill all three views.
        String[] str = ArrayUtils.convertStrToArray2(getIntent().getStringExtra("FilesNo"));
        if (str.length == 2) {
            image3.setVisibility(View.GONE);
            imageLoader.displayImage(
                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[0],
                    image1, defaultDisplayImageOptions);
            imageLoader.displayImage(
                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[1],
                    image2, defaultDisplayImageOptions);
        } else if (str.length == 3) {
            imageLoader.displayImage(
                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[0],
                    image1, defaultDisplayImageOptions);
            imageLoader.displayImage(
                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[1],
                    image2, defaultDisplayImageOptions);
            imageLoader.displayImage(
                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[2],
                    image3, defaultDisplayImageOptions);
        } else {
            // Any other count, including one, hides image2 and image3. The whole FilesNo string is
            // then used as a single file name for image1, and an empty string hides image1 as
            // well.
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            if (!getIntent().getStringExtra("FilesNo").equals("")) {
                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                        "imageServerUrl") + getIntent().getStringExtra("FilesNo"), image1, defaultDisplayImageOptions);
            } else {
                image1.setVisibility(View.GONE);
            }
        }

        // Each tap passes the raw FilesNo string plus the tapped slot name, so ViewPagerActivity
        // gets the full list and knows which image was chosen.
        image1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                        .putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image1"));
            }
        });
        image2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                        .putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image2"));
            }
        });
        image3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                        .putExtra("urls", getIntent().getStringExtra("FilesNo")).putExtra("img", "image3"));
            }
        });
    }

    /**
     * Sends the decision as a GET to the networkAddr stored in preferences, with method naming the
     * server operation. Missing UserId or Key are sent as empty strings.
     */
    public void AtteOutAudit() {
        RequestParams params = new RequestParams();
        params.put("method", "AtteOutAudit");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", getIntent().getStringExtra("AtteOutId"));
        params.put("AuditState", AuditState + "");
        params.put("AuditMsg", edit_yj.getText().toString() + "");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String requestUrl) {
                        // Logs the full request URL, including the user id, key and opinion.
                        MyLogger.showloge("===" + requestUrl);

                    }

                    @Override
                    public void onFinish(String requestUrl) {

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // If Status or Message is absent, getString throws JSONException. That
                        // path re-enables both buttons so the approver can send again.
                        try {
                            // Status "0" means the session is no longer valid: go back to login
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                showToast("审批成功");
                                // Result code 1 reaches the launching activity's onActivityResult.
                                // The Intent only names AuditListActivity and carries no extras.
                                setResult(1, new Intent(getApplicationContext(), AuditListActivity.class));
                                finish();
                            }
                        } catch (JSONException e) {
                            showToast("审批失败");
                            agreed_btn.setEnabled(true);
                            against_btn.setEnabled(true);
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
    }

    /**
     * Closes without sending anything. No result is set, so a caller that started this screen for
     * a result receives RESULT_CANCELED.
     */
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the pressed button is disabled, which blocks a repeated tap on it while the request
        // is pending.
        switch (v.getId()) {
        case R.id.agreed_btn:
            AuditState = 1;
            agreed_btn.setEnabled(false);
            // A blank opinion is replaced with the default text for the chosen decision, both in
            // the box and in the request. As a result, AuditMsg is never empty when sent from
            // here.
            if (edit_yj.getText().toString().equals("")) {
                edit_yj.setText("同意");
            }
            AtteOutAudit();
            break;
        case R.id.against_btn:
            AuditState = -1;
            against_btn.setEnabled(false);
            if (edit_yj.getText().toString().equals("")) {
                edit_yj.setText("不同意");
            }
            AtteOutAudit();
            break;

        default:
            break;
        }
    }
}

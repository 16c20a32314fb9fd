package com.pelsano.email;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullDownElasticImp;
import com.pelsano.view.PullDownScrollView;

import java.util.Date;

import org.json.JSONObject;

/**
 * 内部邮箱
 *
 */
public class EmailBoxActivity extends TopActivity implements PullDownScrollView.RefreshListener, View.OnClickListener {

    private PullDownScrollView mPullDownScrollView;
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout layout4;
    LinearLayout layout5;
    TextView NewMailNum;
    TextView NoAuditNum;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emailbox);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        TextView head_title = (TextView) this.findViewById(R.id.head_title);
        head_title.setText("内部邮箱");

        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
        mPullDownScrollView.setRefreshListener(this);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
        NewMailNum = (TextView) this.findViewById(R.id.NewMailNum);
        NoAuditNum = (TextView) this.findViewById(R.id.NoAuditNum);
        layout1 = (LinearLayout) this.findViewById(R.id.layout1);
        layout2 = (LinearLayout) this.findViewById(R.id.layout2);
        layout3 = (LinearLayout) this.findViewById(R.id.layout3);
        layout4 = (LinearLayout) this.findViewById(R.id.layout4);
        layout5 = (LinearLayout) this.findViewById(R.id.layout5);

        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        NewNum();
        super.onResume();

    }

    // 获取新邮件数量
    public void NewNum() {
        RequestParams params = new RequestParams();
        params.put("method", "NewNum");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                removeProgressDialog();
                                startActivity(new Intent(EmailBoxActivity.this, LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                if (!response.getString("NewMailNum").equals("0")) {
                                    NewMailNum.setVisibility(View.VISIBLE);
                                    if (Integer.parseInt(response.getString("NewMailNum")) >= 10) {
                                        NewMailNum.setText("N");
                                    } else {
                                        NewMailNum.setText(response.getString("NewMailNum"));
                                    }
                                } else {
                                    NewMailNum.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFinish(String url) {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }

                });
    }

    public void doBack(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mPullDownScrollView.finishRefresh("最近更新:" + new Date().toLocaleString());
                NewNum();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1:
                Intent intent = new Intent(EmailBoxActivity.this, WriteEmailActivity.class);
                startActivity(intent);
                break;
            case R.id.layout2:
                Intent intent1 = new Intent(EmailBoxActivity.this, EmailActivity.class).putExtra("type", "1");
                startActivity(intent1);
                break;
            case R.id.layout3:
                Intent intent2 = new Intent(EmailBoxActivity.this, EmailActivity.class).putExtra("type", "2");
                startActivity(intent2);

                break;
            default:
                break;
        }
    }
}

/*
 * Shows the mailbox menu and a badge with the number of new mails. The count is fetched from the
 * server each time the screen resumes and after a pull-down refresh. The pull-down handler waits
 * two seconds in the background, stamps the refresh time and requests the count again. Taps on the
 * first three entries open the compose screen or the mail list, passing type "1" for received and
 * "2" for sent.
 */
package com.pelsano.activity.email;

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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullDownElasticImp;
import com.pelsano.activity.view.PullDownScrollView;

import java.util.Date;

import org.json.JSONObject;

/**
 * 内部邮箱 邮箱分类界面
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

	/**
	 * Sets the title, wires the pull-down view and registers this activity as the click listener
	 * on all five entries.
	 */
	public void initData() {
		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText("内部邮箱");
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);

		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		NewMailNum = (TextView) findViewById(R.id.NewMailNum);
		NoAuditNum = (TextView) findViewById(R.id.NoAuditNum);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);
		layout5 = (LinearLayout) findViewById(R.id.layout5);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
	}

	/**
	 * The count is requested on every resume, so returning from the list screens fetches a fresh
	 * value.
	 */
	@Override
	protected void onResume() {
		NewNum();
		super.onResume();
	}

	/**
	 * Asks the NewNum method for the user's counts; a failed request leaves the badge unchanged.
	 */
	public void NewNum() {
		RequestParams params = new RequestParams();
		params.put("method", "NewNum");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
			}

			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// Status "0" means the login has ended: the message is shown, the login screen
					// opened and all registered activities closed.
					if ("0".equals(jsonObject.getString("Status"))) {
						showToast(jsonObject.getString("Message"));
						removeProgressDialog();
						startActivity(new Intent(EmailBoxActivity.this, LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// A count of "0" hides the badge, and counts of 10 or more show "N"; so 12
						// shows "N" and 3 shows "3".
						if (!jsonObject.getString("NewMailNum").equals("0")) {
							NewMailNum.setVisibility(View.VISIBLE);
							if (Integer.parseInt(jsonObject.getString("NewMailNum")) >= 10) {
								NewMailNum.setText("N");
							} else {
								NewMailNum.setText(jsonObject.getString("NewMailNum"));
							}
						} else {
							NewMailNum.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish(String content) {
			}
		});
	}

	public void doBack(View view) {
		finish();
	}

	/**
	 * Called by the pull-down view; the pause runs off the main thread, and the time stamp and
	 * request follow on it.
	 */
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

	/**
	 * layout1 opens compose; layout2 and layout3 open the same list screen with type "1" or "2".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			startActivity(new Intent(this, WriteEmailActivity.class));
			break;
		case R.id.layout2:
			startActivity(new Intent(this, EmailActivity.class).putExtra("type", "1"));
			break;
		case R.id.layout3:
			startActivity(new Intent(this, EmailActivity.class).putExtra("type", "2"));
			break;
		}
	}
}

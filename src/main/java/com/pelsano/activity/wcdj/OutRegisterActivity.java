/*
 * Shows the outing-registration hub: four tappable rows that open other screens, and two badges
 * with counts fetched from the server. On every resume and after every pull-down refresh, NewNum
 * sends a GET with the stored UserId and Key to the address saved as "networkAddr" in the
 * "userinfo" preferences. A Status of "0" sends the user to the login screen and exits the app's
 * activities; any other status updates the badges. initData must run before NewNum, because the
 * callback reads sharedPreferences and writes to views that initData assigns.
 */
package com.pelsano.activity.wcdj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.http.HttpUtil;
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
 * 外出登记
 */
public class OutRegisterActivity extends TopActivity implements
		 PullDownScrollView.RefreshListener, View.OnClickListener {

	private PullDownScrollView mPullDownScrollView;
	/**
	 * Count badges; each is hidden when the server returns "0" and shown otherwise.
	 */
	TextView NoSignNum,NoAuditNum;
LinearLayout layout1,layout2,layout3,layout4;
SharedPreferences sharedPreferences;
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register);
		// Registering with SysApplication lets its exit() close this screen along with the others.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		TextView tvTitle = (TextView) findViewById(R.id.head_title);
		tvTitle.setText("外出登记");
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		NoSignNum = (TextView)findViewById(R.id.NoSignNum);
		NoAuditNum = (TextView)findViewById(R.id.NoAuditNum);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);
		layout4 = (LinearLayout) findViewById(R.id.layout4);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		
		// Because this runs on every resume, the badges are refreshed after returning from any
		// screen opened below.
		NewNum();
		super.onResume();
	}
//外出登记轮训URl
	public void NewNum() {
		com.android.asynchttp.RequestParams params = new com.android.asynchttp.RequestParams();
		params.put("method", "NewNum");
		params.put("UserId",
				sharedPreferences.getString("UserId", ""));
		params.put("Key",
				sharedPreferences.getString("Key", ""));
		HttpUtil.get(
				com.android.util.SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("==="+url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// With Status "0", the server's Message is shown, LoginActivity is
							// started and the app's activities are closed through SysApplication.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								removeProgressDialog();
								startActivity(new Intent(OutRegisterActivity.this,
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								if (!response.getString("NoSignNum").equals("0")) {
									NoSignNum.setVisibility(View.VISIBLE);
									// Counts of 10 or more become "N", so "12" shows "N" and "7"
									// shows "7". A non-numeric count throws here, the empty catch
									// swallows it, and the remaining updates are skipped.
									if (Integer.parseInt(response.getString("NoSignNum"))>=10) {
										NoSignNum.setText("N");
									}else{
										NoSignNum.setText(response.getString("NoSignNum"));
									}
								}else {
									NoSignNum.setVisibility(View.GONE);
								}
								if (!response.getString("NoAuditNum").equals("0")) {
									NoAuditNum.setVisibility(View.VISIBLE);
									if (Integer.parseInt(response.getString("NoAuditNum"))>=10) {
										NoAuditNum.setText("N");
									}else {
										NoAuditNum.setText(response.getString("NoAuditNum"));
									}
								}else {
									NoAuditNum.setVisibility(View.GONE);
								}
								
							} 
						} catch (Exception e) {
						}
					}

					// Network failures are ignored, so both badges keep their previous state.
					@Override
					public void onFailure(Throwable error) {
					}

					@Override
					public void onFinish(String url) {
					}
				});
	}

	@Override
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Waits two seconds off the UI thread, then on the UI thread stamps the refresh time and
		// reloads the counts.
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

			/**
			 * 刷新结束
			 */
			@Override
			protected void onPostExecute(Void result) {
				mPullDownScrollView.finishRefresh(
						"最近更新:" + new Date().toLocaleString());
				NewNum();
			}
		}.execute();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			// Only this row passes an extra, a "flag" of "0", to the screen it opens.
			startActivity(new Intent(this, AtteOutActivity.class).putExtra("flag", "0"));
			break;
		case R.id.layout2:
			startActivity(new Intent(this, OutRegisterListActivity.class));
			break;
		case R.id.layout3:
			startActivity(new Intent(this, AuditListActivity.class));
			break;
		case R.id.layout4:
			startActivity(new Intent(this, OutRegisterDynamicListActivity.class));
			break;
	
		}
	}
}

/*
 * Hub screen for official car use: four tiles open the apply, list, approval and out-list screens,
 * and the NoAuditNum badge shows the server's CarWaitNum from the "NewNum" request. NewNum runs on
 * every onResume and again after a pull-down refresh has waited two seconds. A Status of "0" sends
 * the user to LoginActivity and exits the app.
 */
package com.pelsano.activity.gwyc;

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

public class CarManageActivity extends TopActivity implements
		PullDownScrollView.RefreshListener, View.OnClickListener {
	private PullDownScrollView mPullDownScrollView;
	LinearLayout layout1, layout2, layout3, layout4;
	TextView NoSignNum, NoAuditNum;
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_manage);
		SysApplication.getInstance().addActivity(this);

		initData();
	}

	public void initData() {
		TextView txtTitle = (TextView) findViewById(R.id.head_title);
		txtTitle.setText("公务用车");
		sharedPreferences = this.getSharedPreferences("userinfo",
				MODE_PRIVATE);
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));

		NoSignNum = (TextView) findViewById(R.id.NoSignNum);
		NoAuditNum = (TextView) findViewById(R.id.NoAuditNum);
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
		// Runs before super.onResume, so the badge is queried again each time the screen returns
		// to the foreground.
		NewNum();
		super.onResume();
	}

	public void NewNum() {
		RequestParams params = new RequestParams();
		params.put("method", "NewNum");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
			
					}

					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								// Dismisses any progress dialog before leaving for the login
								// screen.
								removeProgressDialog();
								startActivity(new Intent(
										CarManageActivity.this,
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// A count of "0" hides the badge; 1 to 9 is shown as the number;
								// 10 or more is shown as "N" (for example "3" shows 3 and "12"
								// shows N). A non-numeric count throws NumberFormatException,
								// which the empty catch swallows, leaving the badge visible with
								// its previous text.
								if (response.getString("CarWaitNum").equals("0")) {
									NoAuditNum.setVisibility(View.GONE);
								} else {
									if ("0".equals(response
											.getString("CarWaitNum"))) {
										NoAuditNum.setVisibility(View.GONE);
									} else {
										NoAuditNum.setVisibility(View.VISIBLE);

										if (Integer
												.parseInt(response
														.getString("CarWaitNum")) >= 10) {
											NoAuditNum.setText("N");
										} else
											NoAuditNum
													.setText(response
															.getString("CarWaitNum"));
									}
								}
							}

						} catch (Exception e) {

						}
					}

					// onFinish and onFailure do nothing, so a failed request leaves the badge as
					// it was.
					public void onFinish(String content) {
		
					}

					@Override
					public void onFailure(Throwable e) {

					}

				});

	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					// Waits two seconds off the UI thread; onPostExecute then stamps the refresh
					// header with the local time and queries the badge count again.
					Thread.sleep(2 * 1 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {

				mPullDownScrollView.finishRefresh("最近更新:"
						+ new Date().toLocaleString());
				NewNum();
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			// layout1 opens ApplyForCarActivity with the int extra "number" set to 0; layout3
			// opens the approval list, CarListSpActivity.
			startActivity(new Intent(this, ApplyForCarActivity.class).putExtra(
					"number", 0));

			break;
		case R.id.layout2:

			startActivity(new Intent(this, CarListActivity.class));

			break;
		case R.id.layout3:

			startActivity(new Intent(this, CarListSpActivity.class));

			break;
		case R.id.layout4:

			startActivity(new Intent(this, CarOutListActivity.class));

			break;
		}
	}
}

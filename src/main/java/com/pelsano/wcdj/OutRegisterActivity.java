/*
 * Shows a menu of four entries that each open another screen, with two badge counts fetched from a
 * server. On every resume and after every pull-down refresh, NewNum sends the stored UserId and
 * Key to the address saved under "networkAddr" and updates the badges from the JSON reply. A
 * Status of "0" sends the user to the login screen and exits the app. initData must run before
 * NewNum, because the callback uses the preferences and badge views that initData assigns.
 */
package com.pelsano.wcdj;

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

public class OutRegisterActivity extends TopActivity implements PullDownScrollView.RefreshListener, View.OnClickListener{

	LinearLayout layout1,layout2,layout3,layout4;
	SharedPreferences sharedPreferences;
	TextView NoSignNum,NoAuditNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	/**
	 * Registers this activity as the pull-down view's refresh listener and as the click handler
	 * for all four layouts, so onRefresh and onClick below receive those events.
	 */
	public void initData() {
		((TextView)findViewById(R.id.head_title)).setText("外出登记");
		sharedPreferences = getSharedPreferences("userinfo", 0);
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		NoSignNum=(TextView) findViewById(R.id.NoSignNum);
		NoAuditNum= (TextView) findViewById(R.id.NoAuditNum);

		layout1= (LinearLayout) findViewById(R.id.layout1);
		layout2= (LinearLayout) findViewById(R.id.layout2);
		layout3= (LinearLayout) findViewById(R.id.layout3);
		layout4= (LinearLayout) findViewById(R.id.layout4);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// This runs on every resume, including the first one right after onCreate, so the counts
		// are fetched again each time the screen comes back to the front.
		NewNum();
		super.onResume();
	}
	 public void NewNum()
	    {
	    	RequestParams params = new RequestParams();
		    params.put("method", "NewNum");
		    // Missing preference entries fall back to empty strings, and the request is still sent
		    // with them.
		    params.put("UserId", sharedPreferences.getString("UserId", ""));
		    params.put("Key", sharedPreferences.getString("Key", ""));
		    HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler()
		    {
		    	@Override
		    	public void onStart(String url) {
		    		MyLogger.showloge("==="+url);
		    	}
		    	
		    	@Override
		    	public void onSuccess(JSONObject response) {
		    		try {
		    			// Status "0" shows the server's message, opens LoginActivity and then
		    			// calls exit on the application object.
		    			if("0".equals(response.getString("Status"))){
		    				showToast(response.getString("Message"));
		    				removeProgressDialog();
		    				startActivity(new Intent(OutRegisterActivity.this,LoginActivity.class));
		    				SysApplication.getInstance().exit();
		    			}else {
							// Badge rule: "0" hides the badge, 10 or more shows "N", and anything
							// else shows the number itself. For example, "12" becomes "N" and "3"
							// stays "3". A missing key or a non-numeric value throws, and the
							// empty catch then ends the update, so later badges keep their old
							// state.
							if (!response.getString("NoSignNum").equals("0")) {
								NoSignNum.setVisibility(View.VISIBLE);
								if (Integer.parseInt(response.getString("NoSignNum")) >= 10) {
									NoSignNum.setText("N");
								} else {
									NoSignNum.setText(response.getString("NoSignNum"));
								}
							} else {
								NoSignNum.setVisibility(View.GONE);
							}
							if (!response.getString("NoAuditNum").equals("0")) {
								NoAuditNum.setVisibility(View.VISIBLE);
								if (Integer.parseInt(response.getString("NoAuditNum")) >= 10) {
									NoAuditNum.setText("N");
								} else {
									NoAuditNum.setText(response.getString("NoAuditNum"));
								}
							} else {
								NoAuditNum.setVisibility(View.GONE);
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
	public void doBack(View v){
		this.finish();
	}
	private PullDownScrollView mPullDownScrollView;
	@Override
	public void onRefresh() {
		// Sleeps two seconds on a background thread. Then, back on the UI thread, it closes the
		// refresh header with a local timestamp and fetches the counts again.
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
				mPullDownScrollView
						.finishRefresh("最近更新:" + new Date().toLocaleString());
				NewNum();
			}
		}.execute();

	}
	@Override
	public void onClick(View v) {
		// Each layout id maps to one target screen. Only layout1 passes an extra, setting "flag"
		// to "0" for AtteOutActivity.
		switch (v.getId()) {
		case R.id.layout1:
			startActivity(new Intent(OutRegisterActivity.this,AtteOutActivity.class).putExtra("flag", "0"));
			break;
		case R.id.layout2:
			startActivity(new Intent(OutRegisterActivity.this,OutRegisterListActivity.class));
			break;
		case R.id.layout3:
			startActivity(new Intent(OutRegisterActivity.this,AuditListActivity.class));
			break;
		case R.id.layout4:
			startActivity(new Intent(OutRegisterActivity.this,OutRegisterDynamicListActivity.class));
			break;
		}
	}

}

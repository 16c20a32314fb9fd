package com.pelsano.gwyc;

import android.content.Context;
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
 * 车辆管理（公务用车）
 *
 */
public class CarManageActivity extends TopActivity implements PullDownScrollView.RefreshListener,View.OnClickListener
{
	LinearLayout layout1,layout2,layout3,layout4;
	SharedPreferences sharedPreferences;
	TextView NoSignNum,NoAuditNum;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_manage);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData()
	{
		((TextView) findViewById(R.id.head_title)).setText("公务用车");
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		NoSignNum=(TextView) findViewById(R.id.NoSignNum);
		NoAuditNum=(TextView) findViewById(R.id.NoAuditNum);
		
		layout1=(LinearLayout) findViewById(R.id.layout1);
		layout2=(LinearLayout) findViewById(R.id.layout2);
		layout3=(LinearLayout) findViewById(R.id.layout3);
		layout4=(LinearLayout) findViewById(R.id.layout4);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
	}
	@Override
	protected void onResume()
	{
		// The badge counts are fetched on every resume, so they change after returning from the
		// approval screens.
		NewNum();
		super.onResume();
	}
	//首页各项目未读条数统计
	public void NewNum()
	{
		RequestParams params = new RequestParams();
		params.put("method", "NewNum");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler( )
		{
			
			@Override
			public void onFinish(String url)
			{
				
			}

			@Override
			public void onStart(String url)
			{
				MyLogger.showloge("===" + url);
			}
			public void onFailure(Throwable error) {
			};
			public void onSuccess(JSONObject  response)
			{
				try
				{
					// Status "0" means the session was rejected. The progress dialog is closed,
					// login opens and every registered activity exits.
					if ("0".equals(response.getString("Status"))) 
					{
						showToast(response.getString("Message"));
						removeProgressDialog();
						startActivity(new Intent(CarManageActivity.this, LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// A count of "0" hides the badge. Values of 10 or more show "N", so 3
						// shows "3" and 12 shows "N". A missing or non-numeric CarWaitNum throws;
						// the exception is caught and the badge keeps its previous state.
						if(response.getString("CarWaitNum").equals("0"))
						{
							NoAuditNum.setVisibility(View.GONE);
						}else
						{
							NoAuditNum.setVisibility(View.VISIBLE);
							if(Integer.parseInt( response.getString("CarWaitNum"))>=10)
							{
								NoAuditNum.setText("N");
							}else
							{
								NoAuditNum.setText(response.getString("CarWaitNum"));
							}
						}
					}
				} catch (Exception e)
				{
				}
			};
			
		});
	}
	/**头部返回键监听事件
	 * @param v
	 */
	public void doBack(View v) 
	{
		finish(); // 结束当前activity
	}
	
	private PullDownScrollView mPullDownScrollView;
	@Override
	public void onRefresh() 
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// This is a fixed two-second pause before the refresh completes. After that,
					// the refresh header shows the current time and the counts are fetched again.
					Thread.sleep(2 * 1000);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				// The finishRefresh call comes before NewNum(), so the pull header closes without
				// waiting for the network reply.
				mPullDownScrollView.finishRefresh("最近更新:"+ new Date().toLocaleString());
				NewNum();
			}
		}.execute();
	}
	@Override
	public void onClick(View v)
	{
		// Each tile opens one screen: apply, own list, approval list and the CarOutListActivity
		// list.
		switch (v.getId()) 
		{
		case R.id.layout1:
			startActivity(new Intent(CarManageActivity.this, ApplyForCarActivity.class).putExtra("number", 0));
			break;
		case R.id.layout2:
			startActivity(new Intent(CarManageActivity.this, CarListActivity.class));
			break;
		case R.id.layout3:
			startActivity(new Intent(CarManageActivity.this, CarListSpActivity.class));
			break;
		case R.id.layout4:
			startActivity(new Intent(CarManageActivity.this, CarOutListActivity.class));
			break;
		default:
			break;
		}
	}
	
}

package com.pelsano.activity.gzrz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作日志
 *
 */
public class WorkLogActivity extends TopActivity implements View.OnClickListener{
	SharedPreferences sharedPreferences;
	ImageView my_submit,my_receive;
	private GridView  gridView;
	private List<Map<String,String>> list=null;
	SimpleAdapter  adapter;
	TextView NewNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_log);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	public void initData(){
		sharedPreferences = getSharedPreferences("userinfo",Activity.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("工作日志");
		
		// Created before the adapter, which keeps this list; RepoClassList appends to it later.
		list=new ArrayList<Map<String,String>>();
		gridView=(GridView) findViewById(R.id.gridView);
		my_submit=(ImageView) findViewById(R.id.my_submit);
		my_receive=(ImageView) findViewById(R.id.my_receive);
		NewNum=(TextView) findViewById(R.id.NewNum);
		my_submit.setOnClickListener(this);
		my_receive.setOnClickListener(this);
		
		adapter = new SimpleAdapter(this,list,R.layout.work_log_item,new String[]{"RepoClassName"},new int[]{R.id.RepoClassName}){
		    @Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView image = (ImageView) v.findViewById(R.id.image);  
				// RepoClassNo 0–4 selects the day, week, month, season or year icon; any other
				// value sets no image.
				if(Integer.parseInt(list.get(position).get("RepoClassNo").toString())==0){
					image.setImageResource(R.drawable.work_report_day);
				}else if(Integer.parseInt(list.get(position).get("RepoClassNo").toString())==1){
					image.setImageResource(R.drawable.work_report_weeks);
				}else if(Integer.parseInt(list.get(position).get("RepoClassNo").toString())==2){
					image.setImageResource(R.drawable.work_report_month);
				}else if(Integer.parseInt(list.get(position).get("RepoClassNo").toString())==3){
					image.setImageResource(R.drawable.work_report_season);
				}else if(Integer.parseInt(list.get(position).get("RepoClassNo").toString())==4){
					image.setImageResource(R.drawable.work_report_years);
				}
				return v;
			}
		};
		
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				     	// Opens a new report (empty RepoId) prefilled from the tapped category.
				     	// Every key read here must be present in the row map, or toString()
				     	// throws.
				     	startActivity(new Intent(getApplicationContext(),WorkNewReportActivity.class)
								.putExtra("RepoId","")
								.putExtra("RepoClassNo", Integer.parseInt(list.get(position).get("RepoClassNo").toString()))
								.putExtra("Remarks", list.get(position).get("Remarks").toString())
								.putExtra("AuditUserName", list.get(position).get("AuditUserName").toString())
								.putExtra("InformUserName", list.get(position).get("InformUserName").toString())
								.putExtra("InformUserId", list.get(position).get("InformUserId").toString())
								.putExtra("AuditUserId", list.get(position).get("AuditUserId").toString()));
					}
				});
			RepoClassList();
	}
	
	
	/**
	 * Refreshed on every resume so the unread badge updates after returning from the submitted or
	 * received screens.
	 */
	@Override
	protected void onResume() {
		NewNum();
		super.onResume();
	}

	/**
	 * 未读日志数量
	 */
	public void NewNum(){
		RequestParams params = new RequestParams();
		// This method takes "UserId" while RepoClassList sends "userid"; each request keeps the
		// key name it uses now.
		params.put("method", "repoauditnum");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){   
		@Override
		public void onStart(String url) {
			MyLogger.showloge("==="+url);
		}
		
		@Override
		public void onSuccess(JSONObject response) {			
			try {
				if("0".equals(response.getString("Status"))){
					showToast(response.getString("Message"));
				}else{
					// "0" hides the badge. 1–9 show the digit, and 10 or more collapse to "N", so
					// 7 shows "7" and 12 shows "N".
					if(!response.getString("NewNum").equals("0")){
						NewNum.setVisibility(View.VISIBLE);
						if(Integer.parseInt(response.getString("NewNum"))>=10){
							NewNum.setText("N");
						}else{
							NewNum.setText(response.getString("NewNum"));
						}
					}else{
						NewNum.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onFailure(Throwable error) {}			
		@Override
		public void onFinish(String url) {}			   
	 }); 
  }
	
	/**
	 * 工作日志分类
	 */
	public void RepoClassList(){
		RequestParams params = new RequestParams();
		params.put("method", "RepoClassList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("typeVer", "1");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){   
		@Override
		public void onStart(String url) {
			Log.e("==http==",url);
		}
		
		@Override
		public void onSuccess(JSONObject response) {			
			try {
				KitLog.e(response.toString());
				// Status "0" only shows the message. Only "1" fills the grid, and any other status
				// is ignored.
				if("0".equals(response.getString("Status"))){
					showToast(response.getString("Message"));
				}else if("1".equals(response.getString("Status"))){
					JSONArray array = response.getJSONArray("Data");
					// Rows are appended without clearing. This is called only from initData, so
					// the grid is filled once per activity.
					for (int i = 0; i < array.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(array.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onFailure(Throwable error) {}			
		@Override
		public void onFinish(String url) {}			   
	 }); 
  }
	
	@Override
	public void doBack(View v) {
		finish();
	}

	
   
	@Override
	public void onClick(View v) {
		// The two header buttons open the submitted-log and received-log lists.
		switch (v.getId()) {
		case R.id.my_submit://我提交的日志
			startActivity(new Intent(this,WorkMySubmitActivity.class));
			break;
		case R.id.my_receive://我接收的日志
			startActivity(new Intent(this,WorkMyReceiveActivity.class));
			break;
		}
	}
}

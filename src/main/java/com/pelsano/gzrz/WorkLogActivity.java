package com.pelsano.gzrz;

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

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists report types in a grid. Tapping a type opens WorkNewReportActivity, and the two header
 * icons open the submitted and received lists.
 */
public class WorkLogActivity extends TopActivity implements View.OnClickListener {
	SimpleAdapter adapter;
	private GridView gridView;
	ImageView my_submit,my_receive;
	private List<Map<String, String>> list = null;
	SharedPreferences sharedPreferences;
	TextView NewNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_log);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		sharedPreferences=getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("工作日志");
		list = new ArrayList<Map<String, String>>();
		gridView = (GridView) findViewById(R.id.gridView);
		my_submit = (ImageView) findViewById(R.id.my_submit);
		my_receive = (ImageView) findViewById(R.id.my_receive);
		NewNum=(TextView) findViewById(R.id.NewNum);
		my_submit.setOnClickListener(this);
		my_receive.setOnClickListener(this);
		adapter = new SimpleAdapter(this, list, R.layout.work_log_item,
				new String[] { "RepoClassName" }, new int[] {
						R.id.RepoClassName }) {
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				View view1 = super.getView(position, convertView, parent);
				ImageView image = (ImageView) view1.findViewById(R.id.image);
				// RepoClassNo 0 to 4 choose the icon. Other values set none, so the row keeps the
				// image from its layout or from a reused view.
				if (Integer.parseInt(list.get(position).get("RepoClassNo").toString()) == 0) {
					image.setImageResource(R.drawable.work_report_day);
				}else if (Integer.parseInt(list.get(position).get("RepoClassNo").toString()) == 1) {
					image.setImageResource(R.drawable.work_report_weeks);
				}else if (Integer.parseInt(list.get(position).get("RepoClassNo").toString()) == 2) {
					image.setImageResource(R.drawable.work_report_month);
				}else if (Integer.parseInt(list.get(position).get("RepoClassNo").toString()) == 3) {
					image.setImageResource(R.drawable.work_report_season);
				}else if (Integer.parseInt(list.get(position).get("RepoClassNo").toString()) == 4) {
					image.setImageResource(R.drawable.work_report_years);
				}
				return view1;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// RepoId is passed empty, and the other extras are copied from the tapped type.
				// Each listed key must be present in the row, or toString throws.
				startActivity(new Intent(getApplicationContext(),WorkNewReportActivity.class)
				    .putExtra("RepoId", "")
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
   * Runs on every resume, so the unread badge updates after returning from the screens this one
   * opens.
   */
  @Override
  protected void onResume() {
  	NewNum();
  	super.onResume();
  }	
	/**获取未查看的数量*/
	public void NewNum(){
		RequestParams params = new RequestParams();
		params.put("method", "repoauditnum");
		params.put("UserId", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject rootJson0) {
				try {
					if("0".equals(rootJson0.getString("Status"))){
						showToast(rootJson0.getString("Message"));
					}else{
						// "0" hides the badge, 10 or more shows "N", and 1 to 9 shows the digit. A
						// non-numeric value throws after the badge is made visible, leaving its
						// old text.
						if(!rootJson0.getString("NewNum").equals("0")){
							NewNum.setVisibility(View.VISIBLE);
							if(Integer.parseInt(rootJson0.getString("NewNum"))>=10){
								NewNum.setText("N");
							}else{
								NewNum.setText(rootJson0.getString("NewNum"));
							}
						}else{
							NewNum.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {}
			}
			@Override
			public void onFailure(Throwable arg0) {}
			@Override
			public void onFinish(String arg0) {}
		});
	}
	/**
	 * Loads the report types into list. Only Status "1" adds rows. Other values besides "0" are
	 * ignored. Rows are appended, so this should run once, from initData.
	 */
	public void RepoClassList() {
		RequestParams params = new RequestParams();
		params.put("method", "RepoClassList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("typeVer", "1");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				Log.e("==http==",url);
			}

			@Override
			public void onSuccess(JSONObject rootJson0) {
				try {
					if("0".equals(rootJson0.getString("Status"))){
						showToast(rootJson0.getString("Message"));
					}else if("1".equals(rootJson0.getString("Status"))){
						JSONArray rootJson = rootJson0.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++) {
							list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {}
			}

			@Override
			public void onFailure(Throwable arg0) {}
			@Override
			public void onFinish(String arg0) {}
		});
	}
	public void doBack(View v) {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_submit://提交人
			startActivity(new Intent(this, WorkMySubmitActivity.class));
			break;
		case R.id.my_receive://接收人
			startActivity(new Intent(this, WorkMyReceiveActivity.class));
			break;
		}
	}
}

/*
 * Shows a searchable list of government document templates loaded from a server, with count badges
 * on four navigation buttons. onCreate builds the views and requests the template list once.
 * onResume refreshes the badge counts each time the screen is shown. Each edit to the search box
 * stores the new text and requests the templates again. Both requests send the UserId and Key
 * saved under "userinfo", and go to the "networkAddr" address stored there. Tapping a row opens
 * ContentActivity, and each button opens GovernmentActivity with its own type and title.
 */
package com.pelsano.gov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManGovernmentActivity extends TopActivity  implements View.OnClickListener{
	ImageView btn1,btn2,btn3,btn4;
	TextView num1,num2;
	ListView listView;
	EditText searchText;
	TextView CountNum;
	ImageView tips_image;
	
	/**
	 * The adapter holds this same list object, so it is only cleared and refilled in place, then
	 * the adapter is notified.
	 */
	private List<Map<String,String>> list=null;
	private SimpleAdapter adapter;
	SharedPreferences sharedPreferences;
	/**
	 * Holds the current search text; it is sent with each template request and checked when the
	 * response arrives.
	 */
	String QueryStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.government_man);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		list=new ArrayList<Map<String,String>>();
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		((TextView)findViewById(R.id.head_title)).setText("政务公文");
			
		
		btn1=(ImageView)findViewById(R.id.btn1);
		btn2=(ImageView)findViewById(R.id.btn2);
		btn3=(ImageView)findViewById(R.id.btn3);
		btn4=(ImageView)findViewById(R.id.btn4);
		num1=(TextView)findViewById(R.id.num1);
		num2=(TextView)findViewById(R.id.num2);
		
		
		searchText=(EditText)findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		
		CountNum=(TextView)findViewById(R.id.CountNum);
		tips_image=(ImageView)findViewById(R.id.tips_image);
		listView=(ListView)findViewById(R.id.listview);
		// Each row shows the "GovTemplateName" value of its map in the DocumentTemplateName view.
		adapter=new SimpleAdapter(this, list, R.layout.document_man_item,new String[]{"GovTemplateName"},new int[]{R.id.DocumentTemplateName});
		listView.setAdapter(adapter);
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Each row's map needs "GovTemplateName" and "Url" keys, both copied from the
					// server's JSON objects.
					startActivity(new Intent(ManGovernmentActivity.this, ContentActivity.class)
					.putExtra("title",list.get(position).get("GovTemplateName"))
					.putExtra("url",list.get(position).get("Url"))
					.putExtra("type", 0));				
			}
		});
		// The first request is sent with an empty QueryStr.
		GovTemplateList();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so counts load on first display too.
		GovNumList();
	}
	public void GovTemplateList(){
		RequestParams params=new RequestParams();
		params.put("method", "govTempList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Keeps the query as it was at send time. For example, if the user types "a" and then
		// "ab", the reply for "a" arrives after QueryStr became "ab". That reply leaves the list
		// untouched, but onFinish still runs.
		final String query=QueryStr;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
			@Override
			public void onStart(String type) {
				MyLogger.showloge("==="+type);
				
				showProgressDialog();
			}
			@Override
			public void onSuccess(JSONObject responseStr) {
				try {
					// Status is read but not evaluated
					responseStr.getString("Status");
				
					if(!query.equals(QueryStr)){
						return;
					}
					list.clear();
					// Shows the server's count string inside the label, e.g. CountNum "5" shows
					// "共5个表单".
					CountNum.setText("共"+responseStr.getString("CountNum")+"个表单");
					// "Data" is first compared as text to "[]"; otherwise each object in the array
					// becomes one map in the list.
					if(!responseStr.getString("Data").equals("[]")){
						JSONArray rootJson =  responseStr.getJSONArray("Data");
						int len = rootJson.length();
						for (int i = 0; i<len; i++) {
							 list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// This is reached even after a JSONException, so the list may show partly filled
				// or empty. A stale reply returns before this line.
				adapter.notifyDataSetChanged();
			}

			
			@Override
			public void onFinish(String url) {
				// An empty list shows the tips image in place of the list view.
				if(list.size()==0){
					tips_image.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else{
					tips_image.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				removeProgressDialog();
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
				removeProgressDialog();
			}
		});
	}
	
	public void GovNumList(){
		RequestParams params=new RequestParams();
		params.put("method", "GovNumList");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,new JsonHttpResponseHandler(){
			@Override
			public void onStart(String type) {
				MyLogger.showloge("==="+type);
			}
			@Override
			public void onSuccess(JSONObject responseStr) {
				try {
					// Status is read but not evaluated
					responseStr.getString("Status");
					JSONArray rootJson =  responseStr.getJSONArray("Data");
					// Data must hold at least two entries. The first entry's Num drives the num2
					// badge and the second's drives num1.
					String Num1 = rootJson.getJSONObject(0).get("Num").toString();
					String Num2 =rootJson.getJSONObject(1).get("Num").toString();
					// A count of 0 hides the badge, 1 to 9 shows the digit, and 10 or more shows
					// "N". For example, 3 shows "3" and 12 shows "N".
					if(Integer.parseInt(Num1)!=0){
						num2.setVisibility(View.VISIBLE);
						if(Integer.parseInt(Num1)>=10){
							num2.setText("N");
						}else{
							num2.setText(Num1+"");
						}
					}else{
						num2.setVisibility(View.GONE);
					}
					if(Integer.parseInt(Num2)!=0){
						num1.setVisibility(View.VISIBLE);
						if(Integer.parseInt(Num2)>=10){
							num1.setText("N");
						}else{
							num1.setText(Num2+"");
						}
					}else{
						num1.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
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
	/**
	 * Takes a View so it can serve as a click handler; it closes this screen.
	 */
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Buttons btn1 to btn4 pass types 0 to 3, each with a matching title.
		switch(v.getId()){
			case R.id.btn1:
				startActivity(new Intent(ManGovernmentActivity.this,GovernmentActivity.class)
				.putExtra("type",0)
				.putExtra("title", "待办公文"));
				break;
				
			case R.id.btn2:
				startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class)
				.putExtra("type", 1)
				.putExtra("title", "已办公文"));
				break;
			case R.id.btn3:
				startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class)
				.putExtra("type", 2)
				.putExtra("title", "拟文记录"));
				break;
			case R.id.btn4:
				startActivity(new Intent(ManGovernmentActivity.this,GovernmentActivity.class)
				.putExtra("type", 3)
				.putExtra("title", "草稿箱"));
				break;
		}
	}
	
	/**
	 * Only afterTextChanged acts, so every completed edit sends a new request.
	 */
	class TextChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			// The list is emptied at once, but the adapter is only notified when a reply for the
			// current query arrives.
			list.clear();
			QueryStr=searchText.getText().toString();
			GovTemplateList();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
}

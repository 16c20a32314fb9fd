/*
 * Shows one car-use request loaded from the server and lets the user resubmit it or pass an
 * approval decision on. onCreate registers the activity and calls initData. initData binds the
 * views and builds the adapter for the approval-path list. It wires the click listeners and then
 * calls UseCarView. UseCarView requests the record by the intent's "id", fills the views and
 * caches the fields that onClick later forwards. onClick sends those cached fields to
 * ApplyForCarActivity, or sends the id with an AuditState code to CarSpNextActivity.
 */
package com.pelsano.activity.gwyc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDetailActivity extends TopActivity implements
		View.OnClickListener {
	TextView update;
	ImageView pic ;
	TextView UserName;
	TextView CurrState ;
	TextView AutoNo;
	TextView TimeStar;
	TextView TimeEnd;
	TextView AddrStar;
	TextView AddrEnd; 
	TextView UsedType;
	TextView Reason;
	Button DocumentAgreeSubmit;
	Button btn_disagree;
	Button DocumentReturn;
	RelativeLayout rLayout;
	ListView listview;
	
	String autoNo ;
	String timeStar ;
	String timeEnd ;
	String addrStar ;
	String addrEnd ;
	String reason;
	/**
	 * These String fields are filled from the server response in UseCarView and read only by
	 * onClick, so they hold null until a load succeeds.
	 */
	String AutoFeeId;
	
	private List<Map<String, String>> list=null;
	private SimpleAdapter adapter;
	/**
	 * Set to the instance that ran initData most recently.
	 */
	public static CarDetailActivity carDetailActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail);
		SysApplication.getInstance().addActivity(this);
        initData();
	}
	public void initData(){
		
		// Backs the adapter; the approval-path rows from the response are appended to it.
		list = new ArrayList<Map<String,String>>();
		((TextView)findViewById(R.id.head_title)).setText("用车详情");
		
		carDetailActivity = this;
		update = (TextView)findViewById(R.id.update);
		pic = (ImageView)findViewById(R.id.Pic);
		UserName = (TextView)findViewById(R.id.UserName);
		CurrState = (TextView)findViewById(R.id.CurrState);
		AutoNo = (TextView)findViewById(R.id.AutoNo);
		TimeStar = (TextView)findViewById(R.id.TimeStar);
		TimeEnd = (TextView)findViewById(R.id.TimeEnd); 
		AddrStar = (TextView)findViewById(R.id.AddrStar);
		AddrEnd = (TextView)findViewById(R.id.AddrEnd);
		UsedType = (TextView)findViewById(R.id.UsedType);
		Reason = (TextView)findViewById(R.id.Reason);
		DocumentAgreeSubmit = (Button)findViewById(R.id.DocumentAgreeSubmit);
		btn_disagree = (Button)findViewById(R.id.btn_disagree);
		DocumentReturn = (Button)findViewById(R.id.DocumentReturn);
		rLayout = (RelativeLayout)findViewById(R.id.rLayout);
		// rLayout is made visible only when the caller passes flag "1"; any other value leaves the
		// visibility set by the layout.
		if(getIntent().getStringExtra("flag").equals("1")){
			rLayout.setVisibility(View.VISIBLE);
		}
		
		listview = (ListView)findViewById(R.id.listview);
		adapter = new SimpleAdapter(this, list, R.layout.car_detail_item,
				new String[] { "DocumentPathOrder", "RealName",  "CommentDate", "Remark" },
		new int[] { R.id.DocumentPathOrder, R.id.RealName,R.id.CommentDate, R.id.Remark} ){
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				TextView RealName = (TextView)view.findViewById(R.id.RealName);
				
				// The name cell combines two keys, for example RealName "A" and WorkName "B" show
				// as "A(B)".
				RealName.setText(list.get(position).get("RealName").toString()+"("+list.get(position).get("WorkName").toString()+")");
				// A CurrNode value of 1 marks the row as the current step and colours it red;
				// every other value gets the normal text colour.
				int currNode = Integer.parseInt(list.get(position).get("CurrNode").toString());
				// highlight the current node of the approval path
				if (currNode==1) {
					RealName.setTextColor(getResources().getColor(R.color.red));
				}else{
					RealName.setTextColor(getResources().getColor(R.color.maop_text_color));
				}
				TextView DocumentPathOrder = (TextView)view.findViewById(R.id.DocumentPathOrder);
				// Replaces the bound DocumentPathOrder value with a 1-based row number, so the
				// first row shows "1".
				DocumentPathOrder.setText(""+(position+1));
				
				return view;
			}
			
		};
	
		listview.setAdapter(adapter);
		DocumentAgreeSubmit.setOnClickListener(this);
		btn_disagree .setOnClickListener(this);
		DocumentReturn.setOnClickListener(this);
		update.setOnClickListener(this);
		// Runs last, after the adapter and listeners exist, because the response handler writes
		// into both.
		UseCarView();
	}
	
	public void UseCarView(){
		
		// Sends method "UseCarView" with the stored user id and Key from the "userinfo"
		// preferences and the record id from the intent.
		RequestParams params = new RequestParams();
		params.put("method", "UseCarView");
		params.put("userid", SharedPreferecesUtil.getString(CarDetailActivity.this, "userinfo", "UserId"));
		params.put("Key", SharedPreferecesUtil.getString(CarDetailActivity.this, "userinfo", "Key"));
		params.put("id", getIntent().getStringExtra("id"));
		// The request goes to the "networkAddr" preference value; the progress dialog opened in
		// onStart is closed in onFinish or onFailure.
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
				showProgressDialog();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// Status "0" shows the server message, opens LoginActivity and exits the
					// application.
					if("0".equals(jsonObject.getString("Status"))){
						showToast(jsonObject.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}else {
						JSONArray data = jsonObject.getJSONArray("Data");
						
						// The photo URL is the "imageServerUrl" preference followed by the
						// record's Pic value.
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+data.getJSONObject(0).getString("Pic"), pic);
						
						autoNo = data.getJSONObject(0).getString("AutoNo") ;
						timeStar = data.getJSONObject(0).getString("TimeStar") ;
						timeEnd = data.getJSONObject(0).getString("TimeEnd") ;
						addrStar = data.getJSONObject(0).getString("AddrStar") ;
						addrEnd = data.getJSONObject(0).getString("AddrEnd") ;
						reason = data.getJSONObject(0).getString("Reason");
						
						// AutoFeeId is kept only so the resubmit screen can receive it.
						AutoFeeId=data.getJSONObject(0).getString("AutoFeeId");
						
						UserName.setText(data.getJSONObject(0).getString("UserName"));
						CurrState.setText(data.getJSONObject(0).getString("CurrState"));
						AutoNo.setText(autoNo);
						TimeStar.setText(timeStar);
						TimeEnd.setText(timeEnd);
						AddrStar.setText(addrStar);
						AddrEnd.setText(addrEnd);
						UsedType.setText(data.getJSONObject(0).getString("UsedType"));
						Reason.setText(reason);
						
						// The resubmit control appears only when NodeNo is "9"; otherwise it is
						// removed from the layout.
						if(data.getJSONObject(0).getString("NodeNo").equals("9")){
							update.setVisibility(View.VISIBLE);
						}else{
							update.setVisibility(View.GONE);
						}
						
						// State colours: "流转中" is blue, "拟稿" is green, and any other state is
						// orange.
						if(data.getJSONObject(0).getString("CurrState").equals("流转中")){
							CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
						}else if(data.getJSONObject(0).getString("CurrState").equals("拟稿")){
							CurrState.setBackgroundColor(Color.parseColor("#81bc03"));
						}else{
							CurrState.setBackgroundColor(Color.parseColor("#FFA500"));
						}
						
						JSONArray PathData = data.getJSONObject(0).getJSONArray("PathData");
						for (int i = 0; i < PathData.length(); i++) {
							// PathData rows are appended without clearing list first, so each
							// successful call adds its rows to any already present.
							list.add(JsonUtil.jsonObj2Map(PathData.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					// A missing key or a malformed response ends parsing at that point, so views
					// set earlier keep their new values, and a toast reports the failure.
					MyLogger.showloge("===" + e.toString());
					showToast("数据加载失败");
				}
			}
			@Override
			public void onFinish(String method) {
				removeProgressDialog();
			}
			@Override
			public void onFailure(Throwable throwable) {
					removeProgressDialog();
					
			}
		});
	}
	@Override
	public void doBack(View view) {
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/**
		 * 重新申请
		 */
		case R.id.update:
			// Resubmit opens ApplyForCarActivity with number 1 and the cached fields of this
			// record.
			startActivity(new Intent(this, ApplyForCarActivity.class)
			.putExtra("number", 1)
			.putExtra("autoNo", autoNo)
			.putExtra("autoNo", autoNo)
			.putExtra("timeStar", timeStar)
			.putExtra("timeEnd", timeEnd)
			.putExtra("addrStar", addrStar)
			.putExtra("addrEnd", addrEnd)
			.putExtra("reason", reason)
			.putExtra("AutoFeeId", AutoFeeId));
			break;

			/**
			 * 同意
			 */
		case R.id.DocumentAgreeSubmit:
			// Agree, disagree and return all open CarSpNextActivity with the same id and differ
			// only in AuditState: "1", "2" and "-1".
			startActivity(new Intent(this, CarSpNextActivity.class)
			.putExtra("id", getIntent().getStringExtra("id"))
			.putExtra("AuditState", "1"));
			break;
			/**
			 * 不同意
			 */
		case R.id.btn_disagree:
			startActivity(new Intent(this, CarSpNextActivity.class)
			.putExtra("id", getIntent().getStringExtra("id"))
			.putExtra("AuditState", "2"));
			break;
			/**
			 * 退回
			 */
		case R.id.DocumentReturn:
			startActivity(new Intent(this, CarSpNextActivity.class)
			.putExtra("id", getIntent().getStringExtra("id"))
			.putExtra("AuditState", "-1"));
			break;

		default:
			break;
		}
		
	}
}

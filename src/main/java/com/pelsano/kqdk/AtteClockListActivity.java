/*
 * Shows a user's attendance for one month: a bar of summary counts, a list of daily sign-in rows,
 * and a detail panel for the tapped day. Two GET requests fill these views, attecount and
 * getattelist, both sent to the address stored under networkAddr with the user id, key and the
 * month offset CurrDay. The shared list feeds the adapter, and each month change or user switch
 * clears it and issues both requests again. The more button opens TitleRightActivity, whose result
 * switches the viewed user to the one saved under AuditUserId, and flag then keeps the title on
 * that user's name.
 */
package com.pelsano.kqdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.adapter.AtteClockAdapter;
import com.pelsano.utils.MyLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtteClockListActivity extends TopActivity implements View.OnClickListener{


    TextView head_title,text1,text2,text3,text4,text5,text6,text7;
    TextView AmTime,PmTime,AM_Address,PM_Address,LateRemark,EarlyRemark,clockin,out;
    Button up_day,down_day;
    ImageView more;
    ListView listview;
    /**
     * Row maps built from the Data array, read by the adapter's getView and the item click
     * listener; getattelist appends to it and every reload path clears it first.
     */
    private List<Map<String,String>> list = null;
    private AtteClockAdapter adapter;
    /**
     * Month offset from the current month, where 0 is this month and -1 is last month; down_day
     * disables itself when it brings the offset back to 0, so it only goes negative.
     */
    int CurrDay = 0;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Empty means the caller's own records; set from AuditUserId when TitleRightActivity returns
     * result code 1.
     */
    String AtteUserId = "";
	/**
	 * Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 shown in the title.
	 */
	int mon = Calendar.getInstance().get(Calendar.MONTH)+1; 
	/**
	 * True once another user has been picked; the title then uses AuditUser instead of RealName as
	 * its prefix.
	 */
	boolean flag = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.atteclock_list);
        SysApplication.getInstance().addActivity(AtteClockListActivity.this);
        initData();
    }
    
    /**
     * Binds the views, builds the coloured adapter and the listeners, then loads the counts and
     * rows for the current month; the title starts as RealName plus the current month.
     */
    public void initData(){
    	list = new ArrayList<Map<String,String>>(); 
    	// The userinfo preferences supply UserId, Key, RealName, AuditUser and AuditUserId to the
    	// rest of this screen.
    	sharedPreferences = AtteClockListActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE); 
    	editor = sharedPreferences.edit();
    	
    	head_title = (TextView) findViewById(R.id.head_title);
    	head_title.setText(sharedPreferences.getString("RealName", "")+mon+"月考勤" );
    	listview = (ListView) findViewById(R.id.listview);
    	
    	 // 设置一个自定义数据适配器 
    	adapter = new AtteClockAdapter(this,  list, R.layout.atteclock_list_item, new String[]{"Day","WeekDay","AmSignTime","PmSignTime"}, new int[]{R.id.Day,R.id.WeekDay,R.id.AmSignTime,R.id.PmSignTime}){
    		// Colours the two sign-time cells of each row. An empty colour string falls back to
    		// maop_text_color or white; otherwise Color.parseColor reads the server value, such as
    		// "#FF0000". Each row map must carry all four colour keys.
    		@Override
    		public View getView(final int position, View convertView, ViewGroup parent) {
    			View view = super.getView(position, convertView, parent);
    			TextView AmSignTime = (TextView) view.findViewById(R.id.AmSignTime);
    			TextView PmSignTime =(TextView) view.findViewById(R.id.PmSignTime);
    			if(list.get(position).get("AMFontColor").equals("")){
    				AmSignTime.setTextColor(AtteClockListActivity.this.getResources().getColor(R.color.maop_text_color));
    			}else{
    				AmSignTime.setTextColor(Color.parseColor(list.get(position).get("AMFontColor")));
    			}
    			
    			if(list.get(position).get("AMbgColor").equals("")){
    				AmSignTime.setBackgroundColor(AtteClockListActivity.this.getResources().getColor(R.color.white));
    			}else{
    				AmSignTime.setBackgroundColor(Color.parseColor(list.get(position).get("AMbgColor")));
    			}
    			if(list.get(position).get("PMFontColor").equals("")){
    				PmSignTime.setTextColor(AtteClockListActivity.this.getResources().getColor(R.color.maop_text_color));
    			}else{
    				PmSignTime.setTextColor(Color.parseColor(list.get(position).get("PMFontColor")));
    			}
    			if(list.get(position).get("PMbgColor").equals("")){
    				PmSignTime.setBackgroundColor(AtteClockListActivity.this.getResources().getColor(R.color.white));
    			}else{
    				PmSignTime.setBackgroundColor(Color.parseColor(list.get(position).get("PMbgColor")));
    			}
    			return view;
    		}
    	};
    	listview.setAdapter(adapter);

		up_day = (Button) findViewById(R.id.up_day);
    	down_day = (Button) findViewById(R.id.down_day);
    	more = (ImageView) findViewById(R.id.more);
    	text1 = (TextView) findViewById(R.id.text1);
    	text2 = (TextView) findViewById(R.id.text2);
    	text3 = (TextView) findViewById(R.id.text3);
    	text4 = (TextView) findViewById(R.id.text4);
    	text5 = (TextView) findViewById(R.id.text5);
    	text6 = (TextView) findViewById(R.id.text6);
    	text7 = (TextView) findViewById(R.id.text7);
    	AmTime = (TextView) findViewById(R.id.AmTime);
    	PmTime= (TextView) findViewById(R.id.PmTime);
    	clockin= (TextView) findViewById(R.id.clockin);
    	LateRemark = (TextView) findViewById(R.id.LateRemark);
    	AM_Address= (TextView) findViewById(R.id.AM_Address);
    	out= (TextView) findViewById(R.id.out);
    	EarlyRemark= (TextView) findViewById(R.id.EarlyRemark);
    	PM_Address= (TextView) findViewById(R.id.PM_Address);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passes the tapped position to the adapter and redraws the list before the detail
				// panel is filled.
				adapter.setTip(position);
				adapter.notifyDataSetChanged();
				AmTime.setText(list.get(position).get("AmTime"));
				PmTime.setText(list.get(position).get("PmTime"));
				clockin.setText(list.get(position).get(""));
				LateRemark.setText(list.get(position).get("LateRemark"));
				AM_Address.setText(list.get(position).get("AM_Address"));
				EarlyRemark.setText(list.get(position).get("EarlyRemark"));
				PM_Address.setText(list.get(position).get("PM_Address"));
				
				// An isLate of "0" gives the plain signed-in and signed-out labels; any other
				// value marks both times as late and early, and both branches replace the clockin
				// text set above.
				if(list.get(position).get("isLate").equals("0")){
					clockin.setText("已签到 "+list.get(position).get("AmSignTime"));
					out.setText("已签退 "+list.get(position).get("PmSignTime"));
				}else{
					clockin.setText("已签到(迟到) "+list.get(position).get("AmSignTime"));
					out.setText("已签退(早退) "+list.get(position).get("PmSignTime"));
				}
			}
    		
    	});
    	up_day.setOnClickListener(this);
    	down_day.setOnClickListener(this);
    	more.setOnClickListener(this);
    	// Both requests go out with the same CurrDay and AtteUserId, so the counts and the rows
    	// describe the same month and user.
    	attecount();
    	getattelist();
    }

			/**
	    	 * 获取考勤列表
	    	 */
	    	public void getattelist(){
	    		RequestParams params = new RequestParams();
		        params.put("method","getattelist");
		        params.put("userid", sharedPreferences.getString("UserId", ""));
		        params.put("Key", sharedPreferences.getString("Key", ""));
		        params.put("CurrDay", CurrDay+"");
		        // AtteUserId is added only after a user has been picked, so the default request
		        // carries just the caller's own userid.
		        if(!AtteUserId.equals("")){
		        	params.put("AtteUserId", AtteUserId);
		        }
		         
		        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
		            @Override
		            public void onStart(String url) {
		            	MyLogger.showloge("==="+url);
		                 // Only this request shows the progress dialog; onFinish and onFailure
		                 // both remove it.
		                 showProgressDialog();
		            }
		            @Override
		            public void onSuccess(JSONObject response) {
		            	try {
		            	// Status "0" is handled as a rejected login: the server message is shown,
		            	// LoginActivity is opened and SysApplication's exit is called.
		            	if("0".equals(response.getString("Status"))){
		            		showToast(response.getString("Message"));
	        				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
	        				SysApplication.getInstance().exit();
	    				}else{
	    					JSONArray rootJson = response.getJSONArray("Data");
	    					// Rows are appended, not replaced, so callers must clear list first;
	    					// reloading without clearing would repeat every day.
	    					for(int i = 0;i<rootJson.length();i++){
	    						list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
	    					}
	    				}
		            	} catch (JSONException e) {
		        		}
		            		// Sits outside the try block, so the list is redrawn even when parsing
		            		// stops partway through the array.
		            		adapter.notifyDataSetChanged();
		            	}
		        @Override
		        public void onFinish(String url){
		        	removeProgressDialog();
		        }
		        @Override
		        public void onFailure(Throwable error){
		        	removeProgressDialog();
		        }
		    });
			
	    	}
	       /**
	    	 * 获取数据统计
	    	 */
	    	public void attecount(){
	    		RequestParams params = new RequestParams();
		        params.put("method","attecount");
		        params.put("userid", sharedPreferences.getString("UserId", ""));
		        params.put("Key", sharedPreferences.getString("Key", ""));
		        params.put("CurrDay", CurrDay+"");
		        // Unlike getattelist, AtteUserId is always sent here, including when it is empty.
		        params.put("AtteUserId", AtteUserId);
		         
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
	        				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
	        				SysApplication.getInstance().exit();
	    				}else{
	    					// Data is a single object of counts here, not an array, written to
	    					// text1 through text7 in the order Late, Early, Leave, Travel,
	    					// OverTime, GoOut, Absent.
	    					JSONObject jb = response.getJSONObject("Data");
	    					text1.setText(jb.getString("Late"));
	    					text2.setText(jb.getString("Early"));
	    					text3.setText(jb.getString("Leave"));
	    					text4.setText(jb.getString("Travel"));
	    					text5.setText(jb.getString("OverTime"));
	    					text6.setText(jb.getString("GoOut"));
	    					text7.setText(jb.getString("Absent"));
	    				}
		            	} catch (JSONException e) {
		        		}
		        	}
		        @Override
		        public void onFinish(String url){
		        }
		        @Override
		        public void onFailure(Throwable error){
		        }
		    });
			
	    	}     
    	
    	
    	
    	
    
       /**
        * 返回
        */
    	public void doBack(View v){
    		finish();
    	}

    	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Result code 1 switches the screen to the user stored under AuditUserId. CurrDay is
			// kept, so the same month is reloaded for that user.
			switch(resultCode){
			case 1:
				flag = true;
				AtteUserId = sharedPreferences.getString("AuditUserId", "");
				// The title is built from mon, the month currently shown.
				head_title.setText(sharedPreferences.getString("AuditUser", "")+mon+"月考勤" );
				// Cleared before the reload because getattelist appends rows.
				list.clear();
				getattelist();
				attecount();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more:
				// Request code 1; the reply comes back through onActivityResult.
				startActivityForResult(new Intent(AtteClockListActivity.this,TitleRightActivity.class),1);
				break;
			case R.id.up_day:
				CurrDay--;
				// Java's % keeps the sign, so CurrDay%12 lies between -11 and 11, and the +12
				// keeps the sum non-negative. For example, with March (MONTH 2) and CurrDay -3: (2
				// - 3 + 12) % 12 + 1 = 12, which is December.
				mon = (Calendar.getInstance().get(Calendar.MONTH)+CurrDay%12+12)%12+1;
				if(!flag){
					head_title.setText(sharedPreferences.getString("RealName", "")+mon+"月考勤" );
				}else{
					head_title.setText(sharedPreferences.getString("AuditUser", "")+mon+"月考勤" );
				}
				// Stepping back always re-enables down_day so the user can move toward the current
				// month again.
				down_day.setBackgroundResource(R.drawable.head_btn);
				down_day.setEnabled(true);
				down_day.setTextColor(getResources().getColor(R.color.white));
				list.clear();
				getattelist();
				attecount();
				break;
			case R.id.down_day:
				CurrDay++;
				 // mon follows CurrDay and wraps across year boundaries.
				 mon = (Calendar.getInstance().get(Calendar.MONTH)+CurrDay%12+12)%12+1;
				 if(!flag){
					 head_title.setText(sharedPreferences.getString("RealName", "")+mon+"月考勤" );
					}else{
					 head_title.setText(sharedPreferences.getString("AuditUser", "")+mon+"月考勤" );
					}
				// Back at the current month, down_day is greyed and disabled, which stops CurrDay
				// from rising above 0.
				if(CurrDay==0){
					down_day.setBackgroundResource(R.drawable.head_btn_gray);
					down_day.setEnabled(false);
					down_day.setTextColor(getResources().getColor(R.color.maop_right_text_color));
				}
				list.clear();
				getattelist();
				attecount();
				break;
			default:
				break;
			}
		}
    
}

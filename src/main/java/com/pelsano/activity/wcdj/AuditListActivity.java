/*
 * Shows a paged list of audit records for the signed-in user, split into two tabs whose index is
 * sent as AuditState, and loaded as JSON from the server address stored in the userinfo
 * preferences. atteoutlist appends each page's rows to list, the same List the anonymous
 * SimpleAdapter renders, so every change must be followed by notifyDataSetChanged. The tab clicks,
 * pull-to-refresh and result handler reload the same way: set page to 1, re-attach the footer,
 * clear list, notify, then call atteoutlist. The fields page, sum, AuditState and loadGeneration
 * are shared by those paths and the scroll listener. Rows open a map page, an edit screen, a
 * sign-in screen, an image pager and, for unaudited rows, the audit screen.
 */
package com.pelsano.activity.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.ui.SingInUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditListActivity extends TopActivity implements OnClickListener{

	/**
	 * Custom list that carries pull-to-refresh and the paging footer; rows are bound by the
	 * adapter built in initData.
	 */
	private PullListView pullListView;
	/**
	 * Backing store shared with the adapter; rows are string maps built from the server's Data
	 * objects, so row keys follow the JSON field names.
	 */
	private List<Map<String, String>> list = null;
	SimpleAdapter adapter;
	/**
	 * Total row count reported by the server as CountNum; paging stops once list holds this many
	 * rows.
	 */
	private int sum = 0;
	/**
	 * Page size sent to the server; the hard-coded 10 in onFinish and the scroll listener assumes
	 * this value.
	 */
	private int pageSize = 10;
	/**
	 * 1-based number of the last page requested; rolled back by onFailure when a later page fails.
	 */
	private int page = 1;
	/**
	 * Loading row shown under the list while more pages may follow.
	 */
	private View footer;
	TextView text1,text2;
	ImageView tips_image;
	SharedPreferences  sharedPreferences;

	/**
	 * Placeholder and caching settings used only for the attachment thumbnails, not for the Pic
	 * avatar.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.go_out_photo) // 设置图片下载期间显示的图片
    .showImageForEmptyUri(R.drawable.go_out_photo) // 设置图片Uri为空或是错误的时候显示的图片
    .showImageOnFail(R.drawable.go_out_photo) // 设置图片加载或解码过程中发生错误显示的图片
    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
    .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
    .build();
	

	/**
	 * Tab selector sent with each request: 0 for the text1 tab, 1 for the text2 tab.
	 */
	int AuditState = 0;
	/**
	 * Bumped on each page-1 load; a response carrying an older value is dropped so rows from an
	 * abandoned query never mix into a cleared list.
	 */
	private int loadGeneration = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register_audit_list);
		// Registers with SysApplication so its exit() call on an expired session also closes this
		// screen.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public  void initData(){
		list = new ArrayList<Map<String,String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("外出审批");
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list, R.layout.out_register_audit_list_item, 
				new String[] { "EditUserName","Days","Remark","OutAddr"}, new int[] { R.id.EditUserName,R.id.Days,R.id.Remark,R.id.OutAddr}){
			@Override
			public View getView(final int position, View convertView,ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView Days = (TextView)v.findViewById(R.id.Days);
				Days.setText("共" + list.get(position).get("Days") + "小时");
				final TextView OutAddr = (TextView)v.findViewById(R.id.OutAddr);
				// Map destination is "Longitude,latitude" from the row; each row must carry both
				// keys, since toString on a missing value throws.
				final String dest = list.get(position).get("Longitude").toString()+","+list.get(position).get("latitude").toString();
				final String destName = list.get(position).get("OutAddr").toString();
				OutAddr.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AuditListActivity.this,ContentActivity.class);
						intent.putExtra("url", "http://m.amap.com/navi/?dest="+dest+"&destName="+Uri.encode(destName)+"&hideRouteIcon=1&key=YOUR_AMAP_KEY");
						intent.putExtra("title", "地图");
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				
				// An empty OutAddr shows placeholder text instead of an address.
				if(list.get(position).get("OutAddr").equals("")){
					OutAddr.setText("还未签到");
				}else{
					OutAddr.setText(list.get(position).get("OutAddr"));
				}
				
				
				
				TextView time = (TextView)v.findViewById(R.id.time);
				time.setText(list.get(position).get("StarDate")+"-"+list.get(position).get("EndDate"));
				ImageView Pic  = (ImageView)v.findViewById(R.id.Pic);
				// Avatar URL is the imageServerUrl preference with the row's Pic path appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("Pic"), Pic);
				Button btn_update = (Button)v.findViewById(R.id.btn_update);
				Button btn_signin = (Button)v.findViewById(R.id.btn_signin);
				btn_update.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Request code 1; onActivityResult reacts to result code 1 whatever the
						// request code.
						startActivityForResult(new Intent(getApplicationContext(), AtteOutActivity.class).putExtra("flag", "1"), 1);
					}
				});
				btn_signin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes the row's Remark and AtteOutId to the sign-in screen under
						// request code 2.
						startActivityForResult(new Intent(getApplicationContext(), SingInUI.class).putExtra("Remark", list.get(position).get("Remark")).putExtra("AtteOutId", list.get(position).get("AtteOutId")), 2);
					}
				});
				
				LinearLayout layout1 = (LinearLayout)v.findViewById(R.id.layout1);
				LinearLayout layout2 = (LinearLayout)v.findViewById(R.id.layout2);
				TextView AuditUser = (TextView)v.findViewById(R.id.AuditUser);
				TextView  AuditMsg  = (TextView)v.findViewById(R.id.AuditMsg);
				TextView   sp = (TextView)v.findViewById(R.id.sp);
				ImageView img = (ImageView)v.findViewById(R.id.against);
				// AuditState "-1" shows the reviewer's comment with the rejected icon; "0" hides
				// both layouts and the edit button; any other value shows the comment with the
				// agreed icon.
				if("-1".equals(list.get(position).get("AuditState"))){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					sp.setText("");
					AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					img.setImageResource(R.drawable.against_ico);
				}else if("0".equals(list.get(position).get("AuditState"))){
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					sp.setText("未审批");
					btn_update.setVisibility(View.GONE);
					if("0".equals(list.get(position).get("SignState"))){
						btn_signin.setVisibility(View.GONE);
					}else{
						btn_signin.setVisibility(View.GONE);
					}  
				}else{
					layout2.setVisibility(View.VISIBLE);
					sp.setText("已审批");
					btn_update.setVisibility(View.GONE);
					AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					img.setImageResource(R.drawable.agreed_ico);
					// After approval the sign-in button appears only while SignState is "0".
					if("0".equals(list.get(position).get("SignState"))){
						btn_signin.setVisibility(View.VISIBLE);
						layout1.setVisibility(View.GONE);
					}else{
						btn_signin.setVisibility(View.GONE);
						layout1.setVisibility(View.GONE);
					}   
				}
				
				final ImageView ima_1 = (ImageView)v.findViewById(R.id.image1);
				final ImageView ima_2 = (ImageView)v.findViewById(R.id.image2);
				final ImageView ima_3 = (ImageView)v.findViewById(R.id.image3);
				// FilesNo holds attachment paths; an empty value hides all three thumbnails.
				if(list.get(position).get("FilesNo").equals("")){
					ima_1.setVisibility(View.GONE);
					ima_2.setVisibility(View.GONE);
					ima_3.setVisibility(View.GONE);
				}else{
					ima_1.setVisibility(View.VISIBLE);
					ima_2.setVisibility(View.VISIBLE);
					ima_3.setVisibility(View.VISIBLE);
					// Split into individual paths by ArrayUtils; two or three paths fill that many
					// slots.
					String[] files =ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
					
					if (files.length == 2){
						ima_1.setVisibility(View.VISIBLE);
						ima_2.setVisibility(View.VISIBLE);
						ima_3.setVisibility(View.GONE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + files[0], ima_1, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + files[1], ima_2, defaultDisplayImageOptions);
					}else if(files.length == 3){
						ima_1.setVisibility(View.VISIBLE);
						ima_2.setVisibility(View.VISIBLE);
						ima_3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + files[0], ima_1, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + files[1], ima_2, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + files[2], ima_3, defaultDisplayImageOptions);
					}else{
						// Any other count, one path included, treats the whole FilesNo string as a
						// single path in the first slot.
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("FilesNo"), ima_1, defaultDisplayImageOptions);
						ima_1.setVisibility(View.VISIBLE);
						ima_2.setVisibility(View.GONE);
						ima_3.setVisibility(View.GONE);
					}
				}
				
				ima_1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Each thumbnail passes the raw FilesNo string and its own slot name, so
						// the pager can start at the tapped image.
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image1"));
					}
				});
				ima_2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				ima_3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				
				return v;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		//第一次加载数据 执行查询
		atteoutlist(page, pageSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads; AuditState goes back to 0, so the reload always shows the
		// first tab's data.
		if(resultCode ==1){
			page = 1;
			pullListView.removeFooterView(footer);
			// The footer is always removed before it is re-added, so the list never holds two.
			pullListView.addFooterView(footer);
			AuditState = 0;
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Loads one page and appends it to list; page 1 starts a new generation, later pages reuse the
	 * current one so their responses are kept.
	 */
	public void atteoutlist(int page,int pageSize) {
		if (page == 1) {
			loadGeneration++;
		}
		// Captured per request so onSuccess can tell whether a reload happened while this request
		// was in flight.
		final int generation = loadGeneration;
		RequestParams params = new RequestParams();
		params.put("method", "waitoralready");
		params.put("Page", page+"");
		params.put("PageSize", pageSize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay", "my");
		params.put("AuditState", AuditState+"");
		// Endpoint comes from the networkAddr preference; method, user id and Key go as query
		// parameters.
		String url = SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr");
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				if (generation != loadGeneration) {
					return;
				}
				try {
					// Status "0" ends the session: the server's message is shown, the login screen
					// is started and every registered activity exits.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}else{
						// CountNum replaces sum on each page; Data rows are appended in server
						// order.
						sum =Integer.parseInt(response.getString("CountNum"));
						JSONArray jsonArray = response.getJSONArray("Data");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// Runs on both branches and after a JSON error, so the list redraws with whatever
				// rows were added.
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onStart(String requestUrl) {
				MyLogger.showloge("==="+requestUrl);
			}
			
			@Override
			public void onFinish(String requestUrl) {
				// Not generation-checked, so it also runs for dropped responses. A total of 10 or
				// fewer fits one page, so the footer is removed.
				if(sum <=10)
				{
					pullListView.removeFooterView(footer);
				}
				//判断集合数据是否有内容
				if(list.size() ==0){
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Here page is the failed request's page; the field is rolled back only if no
				// newer page request moved it. Example: field 3, page 3 fails, field becomes 2, so
				// the next scroll retries page 3.
				if (page > 1 && AuditListActivity.this.page == page) {
					AuditListActivity.this.page--;
				}
				pullListView.removeFooterView(footer);
			}
		});
	}

	@Override
	public void doBack(View v) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			text1.setBackgroundResource(R.drawable.tab_bg_click);
			text2.setBackgroundResource(R.drawable.tab_bg);
			text1.setTextColor(getResources().getColor(R.color.topcolor));
			text2.setTextColor(getResources().getColor(R.color.maop_text_color));
		// First tab: AuditState 0, then the common reload sequence.
		AuditState = 0;
		page = 1;
		pullListView.removeFooterView(footer);
		pullListView.addFooterView(footer);
		list.clear();
		adapter.notifyDataSetChanged();
		atteoutlist(page, pageSize);
			break;
		case R.id.text2:
			text1.setBackgroundResource(R.drawable.tab_bg);
			text2.setBackgroundResource(R.drawable.tab_bg_click);
			text1.setTextColor(getResources().getColor(R.color.maop_text_color));
			text2.setTextColor(getResources().getColor(R.color.topcolor));
			// Second tab: AuditState 1, then the same reload sequence.
			AuditState =1;
			page = 1;
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;

		default:
			break;
		}
	}
	private class ListOnScrollListener implements OnScrollListener {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// firstVisibleItem is the first visible item. Pull-to-refresh is armed only while the list is
			// scrolled to the top.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						false);
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when the last row,
			// footer included, is visible and CountNum is over 10. ++page moves the field before
			// the request goes out.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Worked example: CountNum 25 and 10 rows loaded; reaching the footer row requests
				// page 2, then page 3, and at 25 rows the next idle state removes the footer.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1&&sum>10&&list.size()<sum) {
					atteoutlist(++page, pageSize);
				}
				if(list.size() == sum){
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	/**
	 * Pull-to-refresh handler: waits about a second off the UI thread, then reloads page 1 of the
	 * current tab.
	 */
	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						// Fixed delay keeps the refresh indicator visible before the reload
						// starts.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					// onPostExecute runs on the UI thread, so the list and adapter can be touched
					// here.
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					// The adapter is notified again once list is cleared. The reload below fills it
					// again.
					page = 1;
					pullListView.removeFooterView(footer);
					pullListView.addFooterView(footer);
					list.clear();
					adapter.notifyDataSetChanged();
					atteoutlist(page, pageSize);
				}
			}.execute();
		}
	}
	
	private class ListOnItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions handed to this listener run one ahead of the data, so position-1 is the row's
			// index in list. Only rows with AuditState "0" open the audit screen, with request
			// code 1.
			if (position < 1 || position > list.size()) {
				// Covers position 0 and the footer: with 10 rows, tapping the footer gives
				// position 11, which would index past the list.
				return;
			}
			// A result code of 1 from the audit screen triggers the reload in onActivityResult.
			if("0".equals(list.get(position-1).get("AuditState"))){
				startActivityForResult(new Intent(AuditListActivity.this, AuditActivity.class)
				.putExtra("AtteOutId", list.get(position-1).get("AtteOutId"))
				.putExtra("Days", "共"+list.get(position-1).get("Days")+"小时")
				.putExtra("time", list.get(position-1).get("StarDate")+"-"+list.get(position-1).get("EndDate"))
				.putExtra("Remark", list.get(position-1).get("Remark"))
				.putExtra("OutAddr", list.get(position-1).get("OutAddr"))
				.putExtra("FilesNo", list.get(position-1).get("FilesNo")), 1);
			}
		}
		
	}
}

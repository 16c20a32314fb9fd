/*
 * Shows the user's car-use records as a paged list with pull-to-refresh and loading on scroll.
 * onResume resets to page 1, and UseCarList asks the server for one page. The response appends its
 * rows to list and stores the total count in sum. The scroll listener turns refresh on only at the
 * top of the list. When scrolling stops it calls LastItemCode to fetch the next page, and it
 * removes the loading footer once every record is shown. Tapping a row opens CarDetailActivity for
 * that record with flag "0". A pull refresh waits one second and then reloads from page 1.
 */
package com.pelsano.activity.gwyc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 用车记录
 */
public class CarListActivity extends TopActivity implements View.OnClickListener {
	private PullListView pullListView;
	private SimpleAdapter adapter ;
	/**
	 * Holds the rows of every page loaded so far, in request order.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * The loading view appended under the list; it is removed once nothing more can be loaded and
	 * added back on refresh.
	 */
	private View footer;
	ImageView tips_image;
	
	/**
	 * The total record count reported by the server in CountNum; it stays 0 until a response is
	 * parsed.
	 */
	private int sum = 0;
	private int pageSize = 10 ;
	/**
	 * The 1-based number of the last page requested.
	 */
	private int page = 1 ;
	SharedPreferences sharedPreferences ;
	
	 DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
     .showImageOnLoading(R.drawable.go_out_photo)
     .showImageForEmptyUri(R.drawable.go_out_photo)
     .showImageOnFail(R.drawable.go_out_photo)
     .cacheInMemory(true)
     .cacheOnDisc(true)
     .considerExifParams(true)
     .build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list);
		SysApplication.getInstance().addActivity(this);
        initData();
	}
	
	public void initData(){
		list = new ArrayList<Map<String,String>>();
		// UseCarList reads UserId and Key from these preferences, and a missing entry is sent as
		// "".
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("用车记录");
		tips_image = (ImageView)findViewById(R.id.tips_image);
		pullListView = (PullListView)findViewById(R.id.listview);
		View xView = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(xView);
		footer = xView;
		adapter = new SimpleAdapter(this, list, R.layout.car_list_item,
			new String[] { "AutoNo", "ApplyTime", "CurrState", "UserName", "AddrStar", "AddrEnd","Reason"  },
			new int[] { R.id.AutoNo, R.id.ApplyTime, R.id.CurrState, R.id.UserName, R.id.AddrStar, R.id.AddrEnd,R.id.Reason } ){		
		
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				
				TextView AddrStar = (TextView)view.findViewById(R.id.AddrStar);
				TextView AddrEnd = (TextView)view.findViewById(R.id.AddrEnd);
				TextView Reason = (TextView)view.findViewById(R.id.Reason);
				TextView CurrState = (TextView)view.findViewById(R.id.CurrState);
				
				// The place and reason cells show the raw values after fixed labels.
				AddrStar.setText("始发地："+list.get(position).get("AddrStar").toString());
				AddrEnd.setText("目的地："+list.get(position).get("AddrEnd").toString());
				Reason.setText("事由："+list.get(position).get("Reason").toString());
				ImageView pic = (ImageView)view.findViewById(R.id.Pic);
				
				// The photo URL is the "imageServerUrl" preference followed by the row's Pic
				// value.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic").toString(), pic);
				// State colours: "流转中" is blue, "拟稿" is green, and any other state is orange.
				if(list.get(position).get("CurrState").toString().equals("流转中")){
					CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
				}else if(list.get(position).get("CurrState").toString().equals("拟稿")){
					CurrState.setBackgroundColor(Color.parseColor("#81bc03"));
				}else{
					CurrState.setBackgroundColor(Color.parseColor("#FFA500"));
				}
				return view;
			}
			
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, and starts again from page 1 on an empty list.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		UseCarList(page,pageSize);
		
	}
	public void UseCarList(int page,int pageSize){
		RequestParams params = new RequestParams();
		params.put("method", "UseCarList");
		// Page and PageSize go to the server as decimal strings, for example "2" and "10".
		params.put("Page", page+"");
		params.put("PageSize", pageSize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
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
						// A non-numeric CountNum throws NumberFormatException, which the
						// JSONException handler does not catch.
						sum = Integer.parseInt(jsonObject.getString("CountNum"));
						JSONArray data = jsonObject.getJSONArray("Data");
						for (int i = 0; i < data.length(); i++) {
							list.add(JsonUtil.jsonObj2Map(data.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// Placed after the try block, so the list is redrawn even when parsing stopped
				// part way; rows already added still show.
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFinish(String method) {
				
				// A total of 10 or fewer fits on one page of pageSize 10, so the loading footer is
				// removed.
				if (sum<=10) {
					pullListView.removeFooterView(footer);
				}
				// An empty result hides the list and shows the tips image in its place.
				if(list.size()==0){
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
				
			}
			@Override
			public void onFailure(Throwable throwable) {
				// A failed request removes the footer so the list does not show loading forever.
				pullListView.removeFooterView(footer);
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		default:
			break;
		}
		
	}
	@Override
	public void doBack(View view) {
		finish();
		
	}
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			try {
				// Subtracts one from the position before reading list, so position 1 opens the
				// first record; any exception here is caught and ignored.
				startActivity(new Intent(CarListActivity.this, CarDetailActivity.class)
				.putExtra("id", list.get(position-1).get("AutoFeeId"))
				.putExtra("flag", "0"));
			} catch (Exception e) 
			{
			}
		}
	}
	
private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Refresh is enabled only while the first visible position is 0 and disabled at any
			// other scroll position.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),false);

			}
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState  == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 最后一个条目
				LastItemCode();
				
				// Once every record is loaded, for example 25 rows with sum 25, the loading footer
				// is removed.
				if(list.size()==sum){
					 pullListView.removeFooterView(footer); 
				}
			}
			
		}
		
	}
	/**
	 * Called each time scrolling stops.
	 */
	private void LastItemCode() {
		// The next page is requested only when the last row is visible, the total exceeds one
		// page, the current page has arrived and rows remain. For example, with sum 25 and
		// pageSize 10, stops at the bottom ask for pages 2 and 3.
		if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
			if (sum>pageSize && list.size()<sum && list.size()>=page*pageSize) {
				UseCarList(++page, pageSize);
			}
		}
		
	}

	/**
	 * 下拉刷新
	 * 
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
        
		@Override
		public void onRefresh() {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Waits one second on a background thread before reloading, while the
						// refresh indicator is still showing.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					// onPostExecute runs on the main thread, so it can change the list and adapter
					// directly.
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					// The order matters. Reset to page 1 and re-add the footer, then clear the
					// list and reload page 1.
					page = 1;
					pullListView.removeFooterView(footer);
					pullListView.addFooterView(footer);
					list.clear();
					adapter.notifyDataSetChanged();
					UseCarList(page, pageSize);
				}
			};
			task.execute();
		}
	}
}

/*
 * Shows rules and regulations grouped under category tabs in a paged list. initData builds the
 * horizontal tab bar and the list adapter, then calls rulesTap. rulesTap fetches the categories,
 * selects the first one as ClassId and loads page 1 through ruleslist. Choosing a tab resets page
 * and list and reloads. Scrolling to the bottom while idle requests the next page, and
 * pull-to-refresh reloads page 1 after a one-second delay. ruleslist remembers the ClassId it
 * asked for and ignores replies for a category that is no longer selected, so a slow reply for an
 * old tab never mixes into the current list. Tapping a row opens ContentActivity with RulesShowUrl
 * plus the row's RulesId.
 */
package com.pelsano.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.pelsano.adapter.TitleAdapter;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.HorizontalListView;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends TopActivity implements View.OnClickListener {

	private PullListView pullListView;
	/**
	 * Rows accumulated across pages; each map comes from JsonUtil.jsonObj2Map, and getView reads
	 * its TitleColor, EditUserName, SeeCount, EditDate and istop keys.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;

	/**
	 * page is 1-based; the scroll listener increments it, while a tab change or a refresh resets
	 * it to 1.
	 */
	private int pageSize = 10;
	private int page = 1;

	/**
	 * Loading footer; it is removed once no further pages are expected and re-added when the tab
	 * changes.
	 */
	private View footer;

	/**
	 * Total row count for the current category, taken from the response's CountNum.
	 */
	private int sum;

	SharedPreferences sharedPreferences;

	/**
	 * Category tabs as maps with "id" and "title"; a tab's position in the bar equals its index
	 * here.
	 */
	private List<Map<String, Object>> listTitle;
	private List<String> idList;
	private HorizontalListView hListView;
	private TitleAdapter titleAdapter;
	ImageView tips_image;

	/**
	 * Category currently shown; it stays empty until rulesTap picks the first category.
	 */
	String ClassId = "";
	/**
	 * Base detail URL from the latest ruleslist response, used when a row is tapped.
	 */
	String RulesShowUrl = "";

	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_pic)
			.showImageForEmptyUri(R.drawable.no_pic)
			.showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rules);

		SysApplication.getInstance().addActivity(this);

		initData();

	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("规章制度");

		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		tips_image = (ImageView) findViewById(R.id.tips_image);

		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		listTitle = new ArrayList<Map<String, Object>>();

		titleAdapter = new TitleAdapter(this, listTitle);
		// 绑定Adapter
		hListView.setAdapter(titleAdapter);
		// 设置点击事件处理
		hListView.setOnItemClickListener(itemClickListener);

		adapter = new SimpleAdapter(this, list, R.layout.rules_item,
				new String[] { "RulesTitle", "EditDate", "EditUserName",
						"SeeCount" }, new int[] { R.id.RulesTitle,
						R.id.EditDate, R.id.EditUserName, R.id.SeeCount }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				TextView title = (TextView) view
						.findViewById(R.id.RulesTitle);
				// Color.parseColor needs TitleColor in a form such as "#RRGGBB"; other text makes
				// it throw.
				title.setTextColor(Color.parseColor("" + list.get(position).get("TitleColor").toString()));
				TextView EditUserName = (TextView) view
						.findViewById(R.id.EditUserName);
				TextView SeeCount = (TextView) view
						.findViewById(R.id.SeeCount);
				TextView EditDate = (TextView) view.findViewById(R.id.EditDate);

				EditUserName.setText("发布人："
						+ list.get(position).get("EditUserName").toString());
				SeeCount.setText("浏览人数："
						+ list.get(position).get("SeeCount").toString());
				EditDate.setText("日期：" + list.get(position).get("EditDate").toString());
				
				// Rows with istop "1" get the news_top icon left of the title; other rows clear
				// it, because a recycled view may still carry the icon of an earlier row.
				if ("1".equals(list.get(position).get("istop").toString())) {
					Drawable drawable= getResources().getDrawable(R.drawable.news_top);
					// setCompoundDrawables does not size the drawable itself, so its bounds are
					// set to its minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				} else {

					title.setCompoundDrawables(null, null, null, null);

				}

				return view;
			}

		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());

		rulesTap();

	}


	/**
	 * Fetches the category tabs, then starts loading the first category.
	 */
	public void rulesTap() {

		RequestParams requestParams = new RequestParams();

		requestParams.put("method", "rulesTap");
		requestParams.put("userid", sharedPreferences.getString("UserId", ""));
		requestParams.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo",
				"networkAddr"), requestParams, new JsonHttpResponseHandler() {
					
			public void onStart(String url) {

				MyLogger.showloge("===" + url);

			}

			public void onSuccess(JSONObject responseObject) {
				
				

				try {

					if ("0".equals(responseObject.getString("Status"))) {

						showToast(responseObject.getString("Message"));

						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();

					} else {

						JSONArray rootJson = responseObject.getJSONArray("Data");
						
						// With no categories nothing is loaded, so the footer is removed at once.
						if(rootJson.length()!=0){
						    for (int i = 0; i < rootJson.length(); i++) {
				                
				                Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", rootJson.getJSONObject(i).getString("RulesClassId"));
								map.put("title", rootJson.getJSONObject(i).getString("RulesClassName"));
								listTitle.add(map);
					          }
						    titleAdapter.notifyDataSetChanged();
						    
						    
						    // Selects the first category, so the first list load matches the
						    // leftmost tab.
						    ClassId=listTitle.get(0).get("id").toString();
		
							ruleslist(page, pageSize);
						}else{
							
							pullListView.removeFooterView(footer);
						}
					}

				} catch (JSONException e) {
					pullListView.removeFooterView(footer);
					showToast("数据加载失败");
				}

			}

			public void onFinish(String url) {

			}

			public void onFailure(Throwable error) {

				showToast("您的网络不给力呀");

			}
		});

	}

	/**
	 * Requests one page for the current ClassId and appends the rows to list.
	 */
	public void ruleslist(int page, int pageSize) {

		RequestParams requestParams = new RequestParams();

		requestParams.put("method", "ruleslist");
		requestParams.put("Page", "" + page);
		requestParams.put("PageSize", "" + pageSize);
		requestParams.put("userid", sharedPreferences.getString("UserId", ""));
		requestParams.put("Key", sharedPreferences.getString("Key", ""));
		requestParams.put("ClassId", ClassId);
		// Records the category this request belongs to, for the stale-reply checks in onSuccess
		// and onFinish.
		final String requestClassId = ClassId;

		HttpUtil.get(SharedPreferecesUtil.getString(this.getApplicationContext(), "userinfo",
				"networkAddr"), requestParams, new JsonHttpResponseHandler() {

					public void onStart(String url) {

						MyLogger.showloge("===" + url);

					}

					public void onSuccess(JSONObject responseObject) {

						// A reply for a category the user has already left is dropped.
						if (!requestClassId.equals(ClassId)) {
							return;
						}

						try {

							if ("0".equals(responseObject.getString("Status"))) {

								showToast(responseObject.getString("Message"));

								startActivity(new Intent(getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();

							} else {
								
								RulesShowUrl=responseObject.getString("RulesShowUrl");
								sum = Integer.parseInt(responseObject.getString("CountNum"));
								JSONArray rootJson = responseObject.getJSONArray("Data");
							
								for (int i = 0; i < rootJson.length(); i++) {
									// Rows are appended, not replaced, so successive pages build
									// one long list.
									list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
								}
								
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {

						}

					}

					public void onFinish(String url) {

						if (!requestClassId.equals(ClassId)) {
							return;
						}

						// With at most 10 rows in total (one page at pageSize 10), no more pages
						// can follow, so the footer goes.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);

						}
						// An empty result hides the list and shows tips_image in its place.
						if (list.size() == 0) {

							tips_image.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);

						} else {

							tips_image.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
						}

					}

					public void onFailure(Throwable error) {

						pullListView.removeFooterView(footer);

						showToast("您的网络不给力呀");

					}
				});

	}

	public void doBack(View view) {

		finish();

	}

	@Override
	public void onClick(View v) {
	
		
		}

	/**
	 * Opens the detail page of the tapped rule; any exception while building the URL is swallowed.
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try{
				
			
			Intent i = new Intent(RulesActivity.this, ContentActivity.class);
			
			// Item positions here run one ahead of list indexes, so a tap on position 1 reads list
			// entry 0.
			String	url=RulesShowUrl+"&id="+list.get(arg2-1).get("RulesId").toString();
				
	        i.putExtra("url",url);
	        i.putExtra("title","制度详情");
	        startActivity(i);
	        
			}catch(Exception e){}
			

		}
	}

	/**
	 * Switches the category tab: it marks the tab, resets paging, clears the old rows and loads
	 * page 1 of the new ClassId.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();

			page = 1;
			// The footer may have been removed for the previous category, so it is restored before
			// the new load.
			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}

			ClassId=listTitle.get(position).get("id").toString();

			// Clearing before the request keeps the old category's rows from showing while the new
			// page loads.
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page, pageSize);
		}

	};

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Pull-to-refresh is enabled only while the first item is at the top.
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

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// 判断滚动到最低部
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {

					ruleslist(++page, pageSize);

				}

				// Once every row has arrived (for example sum 23 after pages of 10, 10 and 3), the
				// footer is removed.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				break;
			}

		}
	}

	/**
	 * After sleeping one second on a background thread, onPostExecute runs on the UI thread, ends
	 * the refresh animation, resets to page 1, clears the rows and reloads.
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();

					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();

					ruleslist(page, pageSize);

				}

			}.execute();
		}
	}

	
	

}

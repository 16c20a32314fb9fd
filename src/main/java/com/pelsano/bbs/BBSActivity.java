/*
 * Shows a paged, category-filtered list of forum posts fetched from the server stored as
 * networkAddr in the userinfo preferences. onCreate builds the views, then bbsclass loads the
 * category strip, picks the first category and starts ruleslist for page 1. Later pages load when
 * the list is scrolled to the bottom, while a category tap or a pull-down refresh restarts at page
 * 1. Every load appends to the shared list behind the adapter and reads or updates the shared
 * page, ClassId and sum fields, and the loading footer is removed once no further page is
 * expected. Tapping a row opens BBSDetailActivity with that post's id.
 */
package com.pelsano.bbs;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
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

public class BBSActivity extends TopActivity implements View.OnClickListener {

	private PullListView pullListView;
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;

	/**
	 * Set from CountNum on each successful page load, then compared with list.size() and with 10
	 * to decide when the footer goes away.
	 */
	private int sum;// 消息总数量
	private int pageSize = 10;// 每页显示的个数
	/**
	 * Current page, 1-based; raised before a scroll-triggered load and rolled back by ruleslist
	 * when that load fails.
	 */
	private int page = 1;
	
	/**
	 * Loading row below the posts; as part of the list it counts in getCount(), so the bottom
	 * check in ListOnScrollListener treats it as the last position.
	 */
	private View footer;
	private List<String> idList;
	SharedPreferences sharedPreferences;
	ImageView tips_image, more;
	private HorizontalListView hListView;
	private List<Map<String, Object>> listTitle;
	private TitleAdapter titleAdapter;
	/**
	 * Sent as ClassId with each list request; empty until bbsclass or a category tap sets it.
	 */
	String ClassId = "";
	/** 分类标题点击：切换分类并重新加载列表 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
			
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page = 1;
				// An earlier category may have run out of pages and lost the footer, so it is
				// restored before the new category loads.
				if (pullListView.getFooterViewsCount() <= 0) {
					pullListView.addFooterView(footer);
			   }
			ClassId = listTitle.get(position).get("id").toString();
			// Clearing before the reload keeps rows of the old category from mixing with the new
			// first page, since ruleslist only appends.
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page, pageSize);
		}
	};

	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
			setContentView(R.layout.bbs);
			SysApplication.getInstance().addActivity(this);
			initData();
		}

		 /**
		  * Looks up views, so it must run after setContentView; the collections are created before
		  * the adapters that wrap them, and bbsclass is called last so its callbacks find every
		  * field set.
		  */
		 public void initData() {
			list = new ArrayList<Map<String, String>>();
			idList = new ArrayList<String>();
			sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
			((TextView) findViewById(R.id.head_title)).setText("内部论坛");

			tips_image = (ImageView) findViewById(R.id.tips_image);
			pullListView = (PullListView) findViewById(R.id.listview);
			footer = getLayoutInflater().inflate(R.layout.load, null);
			pullListView.addFooterView(footer);
			more=(ImageView) findViewById(R.id.more);
			
			hListView = (HorizontalListView) findViewById(R.id.hlistview);
			listTitle = new ArrayList<Map<String, Object>>();
			titleAdapter = new TitleAdapter(this, listTitle);
			hListView.setAdapter(titleAdapter);
			hListView.setOnItemClickListener(itemClickListener);
			
			// SimpleAdapter binds only these four keys; getView then rewrites their texts with
			// labels and fills ReCount itself, so each row map needs EditUserName, Clicks,
			// ReCount, EditDate, isTop, isGood and isHot values, since toString is called on each.
			adapter = new SimpleAdapter(this, list, R.layout.bbs_item, 
					new String[] {"Title","EditDate", "EditUserName", "Clicks" },
					new int[] { R.id.Title, R.id.EditDate,R.id.EditUserName, R.id.Clicks }){
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View superview = super.getView(position, convertView, parent);
					TextView title = (TextView) superview.findViewById(R.id.Title);
					TextView EditUserName = (TextView) superview.findViewById(R.id.EditUserName);
					TextView Clicks = (TextView) superview.findViewById(R.id.Clicks);
					TextView ReCount = (TextView) superview.findViewById(R.id.ReCount);
					TextView EditDate = (TextView) superview.findViewById(R.id.EditDate);
					EditUserName.setText("发布人："+ list.get(position).get("EditUserName").toString());
					Clicks.setText("浏览人数：" + list.get(position).get("Clicks").toString());
					ReCount.setText("回复："+list.get(position).get("ReCount").toString());
					EditDate.setText("日期："+list.get(position).get("EditDate").toString());
					
						// All three flag checks set the title's left drawable, so a later match
						// replaces an earlier one: hot over essence over top. For isTop=1,
						// isGood=1, isHot=0 the top icon is set, then the essence icon, and the
						// hot branch skips clearing because isTop is 1. The else branches clear
						// only when no earlier flag matched, which matters because reused rows
						// keep their old icon otherwise.
						if ("1".equals(list.get(position).get("isTop").toString())) {
							Drawable drawable = BBSActivity.this.getResources().getDrawable(
									R.drawable.news_top);
							// setCompoundDrawables draws nothing without bounds, so each icon gets
							// its minimum size as bounds.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							title.setCompoundDrawables(drawable, null, null, null);
						} else {
							title.setCompoundDrawables(null, null, null, null);
						}
						
						if ("1".equals(list.get(position).get("isGood").toString())) {
							Drawable drawable = BBSActivity.this.getResources().getDrawable(
									R.drawable.bbs_essence);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							title.setCompoundDrawables(drawable, null, null, null);
						} else if (!"1".equals(list.get(position).get("isTop").toString())) {
							title.setCompoundDrawables(null, null, null, null);
						}
						
						if ("1".equals(list.get(position).get("isHot").toString())) {
							Drawable drawable = BBSActivity.this.getResources().getDrawable(
									R.drawable.bbs_hot);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							title.setCompoundDrawables(drawable, null, null, null);
						} else if (!"1".equals(list.get(position).get("isTop").toString())
								&& !"1".equals(list.get(position).get("isGood").toString())) {
							title.setCompoundDrawables(null, null, null, null);
						}
						
					return superview;
				}
			};
			pullListView.setAdapter(adapter);
			pullListView.setOnScrollListener(new ListOnScrollListener());
           more.setOnClickListener(this);
           pullListView.setOnItemClickListener(new ListOnItemClickListener());
			
           bbsclass();
		}
		 
		 /**
		  * Requests the categories with the stored UserId and Key and fills listTitle with
		  * id/title maps. If any arrive, the first becomes ClassId and its first page loads; with
		  * none, the footer is removed and no post list is requested.
		  */
		 public void bbsclass() {
				RequestParams params = new RequestParams();
				params.put("method", "bbsclass");
				params.put("userid", sharedPreferences.getString("UserId", ""));
				params.put("Key", sharedPreferences.getString("Key", ""));
		
				 
				HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr") , params,new JsonHttpResponseHandler() {
							@Override
							public void onStart(String url) {
								MyLogger.showloge("===" + url);
							}
							
							@Override
							public void onSuccess(JSONObject  response) {
								try {
									// A Status of "0" shows the server's Message, opens
									// LoginActivity and calls exit on the application's activity
									// registry.
									if("0".equals(response.getString("Status"))){
										
										showToast(response.getString("Message"));
										startActivity(new Intent(getApplicationContext(), LoginActivity.class));
										SysApplication.getInstance().exit();
									}
									JSONArray rootJson = response.getJSONArray("Data");
									if (rootJson.length() != 0) {
										for (int i = 0; i < rootJson.length(); i++) {
											Map<String, Object> map = new HashMap<String, Object>();
											map.put("id", rootJson.getJSONObject(i).getString("BBSClassId"));
											map.put("title",rootJson.getJSONObject(i).getString("BBSClassName"));
											listTitle.add(map);
										
										}
										titleAdapter.notifyDataSetChanged();
										ClassId =listTitle.get(0).get("id").toString();
								    	ruleslist(page, pageSize);
									} else {
										pullListView.removeFooterView(footer);
									}
								} catch (JSONException e) {

								}
							}

							@Override
							public void onFailure(Throwable error) {
								showToast("您的网络不给力呀");
							}

							@Override
							public void onFinish(String url) {
								
							}
						});
			}

		 
		 /** 加载内容列表数据，异步方式 */
			public void ruleslist(final int page, int pageSize) {
				// page is final so the failure callback can compare it with the field, which may
				// have moved on before the response. Rows are appended, never replaced, so callers
				// wanting a fresh list clear it first.
				RequestParams params = new RequestParams();
				params.put("method", "bbslist");
				params.put("Page", page + "");
				params.put("PageSize", pageSize + "");
				params.put("userid", sharedPreferences.getString("UserId", ""));
				params.put("Key", sharedPreferences.getString("Key", ""));
				params.put("ClassId", ClassId);
			 
				HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),params,new JsonHttpResponseHandler() {
							@Override
							public void onStart(String url) {
								MyLogger.showloge("===" + url);
							}
							
							@Override
							public void onSuccess(JSONObject  response) {
								try {
									if("0".equals(response.getString("Status"))){
										
										showToast(response.getString("Message"));
										startActivity(new Intent(getApplicationContext(), LoginActivity.class));
										SysApplication.getInstance().exit();
									}
									// Refreshed on every page, so sum follows the total for the
									// current ClassId.
									sum = Integer.parseInt(response.getString("CountNum"));
									 JSONArray rootJson = response.getJSONArray("Data");
										for (int i = 0; i < rootJson.length(); i++) {
											list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
										}
										adapter.notifyDataSetChanged();
								} catch (JSONException e) {

								}
							}

							@Override
							public void onFailure(Throwable error) {
								// Rolls back only when this request's page is still current and
								// above 1: a scroll raises page to 3, the request fails, page
								// returns to 2, so the next bottom scroll asks for 3 again.
								if (page > 1 && BBSActivity.this.page == page) {
									BBSActivity.this.page = page - 1;
								}
								pullListView.removeFooterView(footer);
								showToast("您的网络不给力呀");
							}

							@Override
							public void onFinish(String url) {
								// Runs after success and failure alike; a total of 10 or fewer
								// posts means no second page, so the footer is dropped. An empty
								// list hides the list and shows tips_image instead.
								if (sum <= 10)
									pullListView.removeFooterView(footer);
								if (list.size() == 0) {
									tips_image.setVisibility(View.VISIBLE);
									pullListView.setVisibility(View.GONE);
								} else {
									tips_image.setVisibility(View.GONE);
									pullListView.setVisibility(View.VISIBLE);
								}
							}
						});
			}
		 
			 private class ListOnItemClickListener implements AdapterView.OnItemClickListener{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// 列表带下拉刷新头部，位置需减一
							Intent intent = new Intent(BBSActivity.this, BBSDetailActivity.class);
							// BBSForumId travels as the id extra that BBSDetailActivity sends back
							// to the server.
							intent.putExtra("id", list.get(position - 1).get("BBSForumId").toString());
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				}
			 
			 private class ListOnScrollListener implements AbsListView.OnScrollListener {
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// A new refresh listener is installed on every scroll callback, with true
						// only while position 0 is the first visible item and false otherwise.
						if (firstVisibleItem == 0) {
							pullListView.setonRefreshListener(
									new TopOnRefreshListener(), true);
						} else {
							pullListView.setonRefreshListener(
									new TopOnRefreshListener(), false);
						}
					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 判断滚动到底部
							if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)) {
								    // Pre-increments the field so the request and any rollback in
								    // ruleslist work with the new page number.
								    ruleslist(++page, pageSize);
							}
							// Once the loaded rows equal the server total there are no more pages
							// to fetch.
							if (list.size() == sum) {
								pullListView.removeFooterView(footer);
							}
							break;
						}
					}
				}
			 
			 /** 下拉刷新数据，异步方式 */

				 private class TopOnRefreshListener implements PullListView.OnRefreshListener {
						public void onRefresh() {
							// Sleeps one second off the UI thread, then on the UI thread ends the
							// refresh animation and reloads from page 1.
							new AsyncTask<Void, Void, Void>() {
								@Override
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
									// Resetting page before clearing and reloading lets later
									// scroll loads continue from page 2.
									page = 1;
									list.clear();
									adapter.notifyDataSetChanged();
									ruleslist(page, pageSize);
								}
							}.execute();
						}
					}
		public void doBack(View view) {
			finish();
		}
		
		@Override
		public void onClick(View v) {
			// Only the more button is handled; it opens BBSTitleRightActivity.
			switch (v.getId()) {
			case R.id.more:
				startActivity(new Intent(BBSActivity.this, BBSTitleRightActivity.class));
				break;

			}

		}
	
}

/*
 * Shows a paged list of forum posts for the category picked in a horizontal tab strip. On create
 * it builds both adapters and calls bbsclass, whose reply fills the tabs, picks the first category
 * and then calls ruleslist for page 1. Tapping a tab, reaching the bottom while idle, or pulling
 * to refresh all end in ruleslist with a new page number. The fields list, page, sum, ClassId and
 * footer are shared by the listeners and the response handlers. Because responses append to list,
 * each reset clears list before it sends the request.
 */
package com.pelsano.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class BBSMyreleActivity extends TopActivity implements OnClickListener {
	private PullListView pullListView;
	private SimpleAdapter adapter;
	/**
	 * Backs the post adapter and is read again by key in getView; each row map comes from one JSON
	 * object of the reply's Data array.
	 */
	private List<Map<String, String>> list = null;
	ImageView more;
	private int pageSize = 10;
	/**
	 * Current page, starting at 1. Scrolling raises it before the request is sent, and a failed
	 * request lowers it again.
	 */
	private int page = 1;
	/**
	 * Total post count from the server's CountNum, compared against list.size() to decide when the
	 * footer goes away.
	 */
	private int sum;
	private View footer;
	SharedPreferences sharedPreferences;
	ImageView tips_image;
	private HorizontalListView hListView;
	private TitleAdapter titleAdapter;
	private List<Map<String, Object>> listTitle;
	/**
	 * Stays empty until categories arrive; sent as the ClassId parameter of every list request.
	 */
	String ClassId = "";
	private List<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		SysApplication.getInstance().addActivity(this);
		initData();

	}

	// 初始化
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("内部论坛");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// Adding the footer before setAdapter matters because older Android releases reject
		// footers added after the adapter is set.
		pullListView.addFooterView(footer);
		more = (ImageView) findViewById(R.id.more);
		more.setVisibility(View.GONE);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		listTitle = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);
		adapter = new SimpleAdapter(BBSMyreleActivity.this, list, R.layout.bbs_item,
				new String[] { "Title", "EditDate", "EditUserName", "Clicks" },
				new int[] { R.id.Title, R.id.EditDate, R.id.EditUserName, R.id.Clicks }) {
			// super binds the four mapped keys, then the texts are overwritten with labelled
			// versions; ReCount is not in the from-array, so it is only set here.
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView title = (TextView) view.findViewById(R.id.Title);
				TextView EditUserName = (TextView) view.findViewById(R.id.EditUserName);
				TextView Clicks = (TextView) view.findViewById(R.id.Clicks);
				TextView ReCount = (TextView) view.findViewById(R.id.ReCount);
				TextView EditDate = (TextView) view.findViewById(R.id.EditDate);
				EditUserName.setText("发布人：" + list.get(position).get("EditUserName").toString());
				Clicks.setText("浏览人数：" + list.get(position).get("Clicks").toString());
				ReCount.setText("回复：" + list.get(position).get("ReCount").toString());
				EditDate.setText("日期：" + list.get(position).get("EditDate").toString());

				// Only one badge is shown, with isTop winning over isGood and isGood over isHot;
				// each flag counts only when it is the string "1".
				if ("1".equals(list.get(position).get("isTop").toString())) {
					Drawable drawable = getResources().getDrawable(R.drawable.news_top);
					// setCompoundDrawables draws using the drawable's current bounds, so without
					// setBounds the icon would have zero size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				} else if ("1".equals(list.get(position).get("isGood").toString())) {
					Drawable drawable = getResources().getDrawable(R.drawable.bbs_essence);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				} else if ("1".equals(list.get(position).get("isHot").toString())) {
					Drawable drawable = getResources().getDrawable(R.drawable.bbs_hot);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				} else {
					// Rows are recycled through convertView, so an unflagged row must clear any
					// badge left by an earlier post.
					title.setCompoundDrawables(null, null, null, null);
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);// 设置listview适配器
		pullListView.setOnScrollListener(new ListOnScrollListener());// 为listview设置滚动监听器
		more.setOnClickListener(this);
		pullListView.setOnItemClickListener(new ListOnItemClickListener());// 为listview设置滚动项监听器
		bbsclass();
	}

	/**
	 * Tab tap: highlights the tab, resets paging to page 1 for that category and reloads.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page = 1;
			//判断footer是否包含在listview，没有就添加上
			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}
			ClassId = listTitle.get(position).get("id").toString();
			// Cleared before the request because onSuccess appends to list rather than replacing
			// it.
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page, pageSize);
		}
	};

	/** 列表项目点击方法 */
	private class ListOnItemClickListener implements OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			try {
				Intent intent = new Intent(BBSMyreleActivity.this, BBSDetailActivity.class);
				// The tapped position is one greater than the list index, hence arg2 - 1. A tap on
				// the footer gives index list.size(), and the resulting exception is swallowed by
				// the catch.
				intent.putExtra("id", list.get(arg2 - 1).get("BBSForumId").toString());
				startActivity(intent);
			} catch (Exception e) {
				;
			}
		}
	}

	/** 列表滚动监听器 */
	private class ListOnScrollListener implements OnScrollListener {

		// firstVisibleItem，滚动时第一个可见的item
		// visibleItemCount，当前用户可见的item的数量
		// totalItemCount，自适应布局窗口一共可以显示的item的数量
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			// arg1:FirstVisibleItem arg2:VisibleItemCount arg3:totalItemCount

			if (arg1 == 0) {
				// The flag is true only while row 0 is the first visible row; a new listener
				// object is created on every scroll callback.
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {// scrollState：当前滚动状态

			switch (scrollState) {

			case OnScrollListener.SCROLL_STATE_IDLE: // 已经定格时，所显示的条目为当前列表中的最后一项

				// getCount includes the footer, so this fires when the footer itself comes into
				// view. For example, with 10 rows loaded and page 1, it sends page 2.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
					ruleslist(++page, pageSize);
				}
				// Once the loaded row count equals the server total, the footer is dropped.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}
		}
	}

	/** 列表刷新监听器 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					try {
						// Waits one second off the UI thread; onPostExecute then runs the reload
						// on the UI thread.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();// 通知listivew刷新数据完毕；
					// Same reset as a tab tap: back to page 1 with an emptied list, then reload.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					ruleslist(page, pageSize);
				}

			}.execute(new Void[0]);
		}
	}

	// bbs的标题
	public void bbsclass() {
		RequestParams params = new RequestParams();
		params.put("method", "bbsclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {// 开始执行前
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A Status of "0" shows the server message, opens the login screen and
							// calls exit(); parsing below still runs afterwards.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							JSONArray rootJson = response.getJSONArray("Data");
							for (int i = 0; i < rootJson.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", rootJson.getJSONObject(i).getString("BBSClassId"));
								map.put("title", rootJson.getJSONObject(i).getString("BBSClassName"));
								listTitle.add(map);
							}
							titleAdapter.notifyDataSetChanged();
							// The first category becomes the default filter; with no categories,
							// ClassId stays empty.
							if (!listTitle.isEmpty()) {
								ClassId = listTitle.get(0).get("id").toString();
							}
							// The first post request is chained here so that it carries the
							// ClassId just chosen.
							ruleslist(page, pageSize);
						} catch (JSONException e) {
						}

					}

					public void onFailure(Throwable error) {// 失败
						showToast("您的网络不给力呀");
					};

					public void onFinish(String url) {
					}

				});
	}

	// 列表
	public void ruleslist(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "myrelebbs");
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ClassId", ClassId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {// 开始执行前
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// The total is parsed from a string field, for example "23" gives sum
							// 23.
							sum = Integer.parseInt(response.getString("CountNum"));
							JSONArray rootJson = response.getJSONArray("Data");
							for (int i = 0; i < rootJson.length(); i++) {
								// Appends, so successive pages build up in list.
								list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
						}

					}

					public void onFailure(Throwable error) {// 失败
						pullListView.removeFooterView(footer);
						// Refers to the field because the parameter shadows it. Undoing the
						// increment lets the next scroll to the bottom ask for the same page
						// again.
						if (BBSMyreleActivity.this.page > 1) {
							BBSMyreleActivity.this.page--;
						}
						showToast("您的网络不给力呀");
					};

					public void onFinish(String url) {
						// Compares against the literal 10, not pageSize. A total of at most one
						// page (for example sum 7) means there is nothing more to load, so the
						// footer is removed. Because sum is still 0 before the first success, a
						// first failed load also removes it.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// With no rows, the tip image replaces the list; runs after success and
						// failure alike.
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

	public void doBack(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.more:
			// Opens the title screen; the more button is hidden in initData, so this runs only if
			// it is shown again.
			startActivity(new Intent(BBSMyreleActivity.this, BBSTitleRightActivity.class));
			break;
		}
	}

}

/*
 * Shows a paged list of forum posts from the "myreplybbs" request, filtered by a category picked
 * in a horizontal strip above the list. Start-up fetches the categories first, selects the first
 * one and loads page one. After that, tapping a category, pulling to refresh or scrolling to the
 * bottom each reset or advance the shared page counter and call ruleslist, which appends rows to
 * list and refreshes the adapter. ClassId is shared state: each load keeps a copy of it, so
 * responses that arrive after the user has switched category are dropped. A Status of "0" in
 * either response starts the login screen and calls the application's exit.
 */
package com.pelsano.activity.bbs;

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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.TitleAdapter;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.HorizontalListView;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSMyreplyActivity extends TopActivity implements
		View.OnClickListener {
	/**
	 * Row maps built from the JSON objects of each page; the adapter below binds to this same
	 * instance, so it is cleared and appended in place, never replaced.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	/**
	 * Total row count reported by the server as CountNum; paging stops once list.size() reaches
	 * it.
	 */
	private int sum;
	private List<String> idList;
	private View footer;
	private PullListView pullListView;
	private int pageSize = 10;
	private int page = 1;
	SharedPreferences sharedPreferences;
	ImageView tips_image, more;
	private HorizontalListView hListView;
	private List<Map<String, Object>> listTitle;
	private TitleAdapter titleAdapter;
	/**
	 * Category sent with every list request; it stays empty until the category strip has loaded.
	 */
	String ClassId = "";

	/**
	 * 页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * 数据初始化
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		// The UserId and Key stored here go with every request, sent as empty strings when
		// missing.
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("内部论坛");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		// The footer is the loading row; it is added before setAdapter, which older Android
		// versions require for footers.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		more = (ImageView) findViewById(R.id.more);
		more.setVisibility(View.GONE);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		listTitle = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);
		adapter = new SimpleAdapter(this, list, R.layout.bbs_item,
				new String[] { "Title", "EditDate", "EditUserName", "Clicks" },
				new int[] { R.id.Title, R.id.EditDate, R.id.EditUserName,
						R.id.Clicks }) {
			// Labels are rebuilt in code, so the text SimpleAdapter binds from the "from" keys is
			// overwritten; ReCount is filled only here.
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView Title_name = (TextView) view.findViewById(R.id.Title);
				TextView EditUserName = (TextView) view
						.findViewById(R.id.EditUserName);
				TextView Clicks = (TextView) view.findViewById(R.id.Clicks);
				TextView ReCount = (TextView) view.findViewById(R.id.ReCount);
				TextView EditDate = (TextView) view.findViewById(R.id.EditDate);
				EditUserName.setText("发布人："
						+ list.get(position).get("EditUserName").toString());
				Clicks.setText("浏览人数："
						+ list.get(position).get("Clicks").toString());
				ReCount.setText("回复："
						+ list.get(position).get("ReCount").toString());
				EditDate.setText("日期："
						+ list.get(position).get("EditDate").toString());

				if ("1".equals(list.get(position).get("isTop").toString())) { // 置顶贴
					Drawable drawable = getResources().getDrawable(
							R.drawable.news_top);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					Title_name.setCompoundDrawables(drawable,
							null, null, null);
				} else {
					// Rows are recycled, so the icon must be cleared here or a plain post could
					// show the marker of an earlier row.
					Title_name.setCompoundDrawables(null, null, null,
							null);
				}
				
				// Each later flag replaces the left drawable, so a post that is both top and hot
				// shows only the hot icon: hot beats good beats top.
				if ("1".equals(list.get(position).get("isGood").toString())) { // 精品贴
					Drawable drawable = getResources().getDrawable(
							R.drawable.bbs_essence);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					Title_name.setCompoundDrawables(drawable,
							null, null, null);
				}
				
				if ("1".equals(list.get(position).get("isHot").toString())) { // 热门贴
					Drawable drawable = getResources().getDrawable(
							R.drawable.bbs_hot);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					Title_name.setCompoundDrawables(drawable,
							null, null, null);
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		more.setOnClickListener(this);
		pullListView
				.setOnItemClickListener(new ListOnItemClickListener());
		bbsclass(); // 加载分类
	}

	/**
	 * 加载类别名称
	 */
	public void bbsclass() {
		RequestParams params = new RequestParams();
		params.put("method", "bbsclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// The server base URL comes from the networkAddr preference.
		HttpUtil.get(SharedPreferecesUtil.getString(
				getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					// 成功获取数据
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// Categories are appended to listTitle, so each call adds to what is
							// already in the strip.
							JSONArray jsonArray = response.getJSONArray("Data");
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", jsonArray.getJSONObject(i)
										.getString("BBSClassId"));
								map.put("title", jsonArray.getJSONObject(i)
										.getString("BBSClassName"));
								listTitle.add(map);
							}
							titleAdapter.notifyDataSetChanged();
							// The first category becomes the default and triggers the first page
							// load; with no categories nothing is loaded and the empty-state image
							// is not shown.
							if (listTitle.size() > 0) {
								ClassId = listTitle.get(0).get("id").toString();
								ruleslist(page, pageSize);
							}
						} catch (JSONException e) {
						}
					}

					// 获取数据失败
					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}

					public void onFinish(String url) {
					}
				});
	}

	/**
	 * 加载数据
	 */
	public void ruleslist(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "myreplybbs");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ClassId", ClassId);
		// Snapshot of the category this request is for; onSuccess and onFinish compare it with the
		// current ClassId and do nothing on a mismatch, so rows from an old category never mix
		// into the new list.
		final String requestClassId = ClassId;
		HttpUtil.get(SharedPreferecesUtil.getString(
				getApplicationContext(), "userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					// 成功获取数据
					public void onSuccess(JSONObject response) {
						if (!requestClassId.equals(ClassId)) {
							return;
						}
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// Each page's rows are appended after the earlier ones; the total is
							// refreshed from every response.
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray jsonArray = response.getJSONArray("Data");
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(jsonArray
										.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

					// 获取数据失败
					@Override
					public void onFailure(Throwable error) {
						// The footer is dropped on failure so the loading row does not stay
						// visible, and the page counter steps back so the failed page is asked
						// for again.
						if (page > 1 && BBSMyreplyActivity.this.page == page) {
							// The step back happens only while the counter still holds this
							// request's page, and page 1 is never lowered. Example: page 3 fails
							// with the counter at 3, the counter becomes 2, and the next idle
							// scroll at the bottom asks for page 3 again.
							BBSMyreplyActivity.this.page = page - 1;
						}
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}

					public void onFinish(String url) {
						if (!requestClassId.equals(ClassId)) {
							return;
						}
						// A total of 10 or fewer fits in the first page at the default pageSize of
						// 10, so the loading row is not needed.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// An empty result hides the list and shows the tips image instead.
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

	// List滚动事件
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The flag passed is true only while the first row is at the top; a new listener
			// object is created on every scroll callback.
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
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the footer, so this holds when the last row shown is the last
				// row of the list view. Example with sum 23: loads of pages 2 and 3 bring the list
				// to 20 and then 23, after which no more requests are made.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && list.size() < sum) {
					page++;
					ruleslist(page, pageSize);
				}
				// Once every row the server counted is loaded, the loading row is removed.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	// 下拉刷新
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				// Waits one second on a background thread; onPostExecute then runs on the UI
				// thread, where touching the views and the list is allowed.
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					pullListView.onRefreshComplete();
					// Refresh starts over at page 1 for the current category, clearing the old
					// rows before the new ones are appended.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					ruleslist(page, pageSize);
				}

			}.execute();
		}
	}

	/**
	 * 返回
	 */
	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The more button is hidden in initData, so this opens only if it is made visible.
		case R.id.more:
			startActivity(new Intent(BBSMyreplyActivity.this,
					BBSTitleRightActivity.class));
			break;
		}
	}

	// 列表点击
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			try {
				Intent intent = new Intent(BBSMyreplyActivity.this,
						BBSDetailActivity.class);
				// The tap position is shifted down by one before indexing list. Any exception from
				// the lookup or from starting the detail screen is swallowed, so the tap does
				// nothing.
				intent.putExtra("id",
						list.get(position - 1).get("BBSForumId").toString());
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	// 类别点击事件
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page = 1;
			// Reloading a category puts back the loading row if a finished earlier category had
			// removed it.
			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}
			// Changing ClassId before the new request makes responses still pending for the old
			// category be ignored.
			ClassId = listTitle.get(position).get("id").toString();
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page, pageSize);
		}
	};
}

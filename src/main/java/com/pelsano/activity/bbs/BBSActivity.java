/*
 * Shows a paged list of forum posts for the board picked in a horizontal strip of boards. On
 * creation the board list is fetched, the first board's id goes into ClassId, and page 1 of its
 * posts is requested through ruleslist, whose replies append rows to the list bound to the
 * SimpleAdapter. The fields page, sum and ClassId are shared by the board click, the scroll
 * listener, pull-to-refresh and the reply handlers: sum comes from the server's CountNum and
 * limits how far scrolling pages. Tapping a post opens BBSDetailActivity with that post's
 * BBSForumId.
 */
package com.pelsano.activity.bbs;

import android.content.Context;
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

/*
 * 内部讨论
 */
public class BBSActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Backs the SimpleAdapter; replies append to it, while a board change or a refresh clears it
	 * before asking for page 1 again.
	 */
	private List<Map<String, String>> list = null;
	private PullListView pullListView;
	private SimpleAdapter adapter;
	private int pageSize = 10;// 当前页显示个数
	/**
	 * One-based page number; the scroll listener increments it before it requests the next page.
	 */
	private int page = 1;
	/**
	 * Total number of posts for the current board, taken from CountNum; it stays 0 until the first
	 * reply, so no further paging happens before then.
	 */
	private int sum;
	ImageView tips_image, more;
	private View footer;

	SharedPreferences sharedPreferences;

	private List<Map<String, Object>> listTitle;
	private TitleAdapter titleAdapter;
	private HorizontalListView hListView;
	/**
	 * Empty until the board list arrives; then it always holds the id of the board whose posts are
	 * shown.
	 */
	String ClassId = "";
	
	
	
	private List<String> idList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {

		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("内部论坛");
		tips_image = (ImageView) findViewById(R.id.tips_image);

		pullListView = (PullListView) findViewById(R.id.listview);
		// The loading footer is removed once nothing more can be fetched, and re-added when
		// another board is chosen.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		more = (ImageView) findViewById(R.id.more);

		hListView = (HorizontalListView) findViewById(R.id.hlistview);

		listTitle = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);

		adapter = new SimpleAdapter(this, list, // 需要绑定的数据
				R.layout.bbs_item, // 每一行的视图
				new String[] { "Title", "EditDate", "EditUserName", "Clicks" },
				// 动态数组中的数据源的键对应到定义布局的View中
				new int[] { R.id.Title, R.id.EditDate, R.id.EditUserName,
						R.id.Clicks }) {

			// Each row must carry EditUserName, Clicks, ReCount, EditDate, isTop, isGood and
			// isHot, since every value is read with toString; the four keys given to the adapter
			// are overwritten here with labelled text.
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView title = (TextView) view.findViewById(R.id.Title);
				TextView editUserName = (TextView) view
						.findViewById(R.id.EditUserName);
				TextView clicks = (TextView) view.findViewById(R.id.Clicks);
				TextView reCount = (TextView) view.findViewById(R.id.ReCount);
				TextView editDate = (TextView) view.findViewById(R.id.EditDate);

				Map<String, String> item = list.get(position);
				editUserName.setText("发布人："
						+ item.get("EditUserName").toString());
				clicks.setText("浏览人数：" + item.get("Clicks").toString());
				reCount.setText("回复：" + item.get("ReCount").toString());
				editDate.setText("日期：" + item.get("EditDate").toString());

				// 置顶、精华、热门图标，后者优先
				title.setCompoundDrawables(null, null, null, null);
				if ("1".equals(item.get("isTop").toString())) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.news_top);
					// setCompoundDrawables draws with the drawable's own bounds, so they are set
					// to its minimum size first; otherwise nothing visible would appear.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				}
				if ("1".equals(item.get("isGood").toString())) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.bbs_essence);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				}
				// With isTop "1" and isHot "1", the hot icon ends up on the title because this
				// branch runs last and replaces the earlier drawable.
				if ("1".equals(item.get("isHot").toString())) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.bbs_hot);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					title.setCompoundDrawables(drawable, null, null, null);
				}
				return view;
			}
		};
		// 添加并且显示
		pullListView.setAdapter(adapter);
		// The scroll listener both switches pull-to-refresh on and off and triggers loading of
		// further pages.
		pullListView.setOnScrollListener(new ListOnScrollListener());
		more.setOnClickListener(this);
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		// Must run after both adapters are set, because its reply fills listTitle and then calls
		// ruleslist.
		bbsclass();
	}

	/**
	 * Fetches the board list, using the UserId and Key saved in the userinfo preferences and the
	 * server address stored as networkAddr.
	 */
	public void bbsclass() {

		RequestParams params = new RequestParams();

		params.put("method", "bbsclass");
		params.put("userid",
				sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status "0" sends the user to login and exits the app; the reply is
							// not parsed further.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
								return;
							}
							JSONArray jsonArray = response.getJSONArray("Data");
							// An empty board list removes the footer and requests no posts.
							if (jsonArray.length() != 0) {

								for (int i = 0; i < jsonArray
										.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();

									map.put("id", jsonArray.getJSONObject(i)
											.getString("BBSClassId"));
									map.put("title", jsonArray.getJSONObject(i)
											.getString("BBSClassName"));

									listTitle.add(map);
								}

								titleAdapter.notifyDataSetChanged();
								
								// The first board returned becomes the current one before page 1
								// is fetched.
								ClassId = listTitle.get(0)
										.get("id")
										.toString();
								// BBSClassId BBSClassName
								ruleslist(page, pageSize);
							} else {

								pullListView.removeFooterView(footer);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("您的网络不给力呀");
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

	/**
	 * 论坛帖子列表
	 */
	public void ruleslist(final int page, int pageSize) {

		// The page parameter shadows the field of the same name, so the failure handler can
		// compare the page it asked for with the field's current value.
		RequestParams params = new RequestParams();

		params.put("method", "bbslist");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid",
				sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ClassId", ClassId);
		// Captures the board at send time so a late reply can be matched against the board
		// selected when it arrives.
		final String requestClassId = ClassId;

		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
								return;
							}

							// A reply for a board that is no longer selected is ignored.
							if (!requestClassId.equals(ClassId)) {
								return;
							}
							// sum is updated before the rows are added, so the scroll check
							// list.size() < sum uses the newest total.
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray jsonArray = response.getJSONArray("Data");
							// A JSONException stops the loop before any row of this page reaches
							// the list.
							List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
							for (int i = 0; i < jsonArray.length(); i++) {
								rows.add(JsonUtil
										.jsonObj2Map(jsonArray.getJSONObject(i)));
							}
							list.addAll(rows);
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
							showToast("您的网络不给力呀");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// The page counter was already advanced, so it steps back and the failed
						// page is asked for again on the next scroll to the end.
						if (page > 1 && BBSActivity.this.page == page) {
							// Example: scrolling moved page to 3 and that request failed; page
							// drops back to 2, unless a board change or refresh already reset it
							// to 1.
							BBSActivity.this.page = page - 1;
						}
						pullListView.removeFooterView(footer);

						showToast("您的网络不给力呀");
					}

					@Override
					public void onFinish(String url) {
						// Ten matches the default pageSize: for example, with sum 7 every post
						// fits on the first page, so the loading footer goes.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// Swaps the list for the empty-state image when no posts are held after
						// any reply, failed ones included.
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

	@Override
	public void doBack(View view) {
		finish();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();

			// Paging restarts at 1 for the new board, and a footer removed for the old board is
			// put back.
			page = 1;

			if (pullListView.getFooterViewsCount() <= 0) {
				pullListView.addFooterView(footer);
			}
			ClassId = listTitle.get(position)
					.get("id")
					.toString();
			// Cleared before the request, so rows from the previous board never mix with the new
			// board's rows.
			list.clear();
			adapter.notifyDataSetChanged();

			ruleslist(page, pageSize);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.more:
			startActivity(new Intent(this, BBSTitleRightActivity.class));
			break;
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {

				Intent intent = new Intent(BBSActivity.this,
						BBSDetailActivity.class);
				// The tapped position is shifted down by one before indexing list; a tap whose
				// shifted index falls outside list throws, and the exception is swallowed, so
				// nothing opens.
				intent.putExtra(
						"id",
						list.get(position - 1).get("BBSForumId")
								.toString());
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	// 列表滚动监听
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first item is at the top; a new listener
			// is set on every scroll event.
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
			// 当在最后一条时
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 停止滚动
				// 判断滚动到底部
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && list.size() < sum) {
					page++;
					ruleslist(page, pageSize);
				}

				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// 正在滚动
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// 惯性滚动
				break;

			}
		}
	}

	// 下拉刷新
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Waits one second off the UI thread, then resets on the UI thread in onPostExecute.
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
					pullListView.onRefreshComplete();
					// Refresh restarts from page 1 of the current board with an empty list.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					ruleslist(page, pageSize);
				}

			}.execute();
		}

	}
}

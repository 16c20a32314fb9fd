/*
 * Shows a paged list of approval comments for the document whose id arrives in the launching
 * intent. initData builds the adapter over the shared list and requests page one. DocumentComments
 * sends the page, page size, stored user id, key and document id to the address kept in
 * preferences, then appends each returned row to list. The scroll listener asks for the next page
 * when the list stops at its last row, and arms pull-to-refresh only while the first row shows.
 * Refresh resets page to 1 and empties list before fetching again.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.base.MpBaseUI;
import com.pelsano.activity.R;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends MpBaseUI implements View.OnClickListener {
    private View footer;

    private PullListView pullListView;
    private SimpleAdapter adapter;
	/**
	 * Backing data for adapter; rows are appended in place, so notifyDataSetChanged must follow
	 * each change.
	 */
	private List<Map<String, String>> list = null;
	String id;
	private int pageSize = 10;// 每页多少条
	private int page = 1;// 第几页
	/**
	 * Total row count from the server's CountNum; compared with list.size() to tell whether pages
	 * remain.
	 */
	private int sum;
	/**
	 * Set before each request and cleared in onFinish or onFailure, so scrolling cannot start a
	 * second page request while one is pending.
	 */
	private boolean loading;

	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * 描述：初始化列表并加载第一页审批意见
	 * 
	 * @return void
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("审批意见");
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = this.getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before setAdapter, which ListView required on older platform
		// versions.
		pullListView.addFooterView(footer);
		// Keys and view ids pair by position, so DocumentPathOrder fills R.id.DocumentPathOrder
		// and so on; the keys come from fields of each Data object.
		adapter = new SimpleAdapter(this, list, R.layout.comment_item, new String[] {
				"DocumentPathOrder", "DocumentActionName", "EditUserName",
				"Post", "EditDate", "Comments" }, new int[] {
				R.id.DocumentPathOrder, R.id.DocumentActionName,
				R.id.EditUserName, R.id.Post, R.id.EditDate, R.id.Comments });
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		DocumentComments(page, pageSize);
	}

	/**
	 * 描述：审批意见列表
	 * 
	 * @return void
	 */

	public void DocumentComments(final int page, final int PageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentComments");
		params.put("Page", page + "");
		params.put("PageSize", PageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		loading = true;
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							String status = response.getString("Status");
							// A Status of "0" shows the server message, opens the login screen and
							// exits the application.
							if ("0".equals(status)) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray ja = response.getJSONArray("Data");
							// Rows are appended rather than replacing list, so each page adds to
							// what is already shown.
							for (int i = 0; i < ja.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(ja
										.getJSONObject(i)));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinish(String url) {
						loading = false;
						// 总数不超过一页时删除footer
						if (sum <= 10) {
							// With sum 8 the footer is removed after page one; with sum 25 it
							// stays until the scroll listener sees all 25 rows.
							pullListView.removeFooterView(footer);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						loading = false;
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// The one-second wait runs off the main thread, and onPostExecute runs back on it,
			// where the list and adapter are changed.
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
					// page is reset and list cleared before the request, so fresh page-one rows do
					// not land after the old ones.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					DocumentComments(page, pageSize);
				}
			}.execute();
		}

	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the top row is visible; a new listener is set
			// on every scroll callback.
			if (firstVisibleItem == 0) {
				pullListView
						.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!loading && list.size() < sum
						&& pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1)) {
					// getCount includes the footer while it is attached, so reaching the footer
					// when the list stops scrolling requests the next page unless a load is
					// pending or all rows are loaded; page is advanced before the call.
					DocumentComments(++page, pageSize);
				}
				// 已加载全部时删除footer
				if (list.size() == sum) {
					// With sum 25 and pageSize 10, pages give 10, 10 and 5 rows; once list.size()
					// reaches 25 the footer goes.
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	@Override
	public void doBack(View v) {
		// Back simply closes this screen.
		finish();
	}
}

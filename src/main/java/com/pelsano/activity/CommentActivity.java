/*
 * Shows a paged list of approval comments for the document whose id arrives in the intent.
 * DocumentComments requests one page from the address stored in preferences, appends its rows to
 * list and notifies the SimpleAdapter; scrolling to the bottom while idle requests the next page,
 * and pull-to-refresh resets to page 1 and reloads. The footer loading view is removed once the
 * server's total CountNum is reached or a request fails. A response with Status "0" sends the user
 * to login and exits the app.
 */
package com.pelsano.activity;

import android.content.Context;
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
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends TopActivity implements View.OnClickListener {

	private PullListView pullListView;
	private SimpleAdapter adapter;
	private List<Map<String, String>> list = null;
	private int pageSize = 10;
	/**
	 * One-based; incremented before each scroll-triggered request and reset to 1 on refresh.
	 */
	private int page = 1;

	SharedPreferences sharedPreferences;
	String id;
	/**
	 * Total row count reported by the server in CountNum; 0 until the first response arrives.
	 */
	private int sum;
	private View footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.head_title)).setText("审批意见");
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is counted by getCount, which the bottom-of-list check relies on.
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list, R.layout.comment_item, new String[] { "DocumentPathOrder", "DocumentActionName", "EditUserName", "Post", "EditDate", "Comments" }, new int[] {
				R.id.DocumentPathOrder, R.id.DocumentActionName, R.id.EditUserName, R.id.Post, R.id.EditDate, R.id.Comments });
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		DocumentComments(page, pageSize);
	}

	public void DocumentComments(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentComments");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		// User id and Key come from the login preferences; missing values are sent as empty
		// strings.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			public void onStart(String arg0) {
				System.out.println("===" + arg0);
			}

			public void onSuccess(JSONObject arg0) {
				try {
					if ("0".equals(arg0.getString("Status"))) {
						showToast(arg0.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					sum = Integer.parseInt(arg0.getString("CountNum"));
					JSONArray rootJson = arg0.getJSONArray("Data");
					// An item that fails to parse ends the loop with a JSONException; rows already
					// appended stay, but notifyDataSetChanged is skipped.
					for (int i = 0; i < rootJson.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			public void onFinish(String arg0) {
				// A total of 10 or fewer fits in the first page, so the loading footer is dropped;
				// for example CountNum 7 removes it after the first response.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
			}

			public void onFailure(Throwable arg0) {
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			};

		});
	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View arg0) {
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 只有列表在顶部时才允许下拉刷新
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			switch (arg1) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// The last position is the footer, so reaching it means the user has scrolled past
				// the last row.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
					DocumentComments(++page, pageSize);
				}
				// 全部加载完毕时移除底部加载视图
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// 模拟联网或者耗时操作
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The one-second pause runs off the UI thread; onPostExecute then runs on
						// it.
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
					// Clearing and reloading from page 1 replaces all rows; DocumentComments
					// appends them when the response arrives.
					page = 1;
					list.clear();
					DocumentComments(page, pageSize);
				}

			}.execute();
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

	}

}

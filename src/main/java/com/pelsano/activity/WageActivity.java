/*
 * Shows the user's wage records as a paged list, 10 rows per request, fetched from the
 * "networkAddr" endpoint and appended to one list that backs a SimpleAdapter. Stopping the scroll
 * on the last row requests the next page while fewer rows than the server's CountNum are loaded.
 * Pull-to-refresh at the top waits a second, clears the list and reloads page 1. Tapping a row
 * opens ContentActivity with that row's "Content" value as the url extra. The loading flag keeps
 * scrolling from starting a second request while one is pending.
 */
package com.pelsano.activity;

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
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WageActivity extends TopActivity implements View.OnClickListener {
	private SimpleAdapter adapter;
	private PullListView pullListView;
	/**
	 * Holds rows from every loaded page; the adapter reads it directly, so each change is followed
	 * by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = null;
	SharedPreferences sharedPreferences;
	private View footer;
	/**
	 * Total record count reported by the server (CountNum), compared with list.size() to decide
	 * whether more pages exist.
	 */
	private int sum;
	private int pageSize = 10;
	private int page = 1;
	/**
	 * Set true when a request starts and false in onFinish or onFailure.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wage);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", 0);
		((TextView) findViewById(R.id.head_title)).setText("工资查询");
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = WageActivity.this.getLayoutInflater().inflate(R.layout.load,
				null);
		// The footer is added before setAdapter, which older Android list views require.
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list, R.layout.wage_item,
				new String[] { "BeloDate", "RealName", "DeptName",
						"PayWageTotal", "PayRealWage" }, new int[] {
						R.id.BeloDate, R.id.RealName, R.id.DeptName,
						R.id.PayWageTotal, R.id.PayRealWage });
		pullListView.setAdapter(adapter);// 为ListView绑定适配器
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		Wage(page, pageSize);
	}

	public void Wage(int page, int pageSize) {
		loading = true;
		RequestParams params = new RequestParams();
		params.put("method", "Wage");
		// Page numbers start at 1; the refresh listener resets the page to 1.
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					};

					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// CountNum is re-read on every page, so sum always holds the latest
							// total.
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray rootJson = response.getJSONArray("Data");
							// Each Data element becomes one map row whose keys match the adapter's
							// from-array.
							for (int i = 0; i < rootJson.length(); i++) {
								JSONObject person = rootJson.getJSONObject(i);
								list.add(JsonUtil.jsonObj2Map(person));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
						}
					};

					public void onFinish(String url) {
						loading = false;
						// With 10 or fewer records there is no second page, so the footer goes
						// after the first response. For example, CountNum 7 removes it here, while
						// CountNum 25 keeps it until the scroll handler sees 25 rows.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
					};

					@Override
					public void onFailure(Throwable error) {
						loading = false;
						// A failed request removes the footer, so no further pages are requested
						// until a refresh.
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}
				});
	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs a one-second sleep in the background, then on the main thread resets to page 1, clears
	 * the rows, ends the refresh animation and reloads.
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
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
					page = 1;
					// The list is cleared before Wage runs, so page 1 replaces the old rows
					// instead of being appended to them.
					list.clear();
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();// 通知ListView完成刷新的操作
					Wage(page, pageSize);
				}
			}.execute(new Void[0]);
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row is read at arg2 - 1. A click at position 0 gives index -1, which throws; the
			// catch absorbs it and nothing opens.
			try {
				startActivity(new Intent(WageActivity.this,
						ContentActivity.class)
						.putExtra(
								"url",
								list.get(arg2 - 1).get(
										"Content"))
						.putExtra("title", "工资详情"));
			} catch (Exception e) {

			}
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			// arg1 is the first visible position, so pull-to-refresh is enabled only while the
			// list is scrolled to the top. A new listener is set on every scroll callback.
			if (arg1 == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			switch (arg1) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the footer, so this condition holds when the last row is in
				// view. For example, with sum 25 and 10 rows loaded, page 2 brings 20 rows, page 3
				// brings 25, and the next idle removes the footer.
				if (!loading && list.size() < sum
						&& pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {
					// Pre-increment advances the page field before it is passed, so the request
					// asks for the next page.
					Wage(++page, pageSize);
				}
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}
		}
	}
}

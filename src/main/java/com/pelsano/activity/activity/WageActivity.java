/*
 * Shows the user's wage records as a paged list. initData builds a SimpleAdapter over the shared
 * list, attaches scroll and click listeners, and requests page 1. Wage fetches one page with the
 * stored UserId and Key, appends its Data rows to list, and records the server's total in sum.
 * When scrolling stops on the last row and fewer than sum rows are loaded, the scroll listener
 * asks for the next page; the loading flag keeps requests from overlapping. Pulling down at the
 * top clears the list and reloads from page 1, and tapping a row opens its "Content" in
 * ContentActivity.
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
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WageActivity extends TopActivity implements View.OnClickListener{
	SharedPreferences sharedPreferences;
	/**
	 * Backs the adapter. Each map is keyed by the server's field names, rows are only appended,
	 * and the list is emptied only on pull-to-refresh.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	private View footer;
	private int pageSize=10;
	private int page=1;
	/**
	 * The server's total row count from CountNum, compared with list.size() to decide whether more
	 * pages remain.
	 */
	private int sum;
	private PullListView pullListView;
	/**
	 * True from the start of a Wage call until onFinish or onFailure, so scrolling cannot start a
	 * second request for the same page.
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
		list=new ArrayList<Map<String,String>>();
		sharedPreferences=getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("工资查询");
		pullListView = (PullListView)findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// Added before setAdapter, which older Android ListView versions require for footer views.
		pullListView.addFooterView(footer);// 确保footView在所有Item的最后

		// Keys map to view ids by position: BeloDate goes to R.id.BeloDate, RealName to
		// R.id.RealName, and so on through PayRealWage.
		adapter=new SimpleAdapter(this, list, R.layout.wage_item,
				new String[]{"BeloDate","RealName","DeptName","PayWageTotal","PayRealWage"},
				new int[]{R.id.BeloDate,R.id.RealName,R.id.DeptName,R.id.PayWageTotal,R.id.PayRealWage});
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		Wage(page,pageSize);
	}

	/**
	 * Page numbers are 1-based and sent as strings. This request uses the lowercase key "userid",
	 * unlike "UserId" in other calls.
	 */
	public void Wage(int Page,int PageSize) {
		loading = true;
		RequestParams params = new RequestParams();
		params.put("method", "Wage");
		params.put("Page", Page+"");
		params.put("PageSize", PageSize+"");
		params.put("userid",sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key",""));

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler(){
					@Override
					public void onStart(String url) {
						MyLogger.showloge("==="+url);
					}


					@Override
					public void onSuccess(JSONObject response) {

						try {

							// Status "0" is handled by showing the message, starting LoginActivity
							// and exiting through SysApplication.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),LoginActivity.class));
								SysApplication.getInstance().exit();
							}

							// Overwritten on every page, so sum always holds the latest total the
							// server reported.
							sum= Integer.parseInt(response.getString("CountNum"));
							JSONArray jsonArray=response.getJSONArray("Data");
							for(int i=0;i<jsonArray.length();i++){
								list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
							}
							// 通知listView刷新数据
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
						}

					}
					@Override
					public void onFinish(String url) {
						loading = false;
						// With pageSize 10, a total of 10 or fewer fits on the first page, so the
						// loading footer is dropped. For example, CountNum 8 removes it after the
						// first load, while CountNum 25 keeps it until list.size() reaches 25.
						if(sum<=10){
							pullListView.removeFooterView(footer);
						}

					}

					// Drops the footer and clears loading so that a later scroll can try again.
					@Override
					public void onFailure(Throwable error) {
						loading = false;
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}
				});
	}



	@Override
	public void doBack(View view) {
		WageActivity.this.finish();
	}

	@Override
	public void onClick(View view) {
	}

	
	
	//1.设置刷新接口
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		/**
		 * Waits one second on a background thread. onPostExecute then runs on the UI thread, where
		 * it resets page to 1, empties the list, ends the pull animation and requests page 1
		 * again.
		 */
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// 模拟一下网络
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					page=1;
					list.clear();
					// 通知listView刷新数据
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();/* 执行完毕后，回复到初始画面 */
					Wage(page,pageSize);
				}
			}.execute();
		}
	}

	// 2.滚动监听
	private class ListOnScrollListener implements AbsListView.OnScrollListener{

		/**
		 * Pull-to-refresh is enabled only while the first visible item is index 0. A new
		 * TopOnRefreshListener is created on every scroll event.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 判断是否在顶部
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 获取最后可见条目的索引=最后条目的索引
				if (!loading && list.size() < sum
						&& pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {
					// Advances page by one. For example, with 10 of 25 rows loaded and the last
					// position visible, page goes from 1 to 2 and rows 11 to 20 are requested.
					// getCount includes the footer, so the check passes when the footer row is on
					// screen.
					page=++page;
					Wage(page,pageSize);
				}
				if (list.size() == sum) {        //数据全部加载完毕无法触发滚动事件，因为listview把foot显示出来了
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			try {
				// The position is shifted down by one before indexing list. Any exception from the
				// lookup, such as an index outside list, is swallowed and nothing opens.
				startActivity(new Intent(WageActivity.this, ContentActivity.class).putExtra("url", list.get(position-1).get("Content")).putExtra("title","工资详情"));
			}catch (Exception e){}
		}
	}

}

/*
 * Shows a paged list of vehicle-use records. onResume resets to page 1, clears the shared list and
 * calls UseCarList, which appends one page of server results and stores the total count in sum.
 * The scroll listener enables pull-to-refresh only at the top and loads the next page when
 * scrolling stops on the last row. A refresh waits one second off the main thread, then reloads
 * page 1. Tapping a row opens CarDetailActivity with that record's AutoFeeId and flag "0".
 */
package com.pelsano.gwyc;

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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarListActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Shared with the adapter; every page request appends to it, so it must be cleared before page
	 * 1 is reloaded.
	 */
	private List<Map<String, String>> list = null;
	private PullListView pullListView;
	private SimpleAdapter adapter;
	private View footer;
	SharedPreferences sharedPreferences;
	/**
	 * Total record count from the last successful response (CountNum); it is 0 until one arrives
	 * and drives the footer and paging checks.
	 */
	private int sum = 0;
	private int pageSize = 10;
	/**
	 * Current page number, starting at 1; the idle-scroll handler increments it before each
	 * further request.
	 */
	private int page = 1;
	ImageView tips_image;
	// 图片加载
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("用车记录");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		// The loading footer is added before setAdapter, which older ListView versions require for
		// footer views.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);

		adapter = new SimpleAdapter(this, list, R.layout.car_list_item,
				new String[] { "AutoNo", "ApplyTime", "CurrState", "UserName",
						"AddrStar", "AddrEnd", "Reason" }, new int[] {
						R.id.AutoNo, R.id.ApplyTime, R.id.CurrState,
						R.id.UserName, R.id.AddrStar, R.id.AddrEnd, R.id.Reason }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// After default binding, three text fields get a label prefix, the image is loaded
				// from the stored imageServerUrl joined with Pic, and the CurrState background is
				// picked as on the detail screen.
				View view = super.getView(position, convertView, parent);
				TextView AddrStar = (TextView) view.findViewById(R.id.AddrStar);
				TextView AddrEnd = (TextView) view.findViewById(R.id.AddrEnd);
				TextView Reason = (TextView) view.findViewById(R.id.Reason);
				TextView CurrState = (TextView) view
						.findViewById(R.id.CurrState);
				AddrStar.setText("始发地：" + ((String) list.get(position).get("AddrStar")).toString());
				AddrEnd.setText("目的地：" + ((String) list.get(position).get("AddrEnd")).toString());
				Reason.setText("事由：" + ((String) list.get(position).get("Reason")).toString());
				ImageView EditUserPic = (ImageView) view
						.findViewById(R.id.Pic);
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
								+ ((String) list.get(position).get("Pic"))
										.toString(), EditUserPic);
				if (((String) list.get(position).get("CurrState")).toString()
						.equals("流转中")) {
					CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
				} else if (((String) list.get(position).get("CurrState"))
						.toString().equals("拟稿")) {
					CurrState.setBackgroundColor(Color.parseColor("#81bc03"));
				} else {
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
		// This runs on every resume and reloads from page 1 into a cleared list.
		page = 1;
		list.clear();
		// Notifying right after the clear keeps the ListView from using the old row count while
		// the new request is in flight.
		adapter.notifyDataSetChanged();
		UseCarList(page, pageSize);
	}

	/**
	 * p is the 1-based page and ps the page size. The user id and key come from the "userinfo"
	 * preferences and default to an empty string.
	 */
	public void UseCarList(int p, int ps) {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarList");
		params.put("Page", p + "");
		params.put("PageSize", ps + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String tag) {

						MyLogger.showloge("===" + tag);
					}

					@Override
					public void onSuccess(JSONObject jobj) {
						try {
							// Status "0" shows the server message, opens the login screen and
							// exits the application. Any other status sets sum and appends this
							// page's rows.
							if ("0".equals(jobj.getString("Status"))) {
								showToast(jobj.getString("Message"));
								startActivity(new Intent(getApplicationContext(),
	                                    LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								sum = Integer.parseInt(jobj.getString("CountNum"));
								JSONArray rootJson = jobj.getJSONArray("Data");
								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil
											.jsonObj2Map(rootJson
													.getJSONObject(i)));
								}
							}
						} catch (JSONException e) {
						}
						// A JSONException is silently dropped, but the adapter is still notified,
						// so rows appended before the failure are shown.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String tag) {
						// When the total fits in one page of 10, the footer is removed; for
						// example, sum 7 removes it, and sum 25 keeps it.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// An empty list swaps the list for the tips image, and a non-empty list
						// reverses the swap.
						if (list.size() == 0) {
							tips_image.setVisibility(ViewGroup.VISIBLE);
							pullListView.setVisibility(ViewGroup.GONE);
						} else {
							tips_image.setVisibility(ViewGroup.GONE);
							pullListView.setVisibility(ViewGroup.VISIBLE);
						}

					}

					@Override
					public void onFailure(Throwable e) {
						// A failed request only removes the footer and leaves the list and sum
						// unchanged.
						pullListView.removeFooterView(footer);
					}
				});
	}

	public void doBack(View view) {
		finish();

	}

	/**
	 * The footer check reads the list size before the clear: with 25 rows loaded, the footer is
	 * removed and not re-added; with 8 rows, it is removed and added back. Page 1 is then
	 * requested into the emptied list.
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
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					page = 1;
					pullListView.removeFooterView(footer);
					if (list.size() <= 10) {
						pullListView.addFooterView(footer);
					}
					list.clear();
					UseCarList(page, pageSize);
				}

			}.execute();
		}
	}

	// list滚动事件监听
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first visible item is at position 0, and
			// every scroll callback passes a new listener object.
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

				// When scrolling stops with the last position visible (footer included in
				// getCount) and more than 10 records exist, the next page is requested. For
				// example, with sum 25, pages 2 and 3 load on successive stops at the bottom.
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1) && sum > 10) {
					UseCarList(++page, pageSize);
				}
				// The footer is removed once the loaded count equals the total, for example 25
				// rows loaded of 25.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}

		}

	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The list index is the click position minus one, so position 1 opens the first
				// record. Any exception, such as index -1 from position 0, is ignored.
				startActivity(new Intent(CarListActivity.this,
						CarDetailActivity.class).putExtra("id",
						list.get(position - 1).get("AutoFeeId")).putExtra(
						"flag", "0"));
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onClick(View v) {

	}

}

/*
 * Shows a paged list of car-use approval records in two tabs, where AuditState 0 requests server
 * method "UseCarAutid" and AuditState 1 requests "UseCarAutided". UseCarList fetches one page and
 * appends its rows to the list that backs the SimpleAdapter. A tab click, a pull-to-refresh, or
 * onResume while check is 1 each reset page to 1, re-add the footer, clear the list and fetch
 * again. Scrolling to the bottom loads the next page. Tapping a row opens CarDetailActivity with
 * that row's AutoFeeId and a flag string that depends on the tab.
 */
package com.pelsano.activity.gwyc;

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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarListSpActivity extends TopActivity implements View.OnClickListener {
	private SimpleAdapter adapter;
	private PullListView pullListView;
	private View footer;

	/**
	 * Backing data for the adapter: each response appends to it, and every reset clears it in
	 * place so the adapter keeps the same instance.
	 */
	private List<Map<String, String>> list = null;

	/**
	 * Total record count (CountNum) from the last successful response; the footer and paging
	 * checks compare against it.
	 */
	private int sum = 0;
	private int pageSize = 10;
	/**
	 * One-based page number, sent as "Page"; the scroll listener increments it just before
	 * fetching the next page.
	 */
	private int page = 1;

	SharedPreferences sharedPreferences;

	TextView text1, text2;
	ImageView tips_image;
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	/**
	 * Selected tab: 0 for the first tab, 1 for the second; it picks the server method and the
	 * detail flag, and it is captured per request so that stale responses are ignored.
	 */
	int AuditState = 0;
	
	/**
	 * Static, so it is shared by every instance; onResume reloads only when it equals 1 and then
	 * sets it back to 0.
	 */
	static int check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_sp_list);
		SysApplication.getInstance().addActivity(this);

		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = this.getSharedPreferences("userinfo",
				MODE_PRIVATE);

		TextView txtTitle = (TextView) findViewById(R.id.head_title);
		txtTitle.setText("车辆审批");

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		tips_image = (ImageView) findViewById(R.id.tips_image);

		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list, R.layout.car_list_item,
				new String[] { "AutoNo", "ApplyTime", "CurrState", "UserName",
						"AddrStar", "AddrEnd", "Reason" }, new int[] {
						R.id.AutoNo, R.id.ApplyTime, R.id.CurrState,
						R.id.UserName, R.id.AddrStar, R.id.AddrEnd,
						R.id.Reason }) {
			// Each row map must hold AddrStar, AddrEnd, Reason, Pic and CurrState, because every
			// value is read with toString(); this override adds label prefixes, loads the photo
			// and colours the state cell.
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				TextView AddrStar = (TextView) view.findViewById(R.id.AddrStar);
				TextView AddrEnd = (TextView) view.findViewById(R.id.AddrEnd);
				TextView Reason = (TextView) view.findViewById(R.id.Reason);
				TextView CurrState = (TextView) view
						.findViewById(R.id.CurrState);

				AddrStar.setText("始发地："
						+ list.get(position).get("AddrStar").toString());
				AddrEnd.setText("目的地："
						+ list.get(position).get("AddrEnd").toString());
				Reason.setText("事由："
						+ list.get(position).get("Reason").toString());

				ImageView checkInImage = (ImageView) view
						.findViewById(R.id.Pic);
				// The image URL is the stored imageServerUrl followed directly by the row's Pic
				// value, with no separator added.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("Pic").toString(),
						checkInImage);

				// Only the exact state "流转中" gets the blue background; every other state,
				// including an empty one, gets orange.
				if (list.get(position).get("CurrState").toString()
						.equals("流转中")) {
					CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
				} else {
					CurrState.setBackgroundColor(Color.parseColor("#FFA500"));
				}

				return view;
			}
		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());

		text1.setOnClickListener(this);
		text2.setOnClickListener(this);

		UseCarList(page, pageSize);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(check==1)
		{	
			check=0;

			// This reset matches the tab and refresh paths: start again at page 1, with an empty
			// list, after rebuilding the footer.
			page = 1;
			pullListView.removeFooterView(footer);
			// The footer is always re-added here; onFinish drops it when the total fits one page.
			pullListView.addFooterView(footer);
			list.clear();
			UseCarList(page, pageSize);
		}
	}
	
	
	public void UseCarList(final int page, final int pageSize) {
	
		RequestParams params = new RequestParams();
		// If the tab changes before this request answers, onSuccess and onFinish see state !=
		// AuditState and drop the response, so the other tab's rows never mix into the list.
		final int state = AuditState;

		if (AuditState == 0) {
			params.put("method", "UseCarAutid");
		} else {
			params.put("method", "UseCarAutided");
		}
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			public void onSuccess(JSONObject response) {
				if (state != AuditState)
					return;

				try {
					// Status "0" shows the server message, opens LoginActivity and exits the app
					// through SysApplication, adding no rows.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// A JSONException, such as a missing key, is swallowed; rows parsed before
						// it stay in the list, and the adapter is still notified below.
						sum = Integer.parseInt(response.getString("CountNum"));
						JSONArray jsonArray = response.getJSONArray("Data");
						for (int i = 0; i < jsonArray.length(); ++i) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							list.add(JsonUtil.jsonObj2Map(jsonObj));
						}
					}
				} catch (JSONException e) {
				}
				adapter.notifyDataSetChanged();
			}

			public void onFinish(String content) {
				if (state != AuditState)
					return;
				// The limit 10 matches the default pageSize: a CountNum of 7 removes the footer at
				// once, while 25 keeps it for later pages.
				if (sum <= 10)
					pullListView.removeFooterView(footer);
				// An empty result hides the list and shows tips_image in its place.
				if (list.size() == 0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				} else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				// Unlike the other callbacks, this one does not check the captured state, so a
				// late failure also removes the footer from the current tab.
				pullListView.removeFooterView(footer);
			}

		});

	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			text1.setBackgroundResource(R.drawable.tab_bg_click);
			text2.setBackgroundResource(R.drawable.tab_bg);
			text1.setTextColor(getResources().getColor(R.color.topcolor));
			text2.setTextColor(getResources().getColor(R.color.maop_text_color));

			// Switching to the first tab restarts paging from page 1 with a cleared list.
			AuditState = 0;

			page = 1;
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			UseCarList(page, pageSize);

			break;

		case R.id.text2:

			text1.setBackgroundResource(R.drawable.tab_bg);
			text2.setBackgroundResource(R.drawable.tab_bg_click);
			text1.setTextColor(getResources().getColor(R.color.maop_text_color));
			text2.setTextColor(getResources().getColor(R.color.topcolor));

			// Same reset as the first tab, but with AuditState 1.
			AuditState = 1;

			page = 1;
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			UseCarList(page, pageSize);

			break;
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {

				// The list index is position minus one; an index outside the list throws, and the
				// empty catch turns that click into a no-op.
				if (AuditState == 0) {
					startActivity(new Intent(CarListSpActivity.this,
							CarDetailActivity.class).putExtra(
							"id",
							list.get(position - 1).get("AutoFeeId"))
							.putExtra("flag", "1"));
				} else {
					startActivity(new Intent(CarListSpActivity.this,
							CarDetailActivity.class).putExtra(
							"id",
							list.get(position - 1).get("AutoFeeId"))
							.putExtra("flag", "0"));
				}

			} catch (Exception e) {
			}
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is armed only while the first item is at the top; a new listener
			// object is installed on every scroll callback.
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
				// Example with sum 25 and pageSize 10: with 10 rows and page 1 the bottom fetches
				// page 2, and with 20 rows it fetches page 3. The size >= page*pageSize check
				// stops a second request while the previous page has not yet arrived.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {
					// 滚动到底部
					if (sum > 10 && list.size() < sum && list.size() >= page * pageSize) {
						UseCarList(++page, pageSize);
					}
				}
				// Once every record is loaded, the footer is removed; with sum 25 this happens at
				// 25 rows.
				if (list.size() == sum)
					pullListView.removeFooterView(footer);
			}
		}
	}

	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {
		public void onRefresh() {
			// Sleeps one second on a background thread, then, on the UI thread, ends the refresh
			// animation and reloads from page 1.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1 * 1 * 1000);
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
					pullListView.addFooterView(footer);
					list.clear();
					UseCarList(page, pageSize);
				}
			}.execute();
		}
	}
}

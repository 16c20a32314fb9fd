/*
 * Shows a paged list of the vehicles out on a chosen day, fetched from the server's UseCarDyna
 * method. initData binds an adapter to the shared list and asks for the first page, and UseCarDyna
 * appends each returned page to that list and refreshes the total sum and the heading. The day
 * offset CurrDay and the page counter are shared by the day buttons, the scroll listener and the
 * pull-to-refresh listener, which each reset or advance them before calling UseCarDyna. A footer
 * row stays while more rows may load and is removed once the list reaches sum. Tapping a row opens
 * CarDetailActivity with that row's AutoFeeId.
 */
package com.pelsano.gwyc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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

public class CarOutListActivity extends TopActivity implements View.OnClickListener {
	TextView number;
	private PullListView pullListView;
	private View footer;
	/**
	 * Backing data for adapter; it is cleared and appended in place, never replaced, so
	 * notifyDataSetChanged picks up every change.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	Button up_day, down_day;
	ImageView tips_image;

	SharedPreferences sharedPreferences;

	/**
	 * Server total (CountNum) for the current day across all pages, not the size of one page; it
	 * decides footer removal and whether another page is requested.
	 */
	private int sum = 0;
	private int pageSize = 10;
	/**
	 * 1-based page number, reset to 1 on every day change and every refresh.
	 */
	private int page = 1;

	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.go_out_photo) // resource or drawable
			.showImageForEmptyUri(R.drawable.go_out_photo) // resource or drawable
			.showImageOnFail(R.drawable.go_out_photo) // resource or drawable
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

	/**
	 * Day offset sent to the server: 0 is the starting day, up_day decrements it and down_day
	 * increments it, and down_day is disabled on reaching 0 again, so the buttons keep it at or
	 * below 0.
	 */
	int CurrDay = 0;
	String ThisTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.car_out_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {

		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", 0);

		((TextView) findViewById(R.id.head_title)).setText("用车动态");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		number = (TextView) findViewById(R.id.number);
		up_day = (Button) findViewById(R.id.up_day);
		down_day = (Button) findViewById(R.id.down_day);

		tips_image = (ImageView) findViewById(R.id.tips_image);
		// sum is still 0 here, so the heading shows 0 until the first response arrives.
		number.setText(Html.fromHtml("今日外出车辆共<font color='red' >" + sum + "</font>辆"));
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// The key array feeds the matching views, then getView rewrites three of them with
		// prefixed labels, loads the picture and colours the state.
		adapter = new SimpleAdapter(this, list, R.layout.car_list_item, new String[] { "AutoNo", "ApplyTime", "CurrState", "UserName", "AddrStar", "AddrEnd", "Reason" }, new int[] {
				R.id.AutoNo, R.id.ApplyTime, R.id.CurrState, R.id.UserName, R.id.AddrStar, R.id.AddrEnd, R.id.Reason }) {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				TextView AddrStar = (TextView) view.findViewById(R.id.AddrStar);
				TextView AddrEnd = (TextView) view.findViewById(R.id.AddrEnd);
				TextView Reason = (TextView) view.findViewById(R.id.Reason);

				TextView CurrState = (TextView) view.findViewById(R.id.CurrState);
				AddrStar.setText("始发地：" + list.get(position).get("AddrStar").toString());
				AddrEnd.setText("目的地：" + list.get(position).get("AddrEnd").toString());

				Reason.setText("事由：" + list.get(position).get("Reason").toString());

				ImageView EditUserPic = (ImageView) view.findViewById(R.id.Pic); // 头像

				// The picture URL is the stored imageServerUrl with the row's Pic value appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("Pic").toString(),
						EditUserPic);
				// Only the state "流转中" gets blue; every other state gets orange.
				if (list.get(position).get("CurrState").toString().equals("流转中")) {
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

		up_day.setOnClickListener(this);
		down_day.setOnClickListener(this);

		UseCarDyna(page, pageSize);

	}

	/**
	 * Results are appended to list, so callers that start a new day or refresh clear list first;
	 * all parameters are sent as strings, with user id and key read from the userinfo preferences.
	 */
	public void UseCarDyna(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "UseCarDyna");
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay", "" + CurrDay);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String requestURL) {
				MyLogger.showloge("===" + requestURL);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Map<String, String> map;
				try {
					// Status "0" sends the user to LoginActivity and exits the whole application
					// instead of showing data.
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						sum = Integer.parseInt(response.getString("CountNum"));
						ThisTime = response.getString("ThisTime");
						JSONArray rootJson = response.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++) {
							map = JsonUtil.jsonObj2Map(rootJson.getJSONObject(i));
							list.add(map);
						}

					}
				} catch (JSONException e) {
				}

				// Runs even when parsing threw, so the heading then keeps the previous ThisTime
				// and sum.
				number.setText(Html.fromHtml(ThisTime + "外出车辆共<font color='red' >" + sum + "</font>辆"));

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish(String requestURL) {
				// A total of 10 or fewer fits in one page of pageSize 10, so no further load can
				// happen and the footer goes.
				if (sum <= 10)
					pullListView.removeFooterView(footer);

				// An empty result hides the list and shows the tips image instead.
				if (list.size() == 0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				} else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				// Dropping the footer on failure leaves no loading row behind.
				pullListView.removeFooterView(footer);
			}
		});

	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_day:

			// Moving one day back enables down_day again. The footer is re-added only when the
			// previous day's list held at most 10 rows, because the size is read before
			// list.clear().
			CurrDay--;
			page = 1;
			down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
			down_day.setEnabled(true);
			down_day.setTextColor(getResources().getColor(R.color.white));
			pullListView.removeFooterView(footer);
			if (list.size() <= 10)
				pullListView.addFooterView(footer);
			list.clear();
			UseCarDyna(page, pageSize);
			break;
		case R.id.down_day:

			CurrDay++;
			// Back at the starting day, down_day is greyed out and disabled.
			if (CurrDay == 0) {
				down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
				down_day.setEnabled(false);
				down_day.setTextColor(getResources().getColor(R.color.maop_right_text_color));
			}
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10)
				pullListView.addFooterView(footer);
			list.clear();
			UseCarDyna(page, pageSize);
			break;

		default:
			break;
		}

	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// position出现右加1
			try {
				// The extra "flag" is "0", and any exception from the lookup is swallowed, so a
				// tap on a row with no data does nothing.
				startActivity(new Intent(CarOutListActivity.this, CarDetailActivity.class).putExtra("id", list.get(position - 1).get("AutoFeeId")).putExtra("flag", "0"));
			} catch (Exception e) {
			}
		}

	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row is at the top; each scroll event
			// installs a new listener with that flag.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Loads the next page only when idle on the last row, the server total is above
				// one page of 10, the current page has arrived and rows remain; page is incremented
				// before the call, so the first load past the end asks for page 2.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
					if (sum > 10 && list.size() < sum && list.size() >= page * pageSize)
						UseCarDyna(++page, pageSize);
				}

				// Once the loaded rows equal the server total, the footer is removed because no
				// further page will be requested.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			default:
				break;
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// One-second pause on the background thread before the reload runs on the
						// UI thread.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// On the UI thread: the refresh indicator is closed, then paging restarts at
					// page 1 for the current CurrDay with the list cleared.
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					page = 1;
					pullListView.removeFooterView(footer);
					if (list.size() <= 10)
						pullListView.addFooterView(footer);
					list.clear();
					UseCarDyna(page, pageSize);
				}
			}.execute();
		}

	}

}

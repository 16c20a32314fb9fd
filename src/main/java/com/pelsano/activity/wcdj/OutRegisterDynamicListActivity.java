/*
 * Shows a paged list of staff out-of-office records for one day, fetched from the server address
 * kept in the "userinfo" preferences. initData builds a SimpleAdapter over the shared list of row
 * maps and requests page 1. atteoutlist appends each reply's Data rows to that list and refreshes
 * the adapter. The day buttons, pull-to-refresh and scroll stops at the bottom either reset or
 * advance page and call atteoutlist again. Replies only append, so each page-1 call is preceded by
 * clearing list, and the fields sum, page, loading and requestSeq are shared by all these paths.
 */
package com.pelsano.activity.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutRegisterDynamicListActivity extends TopActivity implements
		View.OnClickListener {

	private PullListView pullListView;
	/**
	 * Row maps from the server's Data arrays, in arrival order. It backs the adapter directly, so
	 * changes show only after notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * Total row count from CountNum in the latest accepted reply. Paging and footer removal
	 * compare list size against it.
	 */
	private int sum = 0;
	TextView number;
	String ThisTime;
	SharedPreferences sharedPreferences;
	private SimpleAdapter adapter;
	/**
	 * Day offset sent as CurrDay. up_day subtracts one, down_day adds one, and down_day is
	 * disabled when the offset returns to 0.
	 */
	int CurrDay = 0;
	/**
	 * Loading row appended below the list. It is removed once all sum rows are shown, when
	 * everything fits in one page of 10, or when a request fails.
	 */
	private View footer;
	Button up_day;
	Button down_day;
	// 图片库
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	// 没有数据的时候图片
	ImageView tips_image;
	// 页码
	private int pageSize = 10;
	/**
	 * Last page requested. Scroll loads advance it; day changes and refresh set it back to 1.
	 */
	private int page = 1;
	/**
	 * True from the moment a request is sent until onFinish, so a second scroll stop cannot send a
	 * duplicate page request.
	 */
	private boolean loading = false;
	/** Bumped by each page-1 request; a reply to an older one is dropped. */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register_dynamic_list);
		// Registers this activity with SysApplication, whose exit() is called when the server
		// answers with Status 0.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("外出动态");
		number = (TextView) findViewById(R.id.number);
		up_day = (Button) findViewById(R.id.up_day);
		down_day = (Button) findViewById(R.id.down_day);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		// The header starts at 0 people under a "today" label. The server's ThisTime and CountNum
		// replace it after the first reply.
		number.setText((Html.fromHtml("今日外出人员共" + "<font color='red' >" + sum
				+ "</font>" + "人")));
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is attached before setAdapter, an order older ListView versions require for
		// footers to appear.
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(OutRegisterDynamicListActivity.this, list,
				R.layout.out_register_dynamic_list_item, new String[] {
						"EditUserName", "Remark", "OutAddr" }, new int[] {
						R.id.EditUserName, R.id.Remark, R.id.OutAddr }) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled through convertView, so every branch below sets visibility,
				// text and click handlers explicitly instead of relying on the inflated defaults.
				View view = super.getView(position, convertView, parent);
				TextView tv_distance = (TextView) view
						.findViewById(R.id.Days);
				// Days is shown with an hours suffix; for example, a value of 3 renders as "共3小时".
				tv_distance.setText("共" + list.get(position).get("Days") + "小时");
				final TextView tv = (TextView) view.findViewById(R.id.OutAddr);
				// The navigation destination is "Longitude,latitude" from the row; for example,
				// Longitude 120.1 and latitude 30.2 give "120.1,30.2".
				final String dest = list.get(position).get("Longitude")
						.toString()
						+ ","
						+ list.get(position).get("latitude").toString();
				final String destName = list.get(position).get("OutAddr")
						.toString();
				// Tapping the address opens ContentActivity on a map navigation page for this
				// destination. The place name is URL-encoded so spaces or ampersands in it cannot
				// break the query.
				tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OutRegisterDynamicListActivity.this,
								ContentActivity.class);
						intent.putExtra(
								"url",
								"http://m.amap.com/navi/?dest="
										+ dest
										+ "&destName="
										+ Uri.encode(destName)
										+ "&hideRouteIcon=1&key=YOUR_AMAP_KEY");
						intent.putExtra("title", "地图");
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				// An empty OutAddr shows a not-yet-signed-in label instead of an address.
				if (list.get(position).get("OutAddr").equals("")) {
					tv.setText("还未签到");
				} else {
					tv.setText(list.get(position).get("OutAddr"));
				}
				LinearLayout layout2 = (LinearLayout) view
						.findViewById(R.id.layout2);
				TextView AuditUser = (TextView) view
						.findViewById(R.id.AuditUser);
				TextView AuditMsg = (TextView) view.findViewById(R.id.AuditMsg);
				ImageView more = (ImageView) view
						.findViewById(R.id.against);
				// AuditState picks the review panel: "-1" shows the reviewer's comment with the
				// against icon, "0" hides the panel, and any other value shows it with the agreed
				// icon.
				if ("-1".equals(list.get(position).get("AuditState"))) {
					layout2.setVisibility(View.VISIBLE);
					more.setImageResource(R.drawable.against_ico);
					AuditUser.setText(list.get(position).get("AuditUser")
							+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
				} else if ("0".equals(list.get(position).get("AuditState"))) {
					layout2.setVisibility(View.GONE);
				} else {
					AuditUser.setText(list.get(position).get("AuditUser")
							+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					layout2.setVisibility(View.VISIBLE);
					more.setImageResource(R.drawable.agreed_ico);
				}
				TextView time = (TextView) view.findViewById(R.id.time);
				time.setText(list.get(position).get("StarDate") + "-"
						+ list.get(position).get("EndDate"));
				ImageView imageView = (ImageView) view.findViewById(R.id.Pic);
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// Photo URLs are the imageServerUrl preference followed by the row's relative
				// path.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(),
								"userinfo", "imageServerUrl")
								+ list.get(position).get("Pic"), imageView,
						defaultDisplayImageOptions);
				// FilesNo holds the attachment paths; an empty value hides all three thumbnails.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// The string is split by ArrayUtils.convertStrToArray2. Two or three parts
					// fill that many thumbnails; any other count loads the whole FilesNo string as
					// a single path into image1.
					String file[] = ArrayUtils.convertStrToArray2(list.get(
							position).get("FilesNo"));
					if (file.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ file[0], image1,
										defaultDisplayImageOptions);
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ file[1], image2,
										defaultDisplayImageOptions);
					} else if (file.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ file[0], image1,
										defaultDisplayImageOptions);
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ file[1], image2,
										defaultDisplayImageOptions);
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ file[2], image3,
										defaultDisplayImageOptions);
					} else {
						imageLoader
								.displayImage(
										SharedPreferecesUtil.getString(
												getApplicationContext(),
												"userinfo",
												"imageServerUrl")
												+ list.get(position).get(
														"FilesNo"), image1,
										defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail opens ViewPagerActivity with the unsplit FilesNo string plus the
				// name of the tapped slot.
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image1"));
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image3"));
					}
				});
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		up_day.setOnClickListener(this);
		down_day.setOnClickListener(this);
		// The first load uses page 1 and CurrDay 0.
		atteoutlist(page, pageSize);
	}

	/**
	 * 获取外出动态列表
	 */
	public void atteoutlist(int currpage, int pagesize) {
		RequestParams params = new RequestParams();
		params.put("method", "atteoutlist");
		// Only page-1 requests start a new sequence; later pages reuse the current number. As a
		// result, a later-page reply is also dropped once a newer page 1 has been sent. Example:
		// requestSeq is 3 while page 2 is in flight with seq 3; tapping up_day sends page 1 with
		// seq 4, and the late page-2 reply is discarded.
		final int seq = currpage == 1 ? ++requestSeq : requestSeq;
		params.put("Page", currpage + "");
		params.put("PageSize", pagesize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay", CurrDay + "");
		// Set before sending and cleared in onFinish, which the scroll listener checks before
		// paging.
		loading = true;
		HttpUtil.get(
				SharedPreferecesUtil.getString(this.getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart(String request) {
						MyLogger.showloge("===" + request);
					}

					@Override
					public void onSuccess(JSONObject msg) {
						if (seq != requestSeq) {
							return;
						}
						String status;
						try {
							// Status "0" is handled as a rejected session: the server Message is
							// shown, the login screen is started and the app exit routine runs.
							if ("0".equals(msg.getString("Status"))) {
								status = msg.getString("Message");
								showToast(status);
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// Rows are appended, not replaced, which is why every page-1
								// caller clears list first.
								sum = Integer.parseInt(msg.getString("CountNum"));
								ThisTime = msg.getString("ThisTime");
								JSONArray array = msg.getJSONArray("Data");
								for (int i = 0; i < array.length(); i++) {
									list.add(JsonUtil
											.jsonObj2Map(array.getJSONObject(i)));
								}
							}
						} catch (JSONException e) {
						}
						// If parsing threw, the header still shows whatever ThisTime and sum held
						// before.
						number.setText(Html.fromHtml(ThisTime + "外出人员共"
								+ "<font color='red' >" + sum + "</font>"
								+ "人"));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String request) {
						loading = false;
						// A total of 10 or fewer fits in the first page, so no further pages will
						// load and the footer goes.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// An empty result swaps the list for the tips image.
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
						// The footer is removed so the loading row does not stay visible with no
						// request pending.
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}
				});
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_day:// 上一天
			// Moving back a day re-enables down_day so the user can step forward again.
			CurrDay = CurrDay - 1;
			page = 1;
			down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
			down_day.setEnabled(true);
			down_day.setTextColor(getResources()
					.getColor(R.color.white));
			// Removing the footer before adding it keeps exactly one footer attached. The list
			// is cleared before the size check.
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			atteoutlist(page, pageSize);
			break;
		case R.id.down_day:// 下一天
			CurrDay = CurrDay + 1;
			// Reaching offset 0 disables and greys down_day.
			if (CurrDay == 0) {
				down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
				down_day.setEnabled(false);
				down_day.setTextColor(getResources().getColor(
						R.color.maop_right_text_color));
			}
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			atteoutlist(page, pageSize);
			break;
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first visible item is position 0 and
			// disabled otherwise. A new listener is passed on every scroll callback.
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
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// When scrolling stops on the last row (getCount includes the footer) and the
				// total exceeds one page, the next page is requested. page advances on each such
				// stop while rows remain and no request is pending.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {
					// Example with sum 25: page 1 gives 10 rows, and the next bottom stop loads
					// page 2 for 20 rows. The stop after that loads page 3 for 25 rows, after
					// which list.size() equals sum and paging ends.
					if (sum > 10 && list.size() < sum && !loading) {
						page++;
						atteoutlist(page, pageSize);
					}
				}
				// When every row is present, the loading footer is no longer needed. This also
				// holds when both sum and list size are 0.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Row taps do nothing; the address and thumbnail views inside each row carry their own
		 * handlers.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// The one-second sleep runs in doInBackground, off the UI thread. onPostExecute runs
			// on the UI thread, where the views and list can be changed.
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
					page = 1;
					list.clear();
					// The adapter learns of the cleared list before the new request, so no stale
					// rows are displayed while the reply is pending.
					adapter.notifyDataSetChanged();
					atteoutlist(page, pageSize);
				}
			}.execute();
		}
	}
}

/*
 * Shows one day of sign-in records in a pull-to-refresh list, for the current user or for a user
 * picked on another screen, fetched from the server address stored in the "userinfo" preferences.
 * initData binds the views and a SimpleAdapter over the shared list, then calls attesignlist.
 * Every reload path (the day buttons, pull-down refresh, returning from the user picker) re-adds
 * the loading footer, clears list and then calls attesignlist, which appends the parsed rows and
 * removes the footer when the response arrives. CurrDay and CurrUserId carry the day offset and
 * the chosen user into each request. requestSeq lets only the newest request's success, finish and
 * failure callbacks touch the UI.
 */
package com.pelsano.kqdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignListActivity extends TopActivity implements OnClickListener {
	private PullListView pullListView;
	/**
	 * Rows backing the adapter, one string map per record, keyed by the server field names plus
	 * "number". attesignlist only appends to it, so every reload clears it first.
	 */
	private List<Map<String, String>> list = null;
	/**
	 * Record count from CountNum in the latest accepted response, shown in the number text view.
	 */
	private int sum = 0;
	Button up_day, down_day;
	TextView head_title;
	private SimpleAdapter adapter;
	private View footer;
	SharedPreferences sharedPreferences;
	ImageView tips_image, more;
	TextView number;
	/**
	 * Shows the go_out_photo placeholder while loading, for an empty URI and on failure, and
	 * caches in memory and on disk. Only the three photo thumbnails use these options; the Pic
	 * image loads without them.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();
	/**
	 * Day holds the CurrDay string returned by the server and is prefixed to the count line.
	 */
	String Day, ThisTime;
	/**
	 * Day offset sent as CurrDay. up_day subtracts 1, down_day adds 1, and a down_day click that
	 * brings it back to 0 disables down_day.
	 */
	int CurrDay = 0;
	/**
	 * Empty means the request leaves out CurrUserId. It is set from "AuditUserId" when the picker
	 * returns result code 1.
	 */
	String CurrUserId = "";
	/** Sequence number of the latest request; responses to earlier requests are ignored. */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(sharedPreferences.getString("RealName", ""));
		number = (TextView) findViewById(R.id.number);
		up_day = (Button) findViewById(R.id.up_day);
		down_day = (Button) findViewById(R.id.down_day);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		more = (ImageView) findViewById(R.id.more);
		number.setText(Html.fromHtml("共<font color='red' >" + sum + "</font>次签到"));
		pullListView = (PullListView) findViewById(R.id.listview);

		// The footer is the loading indicator. It is added here before setAdapter because older
		// ListView versions reject addFooterView once an adapter is set.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);

		// Maps four keys to the item's text views. The getView override adds the map link, the Pic
		// image and up to three photo thumbnails on top of that binding.
		adapter = new SimpleAdapter(this, list, R.layout.atteclock_item,
				new String[] { "SignTime", "Address", "Remark", "number" },
				new int[] { R.id.SignTime, R.id.Address, R.id.Remark,
						R.id.number }) {
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView Address = (TextView) view.findViewById(R.id.Address);
				// The destination is "Longitude,latitude", so Longitude "120.1" and latitude
				// "30.2" give "120.1,30.2".
				final String dest = ((String) list.get(position).get(
						"Longitude")).toString()
						+ ","
						+ ((String) list.get(position).get("latitude"))
								.toString();
				final String destName = ((String) list.get(position).get(
						"Address")).toString();
				Address.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignListActivity.this,
								ContentActivity.class);
						// destName is Uri.encode'd so that spaces and non-ASCII address text
						// survive inside the query string opened by ContentActivity.
						String url = "http://m.amap.com/navi/?dest=" + dest
								+ "&destName=" + Uri.encode(destName)
								+ "&hideRouteIcon=1&key=YOUR_AMAP_KEY";
						intent.putExtra("url", url);
						intent.putExtra("title", "地图");
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				ImageView pic = (ImageView) view.findViewById(R.id.Pic);
				// The image URL is the stored imageServerUrl with the row's Pic path appended.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(),
								"userinfo", "imageServerUrl")
								+ list.get(position).get("Pic"), pic);
				final ImageView image1 = (ImageView) view
						.findViewById(R.id.image1);
				final ImageView image2 = (ImageView) view
						.findViewById(R.id.image2);
				final ImageView image3 = (ImageView) view
						.findViewById(R.id.image3);
				String[] picPaths;
				// An empty PicPath hides all three thumbnails.
				if (((String) list.get(position).get("PicPath")).equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					// Visibility is set on every bind because recycled convertView rows may still
					// carry GONE from a previous row.
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// Two or three parts fill that many thumbnails in order. Any other count,
					// including one part or four, loads the whole unsplit PicPath string into
					// image1 and hides the other two.
					picPaths = ArrayUtils.convertStrToArray2((String) list.get(
							position).get("PicPath"));
					if (picPaths.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + picPaths[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + picPaths[1], image2,
								defaultDisplayImageOptions);
					} else if (picPaths.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + picPaths[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + picPaths[1], image2,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + picPaths[2], image3,
								defaultDisplayImageOptions);

					} else {
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl")
										+ list.get(position).get("PicPath"),
								image1, defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail opens ViewPagerActivity with the row's raw PicPath string and the
				// name of the slot that was tapped.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								(list.get(position).get("PicPath")))
								.putExtra("img", "image1"));
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								(list.get(position).get("PicPath")))
								.putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								(list.get(position).get("PicPath")))
								.putExtra("img", "image3"));
					}
				});
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		// The scroll listener turns pull-to-refresh on and off; item clicks do nothing.
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		up_day.setOnClickListener(this);
		down_day.setOnClickListener(this);
		more.setOnClickListener(this);
		attesignlist();
	}

	/** 获取签到信息 */
	public void attesignlist() {
		// The request captures its own number. Any later call raises requestSeq, so callbacks from
		// older requests return early instead of appending stale rows or hiding the footer.
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "attesignlist");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("typeVer", "1");
		params.put("CurrDay", "" + CurrDay);
		// CurrUserId is sent only after a user has been picked.
		if (!CurrUserId.equals("")) {
			params.put("CurrUserId", CurrUserId);
		}
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject json) {
						if (seq != requestSeq) {
							return;
						}
						try {

							// Status "0" shows the server Message. Any other status is parsed:
							// each Data element becomes a row numbered from 1 by its position,
							// appended to list.
							if (!("0").equals(json.getString("Status"))) {
								sum = Integer.parseInt(json
										.getString("CountNum"));
								Day = json.getString("CurrDay");
								JSONArray rootJson = json.getJSONArray("Data");
								for (int i = 0; i < rootJson.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("number", (i + 1) + "");
									map.put("Address", rootJson
											.getJSONObject(i).getString(
													"Address"));
									map.put("SignTime", rootJson
											.getJSONObject(i).getString(
													"SignTime"));
									map.put("Remark", rootJson.getJSONObject(i)
											.getString("Remark"));
									map.put("Pic", rootJson.getJSONObject(i)
											.getString("Pic"));
									map.put("PicPath", rootJson.getJSONObject(i)
											.getString("PicPath"));
									map.put("Longitude", rootJson
											.getJSONObject(i).getString(
													"Longitude"));
									map.put("latitude", rootJson
											.getJSONObject(i).getString(
													"latitude"));
									list.add(map);
								}

								adapter.notifyDataSetChanged();
							} else {
								showToast(json.getString("Message"));
							}
						} catch (JSONException e) {
						}
						// The count line updates whether or not parsing succeeded. Before any Day
						// arrives it shows just the count; with Day "X" and sum 3 it reads
						// "X共3次签到".
						number.setText(Html.fromHtml((Day == null ? "" : Day)
								+ "共<font color='red' >" + sum + "</font>次签到"));
						adapter.notifyDataSetChanged();
					}

					public void onFinish(String url) {
						if (seq != requestSeq) {
							return;
						}
						// removeFooterView returns true while a copy is attached. The loop removes
						// every copy, because two quick reloads each add the footer before either
						// response removes it.
						while (pullListView.removeFooterView(footer)) {
						}
						// An empty result swaps the list for tips_image.
						if (list.size() == 0) {
							tips_image.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
						} else {
							tips_image.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
						}
					};

					@Override
					public void onFailure(Throwable e) {
						if (seq != requestSeq) {
							return;
						}
						// Rows are left as they are; the reload paths cleared them before the
						// request.
						while (pullListView.removeFooterView(footer)) {
						}
						showToast("您的网络不给力呀");
					}
				});
	}

	public void doBack(View v) {
		finish();
	}

	/*** 下拉刷新 */
	private class TopOnRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits one second on a background thread, then reloads on the UI thread in
			// onPostExecute.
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
					// Ends the refresh animation, then follows the same footer, clear and request
					// sequence as the other reload paths.
					pullListView.onRefreshComplete();
					pullListView.addFooterView(footer);
					list.clear();
					attesignlist();
				}

			}.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. Result 1 means a user was picked and saved to
		// "AuditUserId" and "AuditUser", which this branch reads back.
		switch (resultCode) {
		case 1:
			CurrUserId=sharedPreferences.getString("AuditUserId", "");
			head_title.setText(sharedPreferences.getString("AuditUser", ""));
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ListOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class ListOnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first visible item is position 0. A new
			// TopOnRefreshListener is passed on every scroll callback.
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
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_day:
			// Stepping the offset down re-enables and restyles down_day so the user can step
			// forward again.
			CurrDay -= 1;
			down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
			down_day.setEnabled(true);
			down_day.setTextColor(getResources().getColor(R.color.white));
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		case R.id.down_day:
			CurrDay += 1;
			// Back at offset 0, down_day is greyed and disabled, so this button cannot raise the
			// offset past 0 from there.
			if (CurrDay == 0) {
				down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
				down_day.setEnabled(false);
				down_day.setTextColor(getResources().getColor(
						R.color.maop_right_text_color));
			}
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		case R.id.more:
			// Request code 1; the picker's result is handled in onActivityResult.
			startActivityForResult(new Intent(SignListActivity.this,
					TitleRightActivity.class), 1);
			break;
		}
	}
}

/*
 * Shows one user's attendance sign-ins for a single day as a scrolling list, with the day and user
 * changeable from the screen. Every reload follows the same order: show the loading footer, clear
 * the rows, then call attesignlist. attesignlist queries the server address stored in the
 * "userinfo" preferences and appends the returned rows to the shared list that backs the adapter.
 * The request's finish callback removes the footer and swaps between the list and an empty-state
 * image. Each row's adapter view opens a map for its address and a photo viewer for its pictures,
 * and a pull-down gesture at the top of the list triggers a reload.
 */
package com.pelsano.activity.kqdk;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignListActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Backing data for the adapter, one map per sign-in. The adapter reads its keys, and some
	 * click handlers read them again when a view is tapped.
	 */
	private List<Map<String, String>> list = null;
	private View footer;
	private PullListView pullListView;
	private SimpleAdapter adapter;
	/**
	 * Total sign-in count reported by the server as CountNum; it stays 0 until the first
	 * successful response.
	 */
	private int sum = 0;
	/**
	 * Counts issued requests so that a response can tell whether a newer request has replaced it.
	 */
	private int requestSeq = 0;
	Button up_day, down_day;
	SharedPreferences sharedPreferences;
	TextView number;
	TextView head_title;
	String ThisTime;
	ImageView tips_image, more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(sharedPreferences.getString("RealName", ""));
		number = (TextView) findViewById(R.id.number);
		up_day = (Button) findViewById(R.id.up_day);
		down_day = (Button) findViewById(R.id.down_day);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		more = (ImageView) findViewById(R.id.more);
		number.setText(Html.fromHtml("共<font color='red' >" + sum
				+ "</font>次签到"));
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// The SimpleAdapter binds SignTime, Address, Remark and the 1-based "number" to text
		// views. The getView override adds the click handlers and image loading that SimpleAdapter
		// cannot do by itself.
		adapter = new SimpleAdapter(this, list, R.layout.atteclock_item,
				new String[] { "SignTime", "Address", "Remark", "number" },
				new int[] { R.id.SignTime, R.id.Address, R.id.Remark,
						R.id.number }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = convertView;
				view = super.getView(position, view, parent);
				TextView Address = (TextView) view.findViewById(R.id.Address);
				// Builds the map destination as "longitude,latitude". Every row that attesignlist
				// creates carries both keys.
				final String dest = list.get(position).get("Longitude")
						.toString()
						+ ","
						+ list.get(position).get("latitude").toString();
				final String destName = list.get(position).get("Address")
						.toString();
				Address.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SignListActivity.this,
								ContentActivity.class);
						// The address name is URI-encoded because it is placed inside a query
						// string. type 1 is passed to ContentActivity together with the url and
						// title.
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
				/***
				 * 加载头像
				 */
				ImageView Pic = (ImageView) view.findViewById(R.id.Pic);
				// The avatar path is relative, so it is joined to the stored imageServerUrl. This
				// call does not pass defaultDisplayImageOptions.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("Pic"), Pic);
				/***
				 * 加载图片
				 */
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// An empty PicPath hides all three thumbnails. Otherwise the split result decides
				// how many are shown.
				if (list.get(position).get("PicPath").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// A split into 2 parts fills image1 and image2, and a split into 3 parts fills
					// all three. Any other count treats the whole PicPath as one path for image1
					// alone.
					String result[] = ArrayUtils.convertStrToArray2(list.get(
							position).get("PicPath"));
					if (result.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl") + result[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl") + result[1], image2,
								defaultDisplayImageOptions);
					} else if (result.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl") + result[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl") + result[1], image2,
								defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl") + result[2], image3,
								defaultDisplayImageOptions);
					} else {
						imageLoader.displayImage(SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")
								+ list.get(position).get("PicPath"), image1,
								defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail passes the full unsplit PicPath plus a tag naming which image was
				// tapped, so ViewPagerActivity can choose where to start.
				image1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("PicPath")).putExtra(
								"img", "image1"));
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("PicPath")).putExtra(
								"img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("PicPath")).putExtra(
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
		more.setOnClickListener(this);
		// Starts the first load with CurrDay 0 and no CurrUserId, so the server's default user is
		// queried.
		attesignlist();
	}

	public void attesignlist() {
		// Example: the user taps up_day twice quickly, so requests 2 and 3 are issued. If response
		// 2 arrives after request 3 was sent, requestSeq is already 3 and that response is dropped
		// instead of mixing its rows into the new day's list.
		final int seq = ++requestSeq;
		RequestParams params = new RequestParams();
		params.put("method", "attesignlist");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("typeVer", "1");
		params.put("CurrDay", "" + CurrDay);
		// CurrUserId is sent only after another user has been picked in TitleRightActivity.
		// Otherwise the request carries just the logged-in UserId and Key.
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
					public void onSuccess(JSONObject response) {
						if (seq != requestSeq) {
							return;
						}
						try {
							String Status = response.getString("Status");
							// Status "0" means the server refused the request, and its Message is
							// shown. Any other status is parsed as data.
							if ("0".equals(Status)) {
								showToast(response.getString("Message"));
							} else {
								sum = Integer.parseInt(response
										.getString("CountNum"));
								// The server's own day label is kept in Day and later shown in
								// front of the count.
								Day = response.getString("CurrDay");
								JSONArray dataarr = response
										.getJSONArray("Data");
								for (int i = 0; i < dataarr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									// Row numbers are 1-based positions in this response; the
									// first sign-in shows "1".
									map.put("number", i + 1 + "");
									map.put("Address", dataarr.getJSONObject(i)
											.getString("Address"));
									map.put("SignTime", dataarr.getJSONObject(i)
											.getString("SignTime"));
									map.put("Remark", dataarr.getJSONObject(i)
											.getString("Remark"));
									map.put("Pic", dataarr.getJSONObject(i)
											.getString("Pic"));
									map.put("PicPath", dataarr.getJSONObject(i)
											.getString("PicPath"));
									map.put("Longitude",
											dataarr.getJSONObject(i).getString(
													"Longitude"));
									map.put("latitude",
											dataarr.getJSONObject(i).getString(
													"latitude"));
									// Rows are appended, not replaced. Callers clear list before
									// calling attesignlist, so one response makes up the whole
									// list.
									list.add(map);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// A parse error empties the list and returns early, so the count text
							// keeps its previous value.
							list.clear();
							adapter.notifyDataSetChanged();
							showToast("数据解析失败");
							return;
						}
						// Shows the day label and count with the count in red. For example, Day
						// "2023-05-01" (a sample label) and sum 3 display as that label followed
						// by 共3次签到.
						number.setText(Html.fromHtml(Day + "共<font color='red' >"
								+ sum + "</font>次签到"));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String url) {
						// The footer is the loading indicator added before each reload, so it is
						// removed here on completion.
						pullListView.removeFooterView(footer);
						// An empty result hides the list and shows tips_image instead.
						if (list.size() == 0) {
							tips_image.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
						} else {
							tips_image.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A failed request removes the loading footer and shows a network error
						// message.
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}
				});

	}

	@Override
	public void doBack(View view) {
		finish();
	}

	String Day = "";
	String CurrUserId = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled; TitleRightActivity is started from the more button with
		// request code 1. The chosen user's id and name are read from preferences rather than from
		// the returned Intent.
		switch (resultCode) {
		case 1:
			CurrUserId = sharedPreferences.getString("AuditUserId", "");
			head_title.setText(sharedPreferences.getString("AuditUser", ""));
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_day:
			// CurrDay is a day offset sent to the server. down_day moves it toward 0 and is
			// disabled when it reaches 0, so the offset cannot go above 0 this way. Example:
			// starting at -2, two taps reach 0 and lock the button.
			CurrDay++;
			if (CurrDay == 0) {
				down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
				down_day.setEnabled(false);
				down_day.setTextColor(this.getResources().getColor(
						R.color.maop_right_text_color));
			}
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		case R.id.up_day:
			// Moving back a day always makes a later day reachable again, so down_day is
			// re-enabled and restyled here.
			CurrDay--;
			down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
			down_day.setEnabled(true);
			down_day.setTextColor(this.getResources()
					.getColor(R.color.white));
			pullListView.addFooterView(footer);
			list.clear();
			attesignlist();
			break;
		case R.id.more:
			startActivityForResult(new Intent(this,
					TitleRightActivity.class), 1);
			break;

		default:
			break;
		}

	}

	/**
	 * Day offset passed to the server as CurrDay; each change to it is followed by a full reload.
	 */
	int CurrDay = 0;
	/** 设置显示图片的效果 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true).build();

	/**
	 * 刷新
	 * */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// The background task only waits one second. The refresh itself happens in
			// onPostExecute on the UI thread, which ends the pull animation and then runs the
			// usual reload sequence.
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
					adapter.notifyDataSetChanged();// 刷新适配器
					pullListView.onRefreshComplete(); // 通知列表刷新结束
					pullListView.addFooterView(footer);
					list.clear();
					attesignlist();
				}

			}.execute();
		}
	}

	/**
	 * 列表项滑动
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row is at the top. A new listener is
			// installed on every scroll callback, and the boolean tells PullListView whether the
			// pull gesture is allowed.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),
						false);
			}

		}

	}

	/**
	 * 项被点击
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Taps on a whole row do nothing; the address and thumbnail views inside each row handle
		 * their own taps.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of records fetched from a server, each with dates, hours, an
 * address with coordinates, an audit result and up to three attachment images. The list can be
 * filtered by audit state through two tabs. atteoutlist sends one page request carrying the stored
 * user id and key. A successful response appends its rows as string maps to list, which the
 * SimpleAdapter renders through its overridden getView. The fields page, sum, AuditState, list and
 * footer are shared by every path. A tab click, a pull refresh or result code 1 first resets page
 * to 1 and clears list, then requests again. Scrolling to the end while idle requests the next
 * page.
 */
package com.pelsano.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the two tab views text1 and text2, which switch the
 * audit-state filter.
 */
public class AuditListActivity extends TopActivity implements OnClickListener {

	private SimpleAdapter adapter;

	private PullListView pullListView;

	/**
	 * Backing rows for the adapter. The same instance is passed to SimpleAdapter, so add and clear
	 * become visible after notifyDataSetChanged; it must never be reassigned after initData.
	 */
	private List<Map<String, String>> list = null;

	private View footer;

	/**
	 * Total row count reported by the server's CountNum. It decides whether more pages exist and
	 * when the loading footer can be removed.
	 */
	private int sum = 0;

	private int pageSize = 10;

	/**
	 * One-based page number. It is advanced by scrolling, rolled back on failure, and reset to 1
	 * by every reload path. The thresholds against 10 elsewhere are literals, so changing pageSize
	 * alone leaves them at 10.
	 */
	private int page = 1;

	SharedPreferences sharedPreferences;

	TextView text1,text2;

	ImageView tips_image;

	/**
	 * The same placeholder drawable is used for loading, empty and failed images, with memory and
	 * disk caching. Only the attachment images pass these options; the Pic avatar call passes
	 * none.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register_audit_list);
		// Registers with the application instance whose exit() onSuccess calls when the server
		// returns Status 0.
		SysApplication.getInstance().addActivity(AuditListActivity.this);
		initData();
	}

	public void initData() {
		// Created before the adapter, because the adapter keeps this reference.
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("外出审批");
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		// The footer is added before setAdapter, since older ListView versions reject
		// addFooterView after an adapter is set.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list,
				R.layout.out_register_audit_list_item, new String[] {
						"EditUserName", "Days", "Remark","OutAddr" }, new int[] {
						R.id.EditUserName, R.id.Days, R.id.Remark,R.id.OutAddr }) {
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				// super binds the four mapped keys first. Days and OutAddr are then rewritten
				// here, so the plain bound values never stay on screen.
				View superView = super.getView(position, convertView, parent);
				TextView Days = (TextView) superView.findViewById(R.id.Days);
				// For example, a Days value of "8" is shown as "共8小时".
				Days.setText("共" + list.get(position).get("Days") + "小时");
				TextView OutAddr = (TextView) superView.findViewById(R.id.OutAddr);
				// get returns null for an absent key and toString on null throws, so every row
				// needs Longitude, latitude and OutAddr. With Longitude 120.1 and latitude 30.2,
				// dest becomes "120.1,30.2".
				final String dest = list.get(position).get("Longitude").toString()+ "," + list.get(position).get("latitude").toString();
				final String destName = list.get(position).get("OutAddr").toString();
				OutAddr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AuditListActivity.this,ContentActivity.class);
						// Only destName is URI-encoded, because it can hold spaces or non-ASCII
						// text; dest is plain numbers and a comma.
						String urls ="http://m.amap.com/navi/?dest="+dest+"&destName="+Uri.encode(destName)+"&hideRouteIcon=1&key=YOUR_AMAP_KEY";
						intent.putExtra("url",urls);
						intent.putExtra("title", "地图");
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				// An empty address shows placeholder text instead of a blank line.
				if (list.get(position).get("OutAddr").equals("")) {
					OutAddr.setText("还未签到");
				}else{
					OutAddr.setText(list.get(position).get("OutAddr"));
				}
				TextView time = (TextView) superView.findViewById(R.id.time);
				time.setText(list.get(position).get("StarDate") + "-"+ list.get(position).get("EndDate"));

				ImageView pic = (ImageView) superView.findViewById(R.id.Pic);
				// The avatar URL is the stored imageServerUrl preference followed by the row's Pic
				// value.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ list.get(position).get("Pic"), pic);

				final Button btn_update = (Button) superView.findViewById(R.id.btn_update);
				final Button btn_signin = (Button) superView.findViewById(R.id.btn_signin);

				btn_update.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 1, but onActivityResult switches on resultCode, so the
						// request code plays no part in the reload.
						startActivityForResult(new Intent(getApplicationContext(),
								AtteOutActivity.class).putExtra("flag", "1"),1);
					}
				});

				btn_signin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the row's Remark and AtteOutId to the sign-in screen; request
						// code 2 is likewise ignored by onActivityResult.
						startActivityForResult(new Intent(getApplicationContext(),
								SignInActivity.class).putExtra("Remark",list.get(position).get("Remark")).putExtra("AtteOutId",list.get(position).get("AtteOutId")),2);
					}
				});

				LinearLayout layout1 = (LinearLayout) superView.findViewById(R.id.layout1);
				LinearLayout layout2 = (LinearLayout) superView.findViewById(R.id.layout2);

				TextView AuditUser = (TextView) superView.findViewById(R.id.AuditUser);
				TextView AuditMsg = (TextView) superView.findViewById(R.id.AuditMsg);

				TextView sp = (TextView) superView.findViewById(R.id.sp);
				ImageView against = (ImageView) superView.findViewById(R.id.against);
				// Views are recycled through convertView, so each branch sets visibility
				// explicitly rather than relying on defaults. "-1" shows the opinion block with
				// the reject icon and hides both buttons. "0" hides both blocks and shows the
				// pending label. Any other value, such as "1", shows the agree icon and offers
				// sign-in only while SignState is "0".
				if ("-1".equals(list.get(position).get("AuditState"))) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					btn_update.setVisibility(View.GONE);
					btn_signin.setVisibility(View.GONE);
					sp.setText("");
					AuditUser.setText(list.get(position).get("AuditUser")+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					against.setImageResource(R.drawable.against_ico);

				} else if ("0".equals(list.get(position).get("AuditState"))) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					sp.setText("未审批");
					btn_update.setVisibility(View.GONE);
					if ("0".equals(list.get(position).get("SignState"))) {
						btn_signin.setVisibility(View.GONE);
					} else {
						btn_signin.setVisibility(View.GONE);
					}
				} else {
					layout2.setVisibility(View.VISIBLE);
					sp.setText("已审批");
					btn_update.setVisibility(View.GONE);
					AuditUser.setText(list.get(position).get("AuditUser")+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					against.setImageResource(R.drawable.agreed_ico);
					if ("0".equals(list.get(position).get("SignState"))) {
						btn_signin.setVisibility(View.VISIBLE);
						layout1.setVisibility(View.GONE);
					} else {
						btn_signin.setVisibility(View.GONE);
						layout1.setVisibility(View.GONE);
					}
				}

				ImageView image1 = (ImageView) superView.findViewById(R.id.image1);
				ImageView image2 = (ImageView) superView.findViewById(R.id.image2);
				ImageView image3 = (ImageView) superView.findViewById(R.id.image3);


				// FilesNo must be present, as equals on null throws. An empty value hides all
				// three slots.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// The split result picks the layout. Two parts fill two slots and three parts
					// fill three. Any other count, including one or four, loads the whole unsplit
					// FilesNo string into image1 alone.
					String[] img = ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
					if (img.length==2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage( SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ img[0], image1,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ img[1], image2,defaultDisplayImageOptions);
					}else if (img.length==3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage( SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ img[0], image1,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ img[1], image2,defaultDisplayImageOptions);
						imageLoader.displayImage( SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ img[2], image3,defaultDisplayImageOptions);
					} else{
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+ list.get(position).get("FilesNo"), image1,defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}

				}
				// Every slot opens ViewPagerActivity with the full FilesNo string plus the tapped
				// slot's name. Hidden slots cannot be tapped, so setting listeners on them is
				// harmless.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image1"));
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				return superView;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		// First load uses page 1 and AuditState 0 from the field initializer.
		atteoutlist(page, pageSize);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child returning result code 1 resets to the first tab's state 0 and reloads from
		// page 1.
		switch (resultCode) {
		case 1:
			page=1;
			pullListView.removeFooterView(footer);
			// This check uses the size before clear(). With 25 rows loaded, the footer stays
			// removed; with 8, it is re-added.
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			AuditState=0;
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The parameters shadow the fields, so this request uses the passed page while the field page
	 * may already have moved on.
	 */
	public void atteoutlist(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "waitoralready");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay", "my");
		params.put("AuditState", AuditState + "");
		// These captured values let the callbacks recognise stale responses. If the tab changes
		// before a reply arrives, AuditState differs and the reply's rows are dropped instead of
		// landing in the other tab's list.
		final int requestAuditState = AuditState;
		final int requestPage = page;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							// Status "0" is checked before the audit-state match. It shows the
							// server message, opens LoginActivity and calls exit(), whichever tab
							// issued the request.
							if ("0".equals(jsonObject.getString("Status"))) {
								showToast(jsonObject.getString("Message"));
								startActivity(new Intent(getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else if (requestAuditState == AuditState) {
								// A non-numeric CountNum throws NumberFormatException, which the
								// JSONException catch does not handle.
								sum = Integer.parseInt(jsonObject.getString("CountNum"));
								JSONArray rootJson = jsonObject.getJSONArray("Data");
								// Rows are appended, never replaced, so callers clear list before
								// requesting page 1.
								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
								}
							}
						} catch (JSONException e) {
						}
						// The adapter is notified even when parsing threw part-way, so any rows
						// already appended are shown.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String url) {
						// A total of 10 or fewer fits in one page, so the loading footer is
						// dropped.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// An empty result swaps the list for tips_image.
						if (list.size()==0) {
							tips_image.setVisibility(View.VISIBLE);
							pullListView.setVisibility(View.GONE);
						}else{
							tips_image.setVisibility(View.GONE);
							pullListView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Undoes the ++page from scrolling so the next scroll retries the same
						// page. For example, page 2→3 fails and page goes back to 2. This is
						// skipped for page 1, or when a reset has already changed page.
						if (requestPage > 1 && AuditListActivity.this.page == requestPage) {
							AuditListActivity.this.page--;
						}
						pullListView.removeFooterView(footer);
					}
				});
	}

	public void doBack(View v) {
		finish();
	}

	private class ListOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is only enabled while the list is scrolled to the top
			if (firstVisibleItem == 0) {
				// The listener object is rebuilt on every scroll callback. The boolean enables
				// pulling only while the first item is at the top.
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// The last visible position equals getCount()-1 only when the final view, such as
				// the footer, is on screen. Pre-increment advances the field before it is passed.
				if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
					if (sum > 10) {
						atteoutlist(++page, pageSize);
					}
				}
				// Once all rows are loaded the footer is removed. For example, with sum 23 this
				// happens after the third page brings list to 23.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}

				break;
			}
		}

	}

	private class TopOnRefreshListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			// Waits one second off the UI thread, then finishes the pull animation and reloads
			// page 1 of the current tab. Unlike onActivityResult, it keeps AuditState.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... arg0) {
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

					if (list.size()<=10) {
						pullListView.addFooterView(footer);
					}
					list.clear();
					adapter.notifyDataSetChanged();
					atteoutlist(page, pageSize);
				}
			}.execute(new Void[0]);
		}
	}

	private class ListOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position,
				long id) {

			// List positions are one higher than list indexes. The footer's position maps to index
			// list.size() and fails the bound check. Only pending rows, AuditState "0", open
			// AuditActivity.
			if (position - 1 < list.size() && "0".equals(list.get(position - 1).get("AuditState"))) {
				startActivityForResult(new Intent(AuditListActivity.this,
						AuditActivity.class)
						.putExtra("AtteOutId", list.get(position - 1).get("AtteOutId"))
						.putExtra("Days",
								"共" + list.get(position - 1).get("Days") + "小时")
						.putExtra("time",
								list.get(position - 1).get("StarDate") + "-"+ list.get(position - 1).get("EndDate"))
						.putExtra("Remark", list.get(position - 1).get("Remark"))
						.putExtra("OutAddr", list.get(position - 1).get("OutAddr"))
						.putExtra("FilesNo", list.get(position - 1).get("FilesNo")),1);

			}

		}
	}

	/**
	 * 0 selects the first tab, 1 the second. It is sent with every request and compared in
	 * onSuccess.
	 */
	int AuditState = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			text1.setBackgroundResource(R.drawable.tab_bg_click);
			text2.setBackgroundResource(R.drawable.tab_bg);
			text1.setTextColor(getResources().getColor(R.color.topcolor));
			text2.setTextColor(getResources().getColor(R.color.maop_text_color));
			// AuditState is set before the request, because atteoutlist reads the field and any
			// reply still in flight must see the new value and be discarded.
			AuditState=0;
			page=1;
			pullListView.removeFooterView(footer);
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		case R.id.text2:
			text1.setBackgroundResource(R.drawable.tab_bg);
			text2.setBackgroundResource(R.drawable.tab_bg_click);
			text1.setTextColor(getResources().getColor(R.color.maop_text_color));
			text2.setTextColor(getResources().getColor(R.color.topcolor));
			// Same reset sequence as the first tab, with state 1.
			AuditState=1;
			page=1;
			pullListView.removeFooterView(footer);
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		}
	}
}

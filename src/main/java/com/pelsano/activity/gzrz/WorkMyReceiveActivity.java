/*
 * Shows a paged, pull-to-refresh list of entries in one of three tabs, each row with an avatar,
 * date range, period icon, audit state and up to three attachment thumbnails. initData builds the
 * row adapter over the shared list of maps and requests page 1. Repolist appends each reply's Data
 * rows to that list and stores CountNum in sum. The scroll listener asks for the next page at the
 * bottom, while tab clicks, refresh and a result of 1 from the audit screen clear the list and
 * restart at page 1. The fields page, sum, loading and requestSeq are shared by all these paths,
 * and requestSeq lets replies from a superseded page-1 cycle be ignored.
 */
package com.pelsano.activity.gzrz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * imageLoader, showToast and doBack are inherited from TopActivity or its ancestors, since none is
 * declared here.
 */
public class WorkMyReceiveActivity extends TopActivity implements View.OnClickListener{
	private PullListView pullListView;
	private SimpleAdapter adapter;
	/**
	 * Backing data for the adapter, with one map per row of a Data array, appended page by page.
	 * Every reset clears this list rather than replacing it, so the adapter keeps the same
	 * reference.
	 */
	private List<Map<String, String>> list=null;
	/**
	 * Set from CountNum on each successful current reply and 0 until the first one. It gates both
	 * further paging and footer removal.
	 */
	private int sum = 0;// 服务器返回的数据大小
	private int pageSize=10;//每页条数
	/**
	 * Last page requested. The scroll listener pre-increments it and onFailure rolls it back.
	 */
	private int page=1; 
	/**
	 * True from sending a request until the current sequence's onFinish or onFailure runs. It
	 * blocks overlapping next-page requests.
	 */
	private boolean loading = false;
	private View footer;
	private Button btn_dct1,btn_dct2,btn_dct3;
	SharedPreferences sharedPreferences;
	ImageView tips_image;
	/**
	 * Selected tab, 1 to 3. It is sent as Type in each request, and a value of 2 or 3 hides the
	 * update button on every row.
	 */
	int type = 1;
	/** Bumped by each page-1 request; a reply to an older one is dropped. */
	private int requestSeq;
	/**
	 * The same placeholder is used for loading, an empty URI and failure, cached in memory and on
	 * disc. Only the attachment thumbnails use these options; the avatar call passes none.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.go_out_photo)
	.showImageForEmptyUri(R.drawable.go_out_photo)
	.showImageOnFail(R.drawable.go_out_photo)
	.cacheInMemory(true).cacheOnDisc(true)
	.considerExifParams(true).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_myreceive);
		// Registers the activity with SysApplication, whose exit() is called when the server
		// answers Status 0.
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	/**
	 * Must run after setContentView because it looks up views. It ends by requesting page 1, once
	 * the adapter and listeners are in place.
	 */
	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("我收到的");
		list = new ArrayList<Map<String, String>>();
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// SimpleAdapter fills the five mapped TextViews from the row map, and getView sets the
		// rest by hand. Rows are reused, so the marker, update button and thumbnails get their
		// visibility set on every path.
		adapter = new SimpleAdapter(this, list, R.layout.work_receive_item,
				new String[] { "EditUserName", "Time","JobContent", "AuditUserName","AuditMsg" }, new int[] { R.id.EditUserName,R.id.Time,R.id.JobContent,R.id.AuditUserName, R.id.AuditMsg }){
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView Pic = (ImageView) view.findViewById(R.id.Pic);//头像
				ImageView img = (ImageView) view.findViewById(R.id.img);//时间类型
				TextView Time = (TextView) view.findViewById(R.id.Time);//时间段
				TextView AuditUserName = (TextView) view.findViewById(R.id.AuditUserName);
				Button btn_update = (Button) view.findViewById(R.id.btn_update);
				ImageView against = (ImageView) view.findViewById(R.id.against);
				// The avatar URL is the stored imageServerUrl prefix plus the row's Pic value.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
								+ list.get(position).get("Pic").toString(), Pic);
				Time.setText(list.get(position).get("StartDate")+" - "+list.get(position).get("EndDate"));
				AuditUserName.setText(list.get(position).get("AuditUserName").toString()+"意见：");
				// RepoClassNo 0 to 4 picks the period icon. Integer.parseInt throws on a
				// non-numeric value.
				switch (Integer.parseInt(list.get(position).get("RepoClassNo"))) {
				case 0:
					img.setImageResource(R.drawable.work_day_buoy);
					break;
				case 1:
					img.setImageResource(R.drawable.work_weeks_buoy);
					break;
				case 2:
					img.setImageResource(R.drawable.work_month_buoy);
					break;
				case 3:
					img.setImageResource(R.drawable.work_season_buoy);
					break;
				case 4:
					img.setImageResource(R.drawable.work_years_buoy);
					break;
				default:
					break;
				}
				// AuditState -1 shows the rejected marker. 0 hides the marker, and 1 shows the
				// approved marker, set again because a reused row may hold the rejected one.
				switch (Integer.parseInt(list.get(position).get("AuditState"))) {
				case -1:
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.VISIBLE);
					against.setImageResource(R.drawable.work_no_through);
					break;
				case 0:
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.GONE);
					break;
				case 1:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.VISIBLE);
					against.setImageResource(R.drawable.agreed_ico);
					break;
				default:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.GONE);
					break;
				}
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2= (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// An empty FilesNo hides all three thumbnails. Otherwise
				// ArrayUtils.convertStrToArray2 splits it: two or three parts fill that many
				// slots, and any other count loads the whole FilesNo string into image1 alone. For
				// example, parts a, b and c load prefix+a, prefix+b and prefix+c.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				}else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					String[] urlsImgs = ArrayUtils
							.convertStrToArray2(list.get(position).get(
									"FilesNo"));
					if (urlsImgs.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + urlsImgs[0], image1,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + urlsImgs[1], image2,defaultDisplayImageOptions);
					}else if (urlsImgs.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + urlsImgs[0], image1,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + urlsImgs[1], image2,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + urlsImgs[2], image3,defaultDisplayImageOptions);
					}else {
						imageLoader.displayImage(SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl") + list.get(position).get("FilesNo"), image1,defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail opens ViewPagerActivity with the full FilesNo string and the name
				// of the slot tapped. The listeners are reset on each bind, so they read the row
				// now at this position.
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v0) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image1"));
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v0) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v0) {
						startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				// Opens WorkAuditActivity with request code 1. The second RepoClassNo extra, a
				// String, replaces the int put earlier under the same key.
				btn_update.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v0) {
							startActivityForResult(new Intent(getApplicationContext(), WorkAuditActivity.class)
									.putExtra("RepoClassNo", Integer.parseInt(list
											.get(position).get("RepoClassNo")))
									.putExtra("Remark",
											list.get(position).get(
													"JobContent"))
									.putExtra("RepoId",
											list.get(position).get(
													"RepoId"))
									.putExtra("Pic",
											list.get(position).get(
													"Pic"))
									.putExtra("time",list.get(position).get("StartDate")+" - "+list.get(position).get("EndDate"))
									.putExtra("RepoClassName", list.get(position).get(
													"RepoClassName"))
									.putExtra("RepoClassNo", list.get(position).get(
											"RepoClassNo"))
									.putExtra("FilesNo", list.get(position).get(
											"FilesNo"))
									.putExtra("EditUserName", list.get(position).get(
											"EditUserName"))
									, 1);
					}
				});
				// Tapping elsewhere on the row opens WorkDetailActivity for that row's RepoId.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v0) {
							startActivity(new Intent(WorkMyReceiveActivity.this, WorkDetailActivity.class)
									.putExtra("RepoId", list.get(position).get("RepoId")));
					}
				});
				// This runs after the AuditState switch, so the tab decides the update button's
				// final visibility. It is hidden on tabs 2 and 3 and shown on tab 1, even for
				// AuditState 1.
				if (type == 3 || type == 2) {
					btn_update.setVisibility(View.GONE);
				}else {
					btn_update.setVisibility(View.VISIBLE);
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		// The scroll listener drives both next-page loading and the refresh listener setup.
		pullListView.setOnScrollListener(new ListOnScrollListener());
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		Repolist(page, pageSize);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keyed on resultCode, not requestCode; any other result leaves the list unchanged.
		if (resultCode == 1) {
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			// The footer is removed first so at most one copy is attached. This size check runs
			// after the clear, so the footer is always re-added.
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
		}
	}
	
	public void Repolist(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "Repolist");
		// Only a page-1 request starts a new sequence, and later pages reuse the current one, so a
		// tab switch or refresh also orphans in-flight next-page replies. For example, tab 1 sends
		// seq 1, the user switches tab, seq becomes 2, and tab 1's late reply is dropped.
		final int seq = page == 1 ? ++requestSeq : requestSeq;
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		// UserId and Key come from the userinfo preferences, and missing ones are sent as empty
		// strings.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("Type", "" + type);
		// Set before sending so the scroll listener cannot fire a second request while this one is
		// pending.
		loading = true;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			    @Override
				public void onStart(String url) {
					MyLogger.showloge("==="+url);
				}
				@Override
				public void onSuccess(JSONObject response) {
					if (seq != requestSeq) {
						return;
					}
					try {
						// Status "0" shows the server message, opens LoginActivity and calls
						// SysApplication exit(). Any other status is read as data. Rows are
						// appended, never replaced, so a page-1 request relies on the caller
						// having cleared list first.
						if ("0".equals(response.getString("Status"))) {
							showToast(response.getString("Message"));
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							SysApplication.getInstance().exit();
						}else {
							sum=Integer.parseInt(response.getString("CountNum"));
							JSONArray jsonArray = response.getJSONArray("Data");
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
							}
						}
					} catch (JSONException e) {
					}
					// Runs even after a JSONException, which is otherwise ignored, so rows added
					// before the exception still show.
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish(String url) {
					if (seq != requestSeq) {
						return;
					}
					loading = false;
					// With a server total of 10 or fewer, everything fits on page 1 and the footer
					// goes. An empty list swaps the list view for tips_image.
					if (sum <= 10) {
						pullListView.removeFooterView(footer);
					}
					if (list.size() == 0) {
						tips_image.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					}else {
						tips_image.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onFailure(Throwable error) {
					if (seq != requestSeq) {
						return;
					}
					loading = false;
					pullListView.removeFooterView(footer);
					// Here page is the parameter, which shadows the field. Rolling the field back
					// lets the next scroll retry the same page: a failed page 3 sets the field to
					// 2, and the next ++page sends 3 again.
					if (WorkMyReceiveActivity.this.page == page) {
						WorkMyReceiveActivity.this.page = page - 1;
					}
					showToast("您的网络不给力呀");
				}
			});
	}
	
	/**
	 * onItemClick事件监听器
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	@Override
	public void doBack(View v) {
		finish();
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A new TopOnRefreshListener is set on every scroll callback, with true passed only
			// while the first visible item is at index 0.
			if (firstVisibleItem == 0) {// 刷新事件（下拉）
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底时自动加载
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {
					// The 10 here is fixed and not tied to pageSize. Further pages are requested
					// only when the server total exceeds one page of 10, rows remain and no request
					// is pending. ++page advances the field before the request is sent.
					if (sum > 10 && list.size() < sum && !loading) {
						Repolist(++page, pageSize);
					}
				}
				// Removes the footer once the list holds every row the server reported, which is
				// also the case when both are 0.
				if (list.size() == sum) {
					pullListView.removeFooterView((footer));
				}
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits a fixed second off the UI thread, then onPostExecute runs on the UI thread. It
			// completes the refresh and reloads page 1, which bumps requestSeq and drops pending
			// replies. The footer is not re-added here.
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
					adapter.notifyDataSetChanged();
					Repolist(page, pageSize);
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab styles itself as selected and stores its type, then restarts at page 1 with an
		// empty list and one footer attached.
		switch (v.getId()) {
		case R.id.btn_dct1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			type = 1;
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			type = 2;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			type = 3;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
			break;
		default:
			break;
		}
	}

}

/*
 * Displays a paged, pull-to-refresh list of report records fetched from the server, filtered by
 * one of three tabs. Repolist sends the page number, page size, stored user id and key and the tab
 * type to the network address kept in shared preferences. It appends each returned record map to
 * list and notifies the SimpleAdapter, whose getView fills each row with badges, attached images
 * and buttons. Scroll, tab, refresh and activity-result callbacks all change the shared page,
 * type, list and sum fields and then call Repolist. requestSeq lets only the newest request's
 * callbacks touch that state.
 */
package com.pelsano.gzrz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkMyReceiveActivity extends TopActivity implements
		OnClickListener {

	private PullListView pullListView; // 自定义的LISTVIEW
	private SimpleAdapter adapter;// 适配器
	private List<Map<String, String>> list = null;// 存储数据
	/**
	 * Total record count reported by the server as CountNum. It stays 0 until the first successful
	 * response and decides when more pages may be requested.
	 */
	private int sum = 0;
	private View footer;// 底部布局
	private int pageSize = 10;
	private int page = 1;
	/**
	 * True from the moment Repolist starts until the current request finishes or fails, so a
	 * second scroll to the bottom does not fetch the same next page twice.
	 */
	private boolean loading = false;
	/**
	 * Incremented by every Repolist call; each response handler compares its captured value
	 * against this field to drop answers from superseded requests.
	 */
	private int requestSeq = 0;
	private Button btn_dct1, btn_dct2, btn_dct3;
	/**
	 * Tab filter sent as the Type parameter; onClick sets it to 1, 2 or 3.
	 */
	int type = 1;
	ImageView tips_image;
	SharedPreferences sharedPreferences;
	/**
	 * Shared by the attachment thumbnails: the same placeholder drawable is shown while loading,
	 * for an empty URI and on failure, and results are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_myreceive);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * Wires views, adapter and listeners, then requests page 1 with the default type 1, so the
	 * list starts empty and fills when the first response arrives.
	 */
	public void initData() {
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("我收到的");
		list = new ArrayList<Map<String, String>>();
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview); // 将listView强制类型转换为自定义的PullListView
		footer = getLayoutInflater().inflate(R.layout.load, null); // 初始化要添加到底部的布局
		pullListView.addFooterView(footer);// 向ListView底部添加布局,由于此时ListView中无数据所有不会有效果

		// The adapter is bound directly to list, so every add or clear on that field must be
		// followed by notifyDataSetChanged for rows to match.
		adapter = new SimpleAdapter(this, list, R.layout.work_receive_item,
				new String[] { "EditUserName", "Time", "JobContent",
						"AuditUserName", "AuditMsg" }, new int[] {
						R.id.EditUserName, R.id.Time, R.id.JobContent,
						R.id.AuditUserName, R.id.AuditMsg }) {

			public View getView(final int position, View convertView,
					ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				ImageView Pic = (ImageView) view.findViewById(R.id.Pic);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				TextView Time = (TextView) view.findViewById(R.id.Time);
				TextView AuditUserName = (TextView) view
						.findViewById(R.id.AuditUserName);

				Button btn_update = (Button) view.findViewById(R.id.btn_update);
				ImageView against = (ImageView) view.findViewById(R.id.against);

				// The row photo URL is the stored imageServerUrl plus the record's Pic value, so a
				// record without a Pic entry throws here.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("Pic").toString(), Pic);
				Time.setText(list.get(position).get("StartDate") + " - "
						+ list.get(position).get("EndDate"));
				AuditUserName.setText(list.get(position).get("AuditUserName")
						.toString() + "意见：");
				// RepoClassNo must be a numeric string; values 0 to 4 each pick a period badge,
				// and any other number leaves img untouched.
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

				// Case 1 shows the approved mark, set again because a reused row may hold the
				// rejected one. Case -1 shows both the edit button and the rejected mark.
				switch (Integer.parseInt(list.get(position).get("AuditState"))) {
				case 1:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.VISIBLE);
					against.setImageResource(R.drawable.agreed_ico);
					break;
				// A value of 0 shows only the edit button; any value other than 1, 0 or -1 hides
				// both the button and the mark.
				case 0:
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.GONE);
					break;
				case -1:
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.VISIBLE);
					against.setImageResource(R.drawable.work_no_through);
					break;
				default:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.GONE);
					break;
				}
				final ImageView image1 = (ImageView) view
						.findViewById(R.id.image1);
				final ImageView image2 = (ImageView) view
						.findViewById(R.id.image2);
				final ImageView image3 = (ImageView) view
						.findViewById(R.id.image3);
				// An empty FilesNo hides all three thumbnails; otherwise the split count decides
				// how many are shown.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// Two entries fill image1 and image2, three fill all three slots, and any
					// other count shows only image1, loaded from the whole unsplit FilesNo string.
					String[] files = ArrayUtils.convertStrToArray2(list.get(
							position).get("FilesNo"));
					if (files.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + files[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + files[1], image2,
								defaultDisplayImageOptions);
					} else if (files.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + files[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + files[1], image2,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + files[2], image3,
								defaultDisplayImageOptions);
					} else {
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl")
										+ list.get(position).get("FilesNo"),
								image1, defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}

				// Each thumbnail opens the pager with the full FilesNo string and the name of the
				// tapped slot, so the pager receives all attachments rather than a single one.
				image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image1"));
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image3"));
					}
				});

				btn_update.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Started with request code 1. RepoClassNo is put twice; the later String
						// value replaces the earlier int under the same key, so the audit screen
						// receives a String.
						startActivityForResult(
								new Intent(getApplicationContext(),
										WorkAuditActivity.class)
										.putExtra(
												"RepoClassNo",
												Integer.parseInt(list
														.get(position).get(
																"RepoClassNo")))
										.putExtra("Remark",
												list.get(position).get(
														"JobContent"))
										.putExtra("RepoId",
												list.get(position).get("RepoId"))
										.putExtra("Pic",
												list.get(position).get("Pic"))
										.putExtra(
												"time",
												list.get(position).get(
														"StartDate")
														+ " - "
														+ list.get(position)
																.get("EndDate"))
										.putExtra(
												"RepoClassName",
												list.get(position).get(
														"RepoClassName"))
										.putExtra(
												"RepoClassNo",
												list.get(position).get(
														"RepoClassNo"))
										.putExtra(
												"FilesNo",
												list.get(position).get("FilesNo"))
										.putExtra(
												"EditUserName",
												list.get(position).get(
														"EditUserName")),
								1);
					}
				});
				// Tapping anywhere else on the row opens the detail screen for that record's
				// RepoId.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(WorkMyReceiveActivity.this,
								WorkDetailActivity.class).putExtra("RepoId",
								list.get(position).get("RepoId")));
					}
				});
				return view;
			}

		};
		pullListView.setAdapter(adapter); // 设置arrayAdapter适配器到PullListView的显示适配器
		pullListView.setOnScrollListener(new ListOnScrollListener());
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		// First load: page is 1 here, so the server returns the first pageSize records.
		Repolist(page, pageSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 triggers a reload; other codes, and the request code, are ignored.
		// The reload restarts from page 1 with an empty list, keeping the current tab type.
		switch (resultCode) {
		case 1:
			page = 1;
			pullListView.removeFooterView(footer);// 将底部布局影藏
			// The footer is removed first so that the conditional add leaves at most one copy
			// attached.
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			Repolist(page, pageSize);
			break;
		}
	}

	/**
	 * 自定义List刷新 进入页面加载页面加载控件
	 * 
	 * */
	private class TopOnRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits one second off the UI thread, then on the UI thread ends the refresh animation
			// and reloads page 1 from scratch.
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
					list.clear();
					Repolist(page, pageSize);
				}
			}.execute();
		}
	}

	/**
	 * 监听触屏事件 异步加载获取数据
	 * 
	 * */
	private class ListOnScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A refresh listener is passed with true only while the first row is visible;
			// scrolling further down passes false.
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
			switch (scrollState) {// 当不滚动时
			// Loads the next page only when scrolling stops on the last position (count includes
			// the footer), the total exceeds 10, no request is in flight and fewer than sum
			// records are held. Example: sum 25 gives list sizes 10, then 20, then 25 after two
			// such stops.
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 判断滚动到底部
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1) && sum > 10 && !loading
						&& list.size() < sum) {
					page++;
					Repolist(page, pageSize);
				}

				// Once every record is loaded, the loading footer is removed.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);// 将底部布局影藏
				}
				break;
			}
		}
	}

	/**
	 * 我收到的日志
	 */
	public void Repolist(final int page, final int pageSize) {
		RequestParams params = new RequestParams();
		loading = true;
		// The request number is captured before the call; any later Repolist call makes this one
		// stale, for example a tab switch while page 2 is still loading.
		final int seq = ++requestSeq;
		params.put("method", "Repolist");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		// 获取登录用户ID
		params.put("userid", sharedPreferences.getString("UserId", ""));
		// 获取登录用户Key
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("Type", type + "");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			// The Key parameter value is masked before logging: "?a=1&Key=abc&b=2" is logged as
			// "?a=1&Key=***&b=2".
			public void onStart(String url) {
				// 不在日志中输出用户Key
				MyLogger.showloge("==="
						+ (url == null ? null : url.replaceAll(
								"([?&]Key=)[^&]*", "$1***")));
			}

			public void onSuccess(JSONObject response) {
				// A stale response is dropped without touching list, sum or the adapter.
				if (seq != requestSeq) {
					return;
				}
				try {
					String Status = response.getString("Status");
					// Status "0" shows the server message, opens the login screen and calls exit
					// on the SysApplication instance; no records are added in that case.
					if ("0".equals(Status)) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// Records are appended, not replaced, so callers that start over must
						// clear list first. A JSONException part-way through keeps the records
						// added so far.
						sum = Integer.parseInt(response.getString("CountNum"));
						JSONArray rootJson = response.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++)
							list.add(JsonUtil.jsonObj2Map(rootJson
									.getJSONObject(i)));
					}
				} catch (JSONException e) {

				}
				// Runs after both the success and the error path so the rows always reflect the
				// current list.
				adapter.notifyDataSetChanged();
			}

			public void onFinish(String content) {
				if (seq != requestSeq) {
					return;
				}
				loading = false;
				// With 10 or fewer records in total no further page exists, so the footer is
				// dropped.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);// 将底部布局影藏
				}
				// An empty result hides the list and shows the placeholder image instead; any
				// records restore the list.
				if (list.size() == 0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				} else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			};

			public void onFailure(Throwable e) {
				if (seq != requestSeq) {
					return;
				}
				loading = false;
				// On failure loading is cleared so a later scroll can retry, and the footer is
				// removed.
				pullListView.removeFooterView(footer);// 将底部布局影藏
				showToast("您的网络不给力呀");
			}
		});
	}

	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dct1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			// Each tab highlights its own button, resets the other two, stores its type, and
			// restarts from page 1 with an empty list before requesting.
			type = 1;
			page = 1;
			pullListView.removeFooterView(footer);// 将底部布局影藏
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			Repolist(page, pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			type = 2;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);// 将底部布局影藏
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(
					R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			type = 3;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);// 将底部布局影藏
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			Repolist(page, pageSize);
			break;
		}

	}

	private class ListOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		}
	}
}

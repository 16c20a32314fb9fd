/*
 * Shows the signed-in user's tasks as a paged, pull-to-refresh list fetched from the server
 * address stored in the "userinfo" preferences. Three tab buttons set type (1, 2 or 3) and the
 * search box sets QueryStr. Each such change clears list, resets page to 1 and calls taskList,
 * which appends the returned rows to list and lets the adapter redraw from that same list. When
 * scrolling stops at the bottom, the next page loads while list.size() is below the server's total
 * in sum. Row buttons and thumbnails open the report, reminder and image-viewer screens, and a
 * child returning result code 1 or 2 switches tabs and reloads.
 */
package com.pelsano.activity.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
 * 任务管理
 */
public class TaskActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Points at the most recently created instance; assigned in onCreate, cleared in onDestroy.
	 */
	public static TaskActivity taskActivity;
	private PullListView pullListView;
	private EditText searchText;
	private SimpleAdapter adapter;
	/**
	 * Backing data for adapter: the SimpleAdapter is built on this same instance, so rows change
	 * by mutating it and calling notifyDataSetChanged, never by replacing it.
	 */
	private List<Map<String, String>> list = null;
	SharedPreferences sharedPreferences;
	/**
	 * Search text sent as QueryStr; it is replaced with the search box's text on every edit.
	 */
	String QueryStr = "";
	private int pageSize = 10;
	/**
	 * 1-based page number sent as Page; it is reset to 1 on each tab change, search, refresh or
	 * result reload, and incremented by the scroll listener.
	 */
	private int page = 1;
	/**
	 * Bumped on every page-1 request; responses carrying an older value are ignored.
	 */
	private int requestSeq;
	private Button btn_dct1, btn_dct2, btn_dct3;
	/**
	 * Selected tab, sent as type and read by getView to choose the row button: 1 shows the report
	 * button, 2 shows none, and 3 shows the reminder button.
	 */
	int type = 1;
	TextView release_task;
	/**
	 * Total row count from the last response's CountNum; it is compared with list.size() to decide
	 * whether more pages exist.
	 */
	private int sum;
	/**
	 * Loading footer; it is removed and re-added around each reload, and removed once all rows are
	 * in.
	 */
	private View footer;
	ImageView tips_image;

	/**
	 * Used only for the attachment thumbnails: the same placeholder drawable is shown while
	 * loading, for an empty URL and on failure, and results are cached in memory and on disk. The
	 * row's Pic image is loaded without these options.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build(); // 创建配置过得DisplayImageOption对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, which looks up its views by id.
		setContentView(R.layout.task);
		taskActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so destroying an
		// older instance after a newer one was created does not wipe the newer one.
		if (taskActivity == this) {
			taskActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 数据相关
	 */
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView headtitle = (TextView) findViewById(R.id.head_title);
		headtitle.setText("任务管理");
		release_task = (TextView) findViewById(R.id.release_task);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		searchText = (EditText) findViewById(R.id.searchText);
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		searchText.addTextChangedListener(new TextChangedListener());
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		pullListView.addFooterView(footer);
		// The key and id arrays bind the plain text fields; the getView override below fills
		// everything SimpleAdapter cannot bind by key alone.
		adapter = new SimpleAdapter(this, list, R.layout.task_item, new String[] {
				"EditUserName", "EditDate", "EndDate", "Remarks",
				"PerfUserName" }, new int[] { R.id.EditUserName, R.id.EditDate,
				R.id.EndDate, R.id.Remarks, R.id.PerfUserName }) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				ImageView image = (ImageView) view.findViewById(R.id.Pic);

				// The row image URL is the stored imageServerUrl prefix followed by the row's Pic
				// value. After the image, the EndDate text bound by key is overwritten with
				// StartDate-EndDate plus Days. TaskPert, parsed as an integer, drives both the
				// progress bar and its percent label.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic").toString(), image);

				((TextView) view.findViewById(R.id.TaskId))
						.setText("(编号："
								+ list.get(position).get("TaskId").toString()
								+ ")");

				((ProgressBar) view.findViewById(R.id.progress))
						.setProgress(Integer.parseInt(list.get(position)
								.get("TaskPert").toString()));
				((TextView) view.findViewById(R.id.progress_text))
						.setText(list.get(position).get("TaskPert").toString()
								+ "%");

				((TextView) view.findViewById(R.id.EndDate)).setText(list.get(
						position).get("StartDate").toString()
						+ "-"
						+ list.get(position).get("EndDate").toString()
						+ "共计"
						+ list.get(position).get("Days").toString());

				TextView btn1 = (TextView) view.findViewById(R.id.btn1);
				TextView btn2 = (TextView) view.findViewById(R.id.btn2);
				// Visibility is set on every call because convertView may be a recycled row whose
				// buttons were set for another position or tab.
				if (type == 1) {

					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.GONE);
				} else if (type == 2) {

					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
				} else if (type == 3) {

					btn1.setVisibility(View.GONE);
					// On tab 3 the reminder button is hidden once TaskPert is exactly "100", so
					// finished tasks offer no reminder.
					if (list.get(position).get("TaskPert").toString()
							.equals("100")) {

						btn2.setVisibility(View.GONE);
					} else {
						btn2.setVisibility(View.VISIBLE);

					}
				}

				// Both row buttons use request code 2, but onActivityResult acts only on the
				// result code the child returns. The report screen gets the row's TaskId and flag
				// 2.
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivityForResult(
								new Intent(getApplicationContext(),
										TaskReportActivity.class).putExtra(
										"TaskId",
										list.get(position).get("TaskId")
												.toString()).putExtra("flag", 2), 2);
					}
				});
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						startActivityForResult(
								new Intent(getApplicationContext(),
										TaskCuiBanActivity.class).putExtra(
										"TaskId",
										list.get(position).get("TaskId")
												.toString()), 2);
					}
				});
				/** 附件 */
				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);
				// FilesNo holds attachment paths that are appended to imageServerUrl; an empty
				// value hides all three thumbnails.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					// With two split pieces, image1 and image2 are filled; with three, all are
					// filled; any other count loads the whole FilesNo string into image1 alone.
					String[] ss = ArrayUtils.convertStrToArray2(list.get(
							position).get("FilesNo"));
					if (ss.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);

						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ ss[0], image1,defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ ss[1], image2,defaultDisplayImageOptions);
					} else if (ss.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						
						 imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ ss[0], image1,defaultDisplayImageOptions);
						 imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ ss[1], image2,defaultDisplayImageOptions);
						 imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ ss[2], image3,defaultDisplayImageOptions);
					} else {
						 imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ list.get(position).get("FilesNo"), image1,defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail opens ViewPagerActivity with the raw FilesNo string and a tag
				// naming which thumbnail was tapped.
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo"))
								.putExtra("img", "image1"));
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo"))
								.putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo"))
								.putExtra("img", "image3"));

					}
				});
				return view;
			}
		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		release_task.setOnClickListener(this);
		// Loads page 1 of tab 1 with an empty query once the views are wired.
		taskList(page, pageSize);
	}

	/**
	 * 获得任务列表数据
	 */

	public void taskList(int page, int pageSize) {
		// Sends one page request. Page and pageSize come from the arguments, while type, QueryStr,
		// and the user id and Key from preferences are read from current state. Responses arrive
		// asynchronously on the handler below and are appended to list, so callers clear list
		// first when they want page 1.
		RequestParams params = new RequestParams();
		params.put("method", "tasklist");
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("type", "" + type);
		params.put("QueryStr", QueryStr);
		// Only page-1 requests start a new generation; later pages reuse the current one. Example:
		// tab 2 sends page 1 with seq 4, then typing sends page 1 with seq 5. When the seq 4
		// response arrives, 4 != 5, so its rows are dropped. A page-2 request sent under seq 4 is
		// dropped the same way.
		final int seq = page == 1 ? ++requestSeq : requestSeq;
		// The endpoint is the networkAddr value from the "userinfo" preferences.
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
							// Status "0" is treated as a rejected session: the server message is
							// shown, the login screen is started and SysApplication's exit is
							// called.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							// CountNum becomes sum, which the scroll listener compares against
							// list.size(). A JSONException here leaves any rows parsed so far in
							// list.
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray jsonArray = response.getJSONArray("Data");
							for (int i = 0; i < jsonArray.length(); i++) {
								list.add(JsonUtil.jsonObj2Map(jsonArray
										.getJSONObject(i)));
							}
						} catch (JSONException e) {
						}
						// Runs even after a parse failure, so rows appended before it are shown.
						adapter.notifyDataSetChanged();
					};

					@Override
					public void onFinish(String url) {

						// With ten or fewer rows in total there is no second page, so the loading
						// footer is dropped.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
						// An empty list is replaced on screen by tips_image.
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
						// The footer is removed on failure so the list does not look like it is
						// still loading.
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					};
				});
	}

	/**
	 * 返回
	 */
	@Override
	public void doBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: a child returning 1 selects tab 3, 2 selects
		// tab 1, and any other code leaves the list alone.
		switch (resultCode) {
		case 1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);

			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));

			type = 3;
			page = 1;

			// The list was just cleared, so list.size() <= 10 always holds and the footer ends up
			// attached once; removing it first prevents a second copy.
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);
			break;

		case 2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);

			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));

			type = 1;
			page = 1;

			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}

			taskList(page, pageSize);
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The release button opens TaskReleaseActivity with request code 1. Each tab button
		// restyles all three tabs, sets type and reloads from page 1, using the same steps as
		// onActivityResult.
		switch (v.getId()) {
		// 创建任务
		case R.id.release_task:

			startActivityForResult(new Intent(this, TaskReleaseActivity.class), 1);
			break;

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
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);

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
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);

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
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);

			break;
		default:
			break;
		}

	}

	// 列表滚动
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Pull-to-refresh is armed only while the first row is at the top: setonRefreshListener
		 * gets true then and false otherwise, with a new listener on every scroll callback.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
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
			// The last visible position equals getCount() - 1 when the
			// footer is reached, since getCount() includes header and footer views.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The next page loads only when scrolling stops with the last adapter position
				// visible and fewer rows than sum held. Example with sum 23: list 10 loads page 2,
				// list 20 loads page 3, and list 23 stops.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && list.size() < sum) {
					// 已经滚到最底部
					page += 1;
					taskList(page, pageSize);
				}
				// Once list holds exactly sum rows the footer is removed; with sum 23, this
				// happens on the first idle scroll after the third page arrives.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	/**
	 * 列表刷新
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Waits one second on a background thread; onPostExecute then resets and reloads on
			// the UI thread.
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
					// Hides the refresh indicator before the reload starts.
					pullListView.onRefreshComplete();
					page = 1;
					// Cleared before taskList because responses append rather than replace.
					list.clear();
					// 及时通知adapter刷新UI
					adapter.notifyDataSetChanged();
					taskList(page, pageSize);
				}
			}.execute();
		}
	}

	// 列表点击
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The position is shifted down by one before indexing list, so position 1 opens
				// the first row; a position past the end throws and the exception is swallowed.
				// Request code 1 is used, and onActivityResult handles the child's result code.
				startActivityForResult(
						new Intent(TaskActivity.this, TaskDetailActivity.class)
								.putExtra("TaskId",
										list.get(position - 1).get("TaskId")), 1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 搜索框
	 */
	class TextChangedListener implements TextWatcher {
		/**
		 * 编辑框的内容发生改变之前的回调方法
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * 编辑框的内容正在发生改变时的回调方法
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// Each edit starts a fresh page-1 search with the box's text. The requestSeq check
			// drops responses from earlier keystrokes, so only the latest query fills list.
			list.clear();
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			page = 1;
			QueryStr = searchText.getText().toString();
			taskList(page, pageSize);
		}
	}

}

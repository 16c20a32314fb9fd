/*
 * Shows the signed-in user's submitted work reports in a pull-to-refresh list, loads them from the
 * server page by page, and lets the user open, edit or delete each one. initData builds a
 * SimpleAdapter over the shared list of maps and asks Repolist for page 1. Each Repolist response
 * appends rows and sets sum from CountNum, and its onFinish decides whether the loading footer
 * stays and whether the empty-state image replaces the list. Scrolling to the bottom fetches the
 * next page, while pull-to-refresh or a result code of 1 from the edit screen clears the list and
 * reloads page 1. The list, page and sum fields are shared by all these callbacks, so a reset must
 * clear list before calling Repolist, or new rows are appended to the old ones.
 */
package com.pelsano.gzrz;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 我的提交日志
public class WorkMySubmitActivity extends TopActivity {

	private PullListView pullListView;
	/**
	 * Loading indicator added as a list footer; it is removed once the total fits in one page, all
	 * rows have arrived, or a request fails.
	 */
	private View footer;
	ImageView tips_image;
	/**
	 * Backing rows for the adapter, one string map per report; every listener reads its row by
	 * position from here, so any removal or clear is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;

	/**
	 * Total report count from the server's CountNum; compared with the literal 10 rather than
	 * pageSize, and with list.size() to know when everything is loaded.
	 */
	private int sum = 0;
	private int pageSize = 10;
	/**
	 * One-based number of the last page requested; pre-incremented for the next page and rolled
	 * back by a failed request.
	 */
	private int page = 1;

	SharedPreferences sharedPreferences;

	/**
	 * Options for attachment thumbnails: every loading, empty and failed state shows go_out_photo,
	 * and images are cached in memory and on disk.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_mysubmit);

		// Registers with the application-wide SysApplication, whose exit() is called below when
		// the server answers with Status 0.
		SysApplication.getInstance().addActivity(this);

		initData();
	}

	public void initData() {
		// The userinfo preferences supply the UserId and Key sent with every request.
		sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("我的提交");

		list = new ArrayList<Map<String, String>>();

		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);

		// The five keys bind straight to text views; getView then sets everything the plain
		// binding cannot.
		adapter = new SimpleAdapter(WorkMySubmitActivity.this,
				list,
				R.layout.work_submit_item, new String[] { "EditUserName",
						"Time", "JobContent", "AuditUserName", "AuditMsg", },
				new int[] { R.id.EditUserName, R.id.Time, R.id.JobContent,
						R.id.AuditUserName, R.id.AuditMsg, }) {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Rows are recycled through convertView, so each branch below sets the visibility
				// of every view it touches rather than relying on layout defaults.
				View view = super.getView(position, convertView, parent);

				ImageView Pic = (ImageView) view.findViewById(R.id.Pic);
				ImageView img = (ImageView) view.findViewById(R.id.img);

				ImageView delete = (ImageView) view.findViewById(R.id.delete);

				TextView Time = (TextView) view.findViewById(R.id.Time);
				TextView AuditUserName = (TextView) view
						.findViewById(R.id.AuditUserName);

				Button btn_update = (Button) view
						.findViewById(R.id.btn_update);
				ImageView against = (ImageView) view.findViewById(R.id.against);

				// The avatar URL is the imageServerUrl stored in userinfo with the row's Pic value
				// appended.
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
								+ list.get(position).get("Pic").toString(), Pic);

				// Replaces the bound Time text with the date range, e.g. StartDate "A" and EndDate
				// "B" give "A - B".
				Time.setText(list.get(position).get("StartDate") + " - "
						+ list.get(position).get("EndDate"));

				AuditUserName.setText(list.get(position).get("AuditUserName")
						.toString() + "意见：");

				// RepoClassNo values 0 to 4 pick the day, week, month, season and year badge; any
				// other number leaves the recycled image as it was, and a non-numeric value makes
				// parseInt throw.
				switch (Integer
						.parseInt(list.get(position).get("RepoClassNo"))) {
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

				// AuditState decides the actions: -1 shows edit, delete and the rejected mark; 0
				// shows edit and delete only; 1 hides edit and delete and shows against without
				// setting its image; any other value shows delete only.
				switch (Integer
						.parseInt(list.get(position).get("AuditState"))) {
				case -1: // 不通过
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.VISIBLE);
					against.setImageResource(R.drawable.work_no_through);
					delete.setVisibility(View.VISIBLE);
					break;

				case 0:
					btn_update.setVisibility(View.VISIBLE);
					against.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					break;

				case 1:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					break;

				default:
					btn_update.setVisibility(View.GONE);
					against.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					break;
				}

				final ImageView image1 = (ImageView) view
						.findViewById(R.id.image1);
				final ImageView image2 = (ImageView) view
						.findViewById(R.id.image2);
				final ImageView image3 = (ImageView) view
						.findViewById(R.id.image3);
				// An empty FilesNo hides all thumbnails. Otherwise the split result fills image1
				// to image3 in order when it has two or three parts, and any other count,
				// including one, loads the whole FilesNo string into image1 alone.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					final String[] str = ArrayUtils.convertStrToArray2(list
							.get(position).get("FilesNo"));

					if (str.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + str[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + str[1], image2,
								defaultDisplayImageOptions);
					} else if (str.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + str[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + str[1], image2,
								defaultDisplayImageOptions);
						imageLoader.displayImage(
								SharedPreferecesUtil.getString(
										getApplicationContext(), "userinfo",
										"imageServerUrl") + str[2], image3,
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

				// Each thumbnail passes the full FilesNo string and the tapped slot's name to
				// ViewPagerActivity.
				image1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image1"));
					}
				});
				image2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image2"));
					}
				});
				image3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(getApplicationContext(),
								ViewPagerActivity.class).putExtra("urls",
								list.get(position).get("FilesNo")).putExtra(
								"img", "image3"));
					}
				});
				
				// Deletion asks for confirmation. On confirm the request is sent and the row is
				// removed locally at once, without waiting for the server's answer;
				// notifyDataSetChanged rebinds the rows so later listeners capture fresh
				// positions.
				delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new AlertDialog.Builder(WorkMySubmitActivity.this).setCancelable(false)
						.setTitle("温馨提示")
                        .setMessage("您确定要删除吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
    							RepoDelete(list.get(position).get("RepoId"));
    							list.remove(position);
    							adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
					}

				});

				// Opens the edit screen with request code 1 and the row's fields. RepoClassNo is
				// sent as an int and the rest as strings; onActivityResult reloads when the screen
				// returns result code 1.
				btn_update.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						startActivityForResult(
								new Intent(getApplicationContext(),
										WorkNewReportActivity.class)
										.putExtra("RepoClassNo",
												Integer.parseInt(list.get(
														position)
														.get("RepoClassNo")))
										.putExtra("JobContent", list.get(
												position).get("JobContent"))
										.putExtra("RepoId",
												list.get(position).get("RepoId"))
										.putExtra("StartDate",
												list.get(position)
														.get("StartDate"))
										.putExtra("EndDate",
												list.get(position)
														.get("EndDate"))
										.putExtra(
												"InformUserName",
												list.get(position).get(
														"InformUserName"))
										.putExtra(
												"InformUserId",
												list.get(position).get(
														"InformUserId"))
										.putExtra(
												"AuditUserName",
												list.get(position).get(
														"AuditUserName"))
										.putExtra(
												"AuditUserId",
												list.get(position).get(
														"AuditUserId")), 1);// 调修改页
					}
				});

				// Tapping anywhere on the row opens the report's details by its RepoId.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(WorkMySubmitActivity.this,
								WorkDetailActivity.class).putExtra("RepoId",
								list.get(position).get("RepoId")));
					}
				});

				return view;
			}

		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());

		Repolist(page, pageSize);
	}

	// 删除
	public void RepoDelete(String id) {
		// Sends a RepoDelete request with the stored credentials to networkAddr; the response is
		// only shown as a toast.
		RequestParams params = new RequestParams();
		params.put("method", "RepoDelete");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);

		HttpUtil.get(SharedPreferecesUtil.getString(
				this.getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// Status "0" means the credentials were rejected: the message is
							// shown, the login screen is started and SysApplication exits.
							// Malformed JSON is silently ignored.
							if ("0".equals(response.getString("Status"))) { // status为0时提示并跳转到登录页
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								showToast(response.getString("Message"));
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFinish(String url) {
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any screen returning 1 triggers the reload.
		switch (resultCode) {
		case 1:
			page = 1;
			// The footer is removed first so that re-adding it cannot attach it twice. The reload
			// removes it again when the total fits in one page.
			pullListView.removeFooterView(footer);

			pullListView.addFooterView(footer);

			// Clearing before the request makes the page-1 rows replace the old ones instead of
			// being appended after them.
			list.clear();
			adapter.notifyDataSetChanged();
			Repolist(page, pageSize);
			break;
		}
	}

	/**
	 * The parameters shadow the page and pageSize fields, so the field values pass through only
	 * when callers hand them in.
	 */
	public void Repolist(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "Repolist");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("Type", "0");

		// Captured so that a failure rolls page back only if no later request has changed it. For
		// example, a failed request for page 3 sets page back to 2, and the next scroll asks for 3
		// again.
		final int requestedPage = page;
		HttpUtil.get(SharedPreferecesUtil.getString(
				this.getApplicationContext(), "userinfo", "networkAddr"),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							if ("0".equals(response.getString("Status"))) { // status为0时提示并跳转到登录页
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							} else {
								// CountNum is the total across all pages; rows are appended, never
								// replaced.
								sum = Integer.parseInt(response
										.getString("CountNum"));

								JSONArray rootJson = response
										.getJSONArray("Data");

								for (int i = 0; i < rootJson.length(); i++) {
									list.add(JsonUtil.jsonObj2Map(rootJson
											.getJSONObject(i)));
								}
							}
						} catch (JSONException e) {
						}

						// Runs even after Status 0 or a JSON error, so the list always reflects
						// what was added.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String url) {
						// A total of 10 or fewer fits on the first page, so no more-loading footer
						// is needed.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}

						// With no rows, the empty-state image takes the list's place.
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
						// Removes the footer so the user is not left with a loading indicator that
						// will never finish.
						pullListView.removeFooterView(footer);
						if (WorkMySubmitActivity.this.page == requestedPage) {
							WorkMySubmitActivity.this.page = requestedPage - 1;
						}
						showToast("您的网络不给力呀");
					}
				});
	}

	/**
	 * 后退
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		// Closes this screen.
		this.finish();
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			// arg1 is the first visible position, so pull-to-refresh is enabled only while the
			// list is at its top; a new listener is set on every scroll event.
			if (arg1 == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			switch (arg1) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 当不滚动时
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1 && sum > 10) {
					Repolist(++page, pageSize);
				}

				// When loaded rows equal the total, the footer goes; e.g. with sum 25 this happens
				// after the third page adds the last 5 rows.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}

				break;
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Waits one second on a background thread, then on the UI thread completes the refresh
			// animation and reloads from page 1.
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
					adapter.notifyDataSetChanged();
					Repolist(page, pageSize);
				}
			}.execute();
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				startActivity(new Intent(WorkMySubmitActivity.this,
						WorkDetailActivity.class).putExtra("RepoId",
						list.get(arg2 - 1).get("RepoId")));
			} catch (Exception e) {
			}
		}
	}

}

/*
 * Shows the signed-in user's out-of-office registrations as a paged, pull-to-refresh list fetched
 * from the server, and lets each row be deleted, edited, signed in, opened on a map or have its
 * photos viewed. onCreate calls initData, which builds an adapter over the shared list and
 * requests page 1 through atteoutlist. Later pages are requested by the scroll listener, while
 * pull-to-refresh and returning child screens clear the list and reload page 1. The fields list,
 * page, sum and footer hold the paging state for all of these paths. A server Status of "0" sends
 * the user to the login screen and closes the app's activities.
 */
package com.pelsano.activity.wcdj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dorroro.ui.SingInUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutRegisterListActivity extends TopActivity implements
		OnClickListener {
	private PullListView pullListView;
	private SimpleAdapter adapter;
	/**
	 * Rows from the server, each converted to a string map by JsonUtil.jsonObj2Map; the adapter,
	 * paging logic and delete handler all read and change this one instance.
	 */
	private List<Map<String, String>> list = null;
	SharedPreferences sharedPreferences;
	ImageView tips_image;
	private View footer;
	/**
	 * Total row count reported by the server as CountNum; compared with list.size() to decide
	 * whether more pages exist and whether the loading footer stays.
	 */
	private int sum = 0;
	/**
	 * Rows requested per page; the footer checks elsewhere compare sum with the literal 10, the
	 * same number as this value.
	 */
	private int pageSize = 10;
	/**
	 * One-based index of the last page requested; incremented before a load-more request and
	 * stepped back when that request fails.
	 */
	private int page = 1;
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure, caches in memory
	 * and on disk, and respects EXIF orientation.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.go_out_photo)
			.showImageForEmptyUri(R.drawable.go_out_photo)
			.showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).build();// 构建完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_register_list);
		// Registering here lets SysApplication.exit() close this screen when the server rejects
		// the session.
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		// The list must exist before the adapter below is created, because the adapter keeps this
		// same reference and later notifyDataSetChanged calls rely on it.
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("我的外出");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);// 添加加载更多的底部视图
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(OutRegisterListActivity.this, list,
				R.layout.out_register_list_item, new String[] { "Days",
						"Remark", "OutAddr" }, new int[] { R.id.Days,
						R.id.Remark, R.id.OutAddr }) {
			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				// The base adapter binds Days, Remark and OutAddr; Days is then overwritten to
				// read as a total in hours, e.g. "共8小时" for Days "8".
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.Days)).setText("共"
						+ list.get(position).get("Days") + "小时");
				TextView OutAddr = ((TextView) view.findViewById(R.id.OutAddr));
				// Destination is "longitude,latitude" read from keys spelled Longitude and
				// latitude, e.g. 120.1 and 30.2 give "120.1,30.2".
				final String dest = list.get(position).get("Longitude")
						.toString()
						+ "," + list.get(position).get("latitude").toString();
				final String destName = list.get(position).get("OutAddr")
						.toString();
				OutAddr.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OutRegisterListActivity.this,
								ContentActivity.class);
						// The destination name is URL-encoded because it may contain spaces or
						// non-ASCII text; ContentActivity receives the map page URL, a title, the
						// name and type 1.
						intent.putExtra(
								"url",
								"http://m.amap.com/navi/?dest="
										+ dest
										+ "&destName="+Uri.encode(destName)+"&hideRouteIcon=1&key=YOUR_AMAP_KEY");
						intent.putExtra("title", "地图");
						intent.putExtra("destName", destName);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
				// An empty address means the outing has not been signed in yet, so the text "还未签到"
				// (not signed in yet) is shown instead.
				if (list.get(position).get("OutAddr").equals("")) {
					OutAddr.setText("还未签到");
				} else {
					OutAddr.setText(list.get(position).get("OutAddr"));
				}

				((TextView) view.findViewById(R.id.time)).setText(list.get(
						position).get("StarDate")
						+ "-" + list.get(position).get("EndDate"));
				ImageView delete = ((ImageView) view.findViewById(R.id.delete));
				Button update = ((Button) view.findViewById(R.id.btn_update));
				Button sing_in = ((Button) view.findViewById(R.id.btn_signin));
				delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(OutRegisterListActivity.this)
								.setCancelable(false)
								.setTitle("温馨提示")
								.setMessage("您确定要删除吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												atteoutdel(list.get(position)
														.get("AtteOutId"));
												// The row is removed by its id once the server
												// accepts the delete request.
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				});
				update.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the edit screen with flag "1" and the row's current values;
						// onActivityResult reloads on the result code, not this request code 1.
						startActivityForResult(new Intent(
								getApplicationContext(),
								AtteOutActivity.class)
								.putExtra("flag", "1")
								.putExtra("Remark",
										list.get(position).get("Remark"))
								.putExtra("Days",
										list.get(position).get("Days"))
								.putExtra("StarDate",
										list.get(position).get("StarDate"))
								.putExtra("EndDate",
										list.get(position).get("EndDate"))
								.putExtra("AtteOutId",
										list.get(position).get("AtteOutId")),
								1);
					}
				});
				sing_in.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shared static Bimp.drr is cleared so the sign-in screen starts
						// without entries left from an earlier use.
						Bimp.drr.clear();
						startActivityForResult(new Intent(
								getApplicationContext(), SingInUI.class)
								.putExtra("Remark",
										list.get(position).get("Remark"))
								.putExtra("AtteOutId",
										list.get(position).get("AtteOutId")),
								2);
					}
				});
				LinearLayout layout1 = (LinearLayout) view
						.findViewById(R.id.layout1);
				LinearLayout layout2 = (LinearLayout) view
						.findViewById(R.id.layout2);
				TextView AuditUser = (TextView) view
						.findViewById(R.id.AuditUser);
				TextView AuditMsg = (TextView) view.findViewById(R.id.AuditMsg);
				TextView sp = ((TextView) view.findViewById(R.id.sp));
				ImageView against = (ImageView) view.findViewById(R.id.against);
				if ("-1".equals(list.get(position).get("AuditState"))) {// 审批状态
																			// -1不同意
																			// 0待审批
																			// 其他已审批
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					delete.setVisibility(View.GONE);
					against.setImageResource(R.drawable.against_ico);
					AuditUser.setText(list.get(position).get("AuditUser")
							+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
				} else if ("0".equals(list.get(position).get("AuditState"))) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
					delete.setVisibility(View.VISIBLE);
					sp.setText("未审批(" + list.get(position).get("AuditUser")
							+ ")");
					update.setVisibility(View.VISIBLE);
					if ("0".equals(list.get(position).get("SignState"))) {
						sing_in.setVisibility(View.VISIBLE);
					} else {
						sing_in.setVisibility(View.GONE);
					}
				} else {
					delete.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.GONE);
					sp.setText("已审批(" + list.get(position).get("AuditUser")
							+ ")");
					update.setVisibility(View.GONE);
					AuditUser.setText(list.get(position).get("AuditUser")
							+ "意见：");
					AuditMsg.setText(list.get(position).get("AuditMsg"));
					against.setImageResource(R.drawable.agreed_ico);
					if ("0".equals(list.get(position).get("SignState"))) {
						sing_in.setVisibility(View.VISIBLE);
						layout1.setVisibility(View.VISIBLE);
					} else {
						sing_in.setVisibility(View.GONE);
						layout1.setVisibility(View.GONE);
					}
				}

				ImageView image1 = (ImageView) view.findViewById(R.id.image1);
				ImageView image2 = (ImageView) view.findViewById(R.id.image2);
				ImageView image3 = (ImageView) view.findViewById(R.id.image3);

				// FilesNo is split by ArrayUtils.convertStrToArray2 and each part is prefixed with
				// imageServerUrl from the userinfo preferences. Two parts fill image1 and image2,
				// three fill all three, and any other count shows the whole FilesNo string as one
				// image. Every branch sets all three visibilities, so a recycled row view shows no
				// stale thumbnails.
				if (list.get(position).get("FilesNo").equals("")) {
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					String urls[] = ArrayUtils.convertStrToArray2(list.get(
							position).get("FilesNo"));
					if (urls.length == 2) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")) + urls[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")) + urls[1], image2,
								defaultDisplayImageOptions);
					} else if (urls.length == 3) {
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")) + urls[0], image1,
								defaultDisplayImageOptions);
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")) + urls[1], image2,
								defaultDisplayImageOptions);
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl")) + urls[2], image3,
								defaultDisplayImageOptions);
					} else {
						imageLoader.displayImage((SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo",
										"imageServerUrl"))
								+ list.get(position).get("FilesNo"), image1,
								defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}

				// Each thumbnail opens ViewPagerActivity with the full FilesNo string and the name
				// of the tapped image, so the pager can start at that picture.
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
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		// Loads the first page; the list and adapter are ready, so the response can be appended
		// directly.
		atteoutlist(page, pageSize);
	}

	/**
	 * Sends the atteoutdel request with the stored UserId and Key. On any Status other than "0"
	 * the first row with a matching AtteOutId is removed locally, so no second request is needed
	 * to refresh.
	 */
	public void atteoutdel(final String id) {
		RequestParams params = new RequestParams();
		params.put("method", "atteoutdel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("id", id);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject responses) {
				try {
					if ("0".equals(responses.getString("Status"))) {
						showToast(responses.getString("Message"));
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						showToast(responses.getString("Message"));
						for (int i = 0; i < list.size(); i++) {
							if (id.equals(list.get(i).get("AtteOutId"))) {
								list.remove(i);
								break;
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(Throwable error) {
			}

			@Override
			public void onFinish(String url) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 both reset paging. The footer is removed and then re-added so
		// exactly one copy is present, since it may have been dropped once all pages loaded.
		// Clearing the list before the request keeps stale rows off screen, and atteoutlist only
		// appends.
		switch (resultCode) {
		case 1:
			page = 1;
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		case 2:
			page = 1;
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			adapter.notifyDataSetChanged();
			atteoutlist(page, pageSize);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The page parameter shadows the field; the request carries it along with PageSize, the stored
	 * credentials and CurrDay "my". Returned rows are appended to list, and CountNum becomes sum.
	 */
	public void atteoutlist(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "atteoutlist");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("CurrDay", "my");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject responses) {
				try {
					if ("0".equals(responses.getString("Status"))) {
						showToast(responses.getString("Message"));
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						sum = Integer.parseInt(responses.getString("CountNum"));
						JSONArray jSONArray = responses.getJSONArray("Data");
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject object = jSONArray.getJSONObject(i);
							Map<String, String> data = JsonUtil
									.jsonObj2Map(object);
							list.add(data);
						}
					}
				} catch (JSONException e) {

				}
				// Runs after both branches, so the adapter is refreshed even when the session was
				// rejected or parsing stopped partway.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish(String url) {
				// Runs after success or failure. The footer goes when the total fits in one page,
				// and an empty list swaps the list for the tips image.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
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
				// A failed load-more rolls the field back, so the next scroll asks for the same
				// page again; e.g. a failed request for page 3 sets page to 2, and the next ++page
				// requests 3.
				pullListView.removeFooterView(footer);
				if (page > 1) {
					OutRegisterListActivity.this.page = page - 1;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doBack(View view) {
		this.finish();
	}

	/**
	 * Pull-to-refresh waits one second on a background thread, then ends the refresh animation and
	 * reloads from page 1 on the UI thread.
	 */
	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			@SuppressLint("StaticFieldLeak")
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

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
					// The same reset as in onActivityResult: page 1, a single footer and an
					// emptied list before the request.
					page = 1;
					pullListView.removeFooterView(footer);
					pullListView.addFooterView(footer);
					list.clear();
					adapter.notifyDataSetChanged();
					atteoutlist(page, pageSize);
				}
			};

			task.execute();
		}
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
			// Pull-to-refresh is only enabled while the first item is at the top; each scroll
			// callback installs a new listener with that flag.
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
			if (scrollState == SCROLL_STATE_IDLE) {
				// getCount includes the footer, so this fires when the last row or the footer is
				// visible after scrolling stops. A load-more request is sent only if more than 10
				// rows exist and not all are loaded; e.g. with sum 25 it requests page 2 at 10
				// rows, page 3 at 20, and nothing at 25.
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1)) {
					if (sum > 10 && list.size() < sum) {
						atteoutlist(++page, pageSize);
					}
				}
				// Once every server row is loaded, the footer is removed, so no loading view
				// remains.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

}

/*
 * Shows a paged, searchable list of documents loaded from a server, filtered by tab class, search
 * text and, for intent type 4, a read-state popup. initData wires the views and adapter and
 * requests the first page. GovList builds each request from the shared fields QueryStr, classId
 * and readState, and appends the returned rows to the list that backs the adapter. The scroll
 * listener asks for the next page when the list comes to rest at the bottom. Every first-page
 * request bumps listGeneration, so replies for an older query are ignored. Tapping a row opens
 * GovernmentDetailUI with the row's GovId and the current classId.
 */
package com.pelsano.activity.gov;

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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.CommenBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.SelfHintDialog;
import com.dorroro.widget.AllPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Backing data of the SimpleAdapter; it is cleared and appended in place and never reassigned
	 * after initData, so the adapter sees changes once notifyDataSetChanged runs.
	 */
	private List<Map<String, String>> list = null;
	private PullListView pullListView;
	private SimpleAdapter adapter;
	String QueryStr = "";
	private int pageSize = 10;
	private int page = 1;
	/**
	 * Total row count from the last accepted CountNum; paging and footer removal compare
	 * list.size() against it.
	 */
	private int sum;
	/**
	 * Counter of first-page requests; each GovList call captures it so callbacks can tell whether
	 * a newer query has replaced theirs.
	 */
	private int listGeneration;
	/**
	 * True while a request of the current generation is in flight; scroll paging waits until it is
	 * false.
	 */
	private boolean loading;
	private View footer;
	private Button btn_dct1, btn_dct2, btn_dct3;
	ImageView tips_image;
	int classId = 0;
	/**
	 * Sent as ReadState; the popup sets "1" to "4", and the default "1" matches the initial "全部"
	 * label.
	 */
	String readState = "1";
	int indexPosition = 0;
	SharedPreferences sharedPreferences;
	private SelfHintDialog hintDialog;
	EditText searchText;
	/**
	 * Holds the most recently created instance until it is destroyed; onCreate overwrites it each time.
	 */
	public static GovernmentActivity GovActivity = null;
	TextView headIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);
		GovActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, because a newer instance's onCreate
		// may already have replaced it.
		if (GovActivity == this) {
			GovActivity = null;
		}
	}

	/**
	 * 初始化数据
	 **/
	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getIntent().getStringExtra("title"));
		classId = getIntent().getIntExtra("type", 0);
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		searchText = (EditText) findViewById(R.id.searchText);
		headIcon = (TextView) findViewById(R.id.head_right_with_arrow);
		headIcon.setText("全部");
		searchText.addTextChangedListener(new TextChangedListener());
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is attached before setAdapter runs, which older ListView versions require.
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list, R.layout.document_item, new String[] { "GovTitle", "GovPathState", "GovClassName", "EditDate", "CurrState", "EditUserName" },
				new int[] { R.id.DocumentTitle, R.id.DocPathState, R.id.DocumentClassName, R.id.EditDate, R.id.CurrState, R.id.EditUserName }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				convertView = super.getView(position, convertView, parent);
				TextView textView = (TextView) convertView.findViewById(R.id.DocPathState);
				textView.setText(list.get(position).get("GovPathState").toString());
				// Every row must carry a numeric GovPathOrder. For example, 12 with text "X" gives
				// topcolor, 12 with empty text gives white, 1 gives orange, and 5 gives white.
				int GovPathOrder = Integer.parseInt(list.get(position).get("GovPathOrder").toString());
				if (GovPathOrder >= 10) {
					if (textView.getText().toString().equals("")) {
						textView.setBackgroundColor(getResources().getColor(R.color.white));
					} else {
						textView.setBackgroundColor(getResources().getColor(R.color.topcolor));
					}
				} else if (GovPathOrder == 1) {
					textView.setBackgroundColor(getResources().getColor(R.color.orange));
				} else {
					textView.setBackgroundColor(getResources().getColor(R.color.white));
				}

				ImageView imageView = (ImageView) convertView.findViewById(R.id.img);
				String Degree = list.get(position).get("Degree").toString();
				// "一般", an empty value or "无" hides the icon, "紧急" and "加急" show their own
				// drawables, and any other value also hides it.
				if (Degree.equals("一般") || RegexValidateUtil.isNull(Degree) || "无".equals(Degree)) {
					imageView.setVisibility(View.GONE);
				} else if (Degree.equals("紧急")) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.document_urgent);
				} else if (Degree.equals("加急")) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.document_expedited);
				} else {
					imageView.setVisibility(View.GONE);
				}

				ImageView EditUserPic = (ImageView) convertView.findViewById(R.id.EditUserPic);
				String s = list.get(position).get("EditUserPic").toString();
				// The avatar URL is the stored imageServerUrl prefix followed by the row's
				// EditUserPic path.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")
						+ s, EditUserPic);
				return convertView;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());

		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		GovList(page, pageSize);

		// Only type 4 shows the read-state header and popup; other types keep readState at "1".
		if (getIntent().getIntExtra("type", 0) == 4) {
			final AllPopWindow allPopWindow = new AllPopWindow(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.re_all:
						readState = "1";
						headIcon.setText("全部");
						break;
					case R.id.re_read:
						readState = "2";
						headIcon.setText("已读");
						break;
					case R.id.re_no_read:
						readState = "3";
						headIcon.setText("未读");
						break;
					case R.id.re_end:
						readState = "4";
						headIcon.setText("全部");
						break;

					default:
						break;
					}

					// Page is reset so later scroll paging resumes at page 2; GovList(1, 10)
					// clears the list itself.
					page = 1;
					GovList(1, 10);
				}
			});
			headIcon.setVisibility(View.VISIBLE);
			headIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					allPopWindow.showPopupWindow(v);
				}
			});
		}

	}

	/**
	 * 公文列表
	 **/
	public void GovList(int page, int pageSize) {
		// Starting at page 1 empties the list and bumps the generation, so any reply for the
		// previous query is dropped when it arrives.
		if (page == 1) {
			list.clear();
			listGeneration++;
			adapter.notifyDataSetChanged();
		}
		final int generation = listGeneration;
		loading = true;
		RequestParams params = new RequestParams();
		params.put("method", "GovList");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		// Credentials come from the "userinfo" preferences, and a missing value is sent as an
		// empty string.
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("classId", classId + "");
		params.put("ReadState", readState);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String s) {
				MyLogger.showloge("===" + s);
			}

			@Override
			public void onFinish(String s) {
				// Only the current generation clears loading; a stale finish must not unblock
				// paging while the newer request is still running.
				if (generation == listGeneration) {
					loading = false;
				}
				// Drops the footer when the total is at most 10, that is, when one default page
				// holds everything.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
				// An empty result swaps the list for the tips_image placeholder.
				if (list.size() == 0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				} else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (generation != listGeneration) {
					return;
				}
				try {
					KitLog.e(jsonObject.toString());
					// Status "0" shows the server message, opens LoginActivity and exits through
					// SysApplication; parsing of the reply still continues afterwards.
					if ("0".equals(jsonObject.getString("Status"))) {
						showToast(jsonObject.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// Rows parsed before a JSONException stay in the list, and the adapter is
					// notified below either way.
					sum = Integer.parseInt(jsonObject.getString("CountNum"));
					JSONArray jsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable throwable) {
				// On failure the footer goes away and the throwable's message is shown as a toast.
				pullListView.removeFooterView(footer);
				showToast(throwable.getMessage());
			}
		});
	}

	/**
	 * Asks for confirmation first; "删除" sends docdel with type 2 and the id to UserInfoManager's
	 * request URL, and success reloads the first page.
	 */
	private void delete(final String id) {
		hintDialog = new SelfHintDialog(this);
		hintDialog.setTitle("温馨提示");
		hintDialog.setMessage("你确定要删除吗？");
		hintDialog.setNoOnclickListener("再想想", null);
		hintDialog.setYesOnclickListener("删除", new SelfHintDialog.onYesOnclickListener() {

			@Override
			public void onYesClick() {
				RequestParams params = new RequestParams();
				params.put("method", "docdel");
				params.put("userid", sharedPreferences.getString("UserId", ""));
				params.put("Key", sharedPreferences.getString("Key", ""));
				params.put("type", "2");
				params.put("id", id);
				HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>(GovernmentActivity.this) {
					@Override
					public void onSuccess(CommenBean commenBean) {
						Toast.makeText(GovernmentActivity.this, commenBean.Message, Toast.LENGTH_LONG).show();
						GovList(1, 10);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Toast.makeText(GovernmentActivity.this, strMsg, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		hintDialog.show();
	}

	@Override
	public void doBack(View view) {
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
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId = 0;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			GovList(page, pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId = 1;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			GovList(page, pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			classId = 2;
			page = 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			GovList(page, pageSize);
			break;
		}

	}

	/**
	 * 滑动刷新监听
	 **/
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						// 模拟获取数据
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					/** 加载完后回调这个方法 **/
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();// 通知PullListView刷新完毕
					page = 1;
					list.clear();
					GovList(page, pageSize);

				}
			}.execute();

		}
	}

	/**
	 * List positions are one ahead of list indices. A tap on position 0 or on the footer indexes
	 * outside the list, and that exception is swallowed, so nothing opens.
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				Intent intent = new Intent(GovernmentActivity.this, GovernmentDetailUI.class);
				intent.putExtra("id", list.get(position - 1).get("GovId"));
				intent.putExtra("classId", classId + "");
				startActivity(intent);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 滚动加载
	 **/
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first item is at the top; a new listener
			// is set on every scroll callback.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Fetches the next page only when scrolling stops, no request is running, rows
				// remain, and the last visible position is the last item, footer included. With
				// sum 25 this loads pages 2 and 3 and then stops at 25 rows.
				if (!loading && list.size() < sum && pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
					page++;
					GovList(page, pageSize);
				}
				// Once every row is loaded, the footer is dropped.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			page = 1;
			QueryStr = searchText.getText().toString();
			GovList(page, pageSize);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

}

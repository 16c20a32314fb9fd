/*
 * Shows one message thread as a paged list and lets the user reply to the other party. initData
 * reads the thread id from the launching Intent, sets up the list with a loading footer and
 * requests page 1 through MsgContent. Each response appends its rows to the shared list, stores
 * the reply target in ToUserId and the total count in sum, then refreshes the adapter. Stopping a
 * scroll on the last row requests the next page, while pull-to-refresh at the top and a successful
 * reply both clear the list and reload from page 1. MsgReply sends ToUserId, so it depends on a
 * page response having arrived first.
 */
package com.pelsano.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends TopActivity implements OnClickListener {

	SharedPreferences sharedPreferences;
	Button btn_send;
	EditText et_content;
	private PullListView pullListView;
	/**
	 * Backing data of the adapter; each add or clear must be followed by notifyDataSetChanged to
	 * show on screen.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	/**
	 * Loading footer, removed once every row fits or has been loaded, and added back after a reply
	 * when more than ten messages exist.
	 */
	private View footer;
	String MsgId;
	private int pageSize = 10;
	/**
	 * One-based number of the last page requested; raised before each scroll-triggered load and
	 * reset to 1 on refresh or reply.
	 */
	private int page = 1;
	/**
	 * Total message count reported by the server in CountNum, compared with the list size and with
	 * the fixed 10 to decide when the footer goes.
	 */
	private int sum;
	String ToUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		MsgId = getIntent().getStringExtra("MsgId");
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getIntent().getStringExtra("SendUserName"));
		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_content);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new SimpleAdapter(this, list,
				R.layout.message_detail_item, new String[] { "SendUserPic",
						"SendDate", "MsgContent" }, new int[] {
						R.id.SendUserPic, R.id.SendDate, R.id.MsgContent }) {

			// After SimpleAdapter binds the row, the avatar is loaded by appending the row's
			// SendUserPic path to the stored imageServerUrl.
			public View getView(int position, View convertView, ViewGroup parent) {
				View superview = super.getView(position, convertView, parent);

				ImageView imageView = (ImageView) superview
						.findViewById(R.id.SendUserPic);
				imageLoader.displayImage(
						SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
								+ list.get(position).get("SendUserPic"),
						imageView);

				return superview;
			}

		};
		pullListView.setAdapter(adapter);
		btn_send.setOnClickListener(this);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		MsgContent(page, pageSize);
	}

	/**
	 * 短消息内容
	 */
	public void MsgContent(int page, int pageSize) {
		// Page and PageSize go out as strings; the session is identified by the stored UserId and
		// Key, which are empty strings when absent.
		RequestParams params = new RequestParams();
		params.put("method", "MsgContent");
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("MsgId", MsgId);
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {

						try {

							// A Status of "0" is handled as an invalid session: the server message
							// is shown, login opens, all registered activities exit, and return
							// skips the list update.
							if ("0".equals(response.getString("Status"))) {
								showToast(response.getString("Message"));
								startActivity(new Intent(
										getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
								return;
							}
							ToUserId = response.getString("ToUserId");
							// CountNum is the total across all pages, not the size of this page.
							sum = Integer.parseInt(response
									.getString("CountNum"));
							JSONArray rootJson = response.getJSONArray("Data");
							// Each Data object is flattened into a map keyed by its JSON field
							// names, so the adapter keys SendUserPic, SendDate and MsgContent must
							// match those fields.
							for (int i = 0; i < rootJson.length(); i++) {
								JSONObject jObj = rootJson.getJSONObject(i);
								Map<String, String> map = JsonUtil
										.jsonObj2Map(jObj);
								list.add(map);
							}
						} catch (JSONException e) {

						}
						// Runs even after a parse error, so rows added before the error still
						// appear.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFinish(String url) {
						// Pages hold 10 rows, so with 10 or fewer messages everything is already
						// shown; sum 7 removes the footer here, while sum 23 keeps it until
						// scrolling reaches the end.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// A failed request also drops the footer, so no endless loading row stays
						// visible.
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");// 您的网络不给力呀
					}

				});
	}

	/**
	 * 短消息回复
	 */
	public void MsgReply() {
		RequestParams params = new RequestParams();
		params.put("method", "MsgReply");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ToUserId", ToUserId);
		params.put("Content", et_content.getText().toString());
		HttpUtil.get(
				SharedPreferecesUtil.getString(getApplicationContext(),
						"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					@Override
					public void onSuccess(JSONObject response) {

						try {
							showToast(response.getString("Message"));
							// Any parsed response clears the input and reloads the thread from
							// page 1, so the new reply shows in server order instead of being
							// appended locally.
							et_content.setText("");
							list.clear();
							adapter.notifyDataSetChanged();
							// Removing before the conditional add keeps the list from holding the
							// footer twice.
							pullListView.removeFooterView(footer);
							if (sum > 10) {
								pullListView.addFooterView(footer);
							}
							page = 1;
							MsgContent(page, pageSize);
						} catch (JSONException e) {

						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");// 您的网络不给力呀
					}

				});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}

	/**
	 * Waits one second on a background thread, then ends the pull animation and reloads page 1.
	 */
	private class TopOnRefreshListener implements OnRefreshListener {
		public void onRefresh() {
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
					// Clearing before MsgContent makes the first-page response replace the rows
					// rather than append to them.
					list.clear();
					MsgContent(page, pageSize);
				}
			}.execute();
		}
	}

	private class ListOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A new refresh listener is installed on every scroll callback, with true only while
			// the first row is visible, so pulling down takes effect only at the top.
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
			case OnScrollListener.SCROLL_STATE_IDLE:
				// When scrolling stops with the final item visible, the next page is requested;
				// page is incremented before the call, so page 1 is followed by 2, then 3.
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1)) {
					MessageDetailActivity.this.MsgContent((++page), pageSize);
				}
				// Once the loaded rows equal the server total, for example 23 of 23, there is
				// nothing more to load and the footer goes.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Empty input only shows a prompt and sends no request.
			if (et_content.getText().toString().equals("")) {
				showToast("请输入回复内容");
			} else {
				MsgReply();
			}
			break;

		default:
			break;
		}
	}
}

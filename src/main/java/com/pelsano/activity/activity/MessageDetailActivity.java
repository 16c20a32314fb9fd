/*
 * Shows the conversation for one message, whose MsgId comes from the starting intent, and lets the
 * user send a reply. MsgContent requests one page of that conversation, converts each Data object
 * into a map with JsonUtil, and appends it to list, which a SimpleAdapter draws with the picture,
 * date and content. Each reply also stores ToUserId, which MsgReply sends as the recipient, so a
 * reply needs an earlier load to have succeeded. A successful reply clears the list and reloads it
 * from page 1. Scrolling to the bottom loads the next page, and pull-to-refresh reloads from the
 * start.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pelsano.activity.R;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageDetailActivity extends TopActivity implements View.OnClickListener {

	private PullListView pullListView;
	private View footer;
	private int pageSize = 10;
	private int page = 1;
	/**
	 * Total reply count from CountNum, compared with list.size() to decide whether more pages
	 * exist.
	 */
	private int sum;

	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	SharedPreferences sharedPreferences;
	/**
	 * Recipient for replies, taken from the latest successful MsgContent response; it is null
	 * until then.
	 */
	String ToUserId;
	String MsgId;

	private Button btn_send;
	EditText et_content;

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
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("SendUserName"));
		btn_send = (Button) findViewById(R.id.btn_send);
		et_content = (EditText) findViewById(R.id.et_content);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// The SendUserPic, SendDate and MsgContent keys of each row map are bound to the views of
		// the same names.
		adapter = new SimpleAdapter(MessageDetailActivity.this, list, R.layout.message_detail_item, new String[] { "SendUserPic", "SendDate", "MsgContent" }, new int[] { R.id.SendUserPic, R.id.SendDate, R.id.MsgContent }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView img = (ImageView) v.findViewById(R.id.SendUserPic);
				// The picture is loaded from the imageServerUrl prefix joined to SendUserPic,
				// apart from the binding SimpleAdapter does.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("SendUserPic"), img);
				return v;
			}

		};
		pullListView.setAdapter(adapter);
		btn_send.setOnClickListener(this);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		MsgContent(page, pageSize);
	}

	public void MsgContent(int page, int pageSize) {

		RequestParams params = new RequestParams();
		params.put("method", "MsgContent");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("MsgId", MsgId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			// 开始请求
			@Override
			public void onStart(String url) {
				System.out.println("===" + url);
			}

			// 请求成功
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
						// Returning here skips the Data parsing once the login screen has been
						// started.
						return;
					}
					ToUserId = response.getString("ToUserId");
					sum = Integer.parseInt(response.getString("CountNum"));
					JSONArray jsonArray = response.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
					}
				} catch (JSONException e) {
				}
				// The adapter is notified even after a JSONException, so rows added before the
				// failure are still shown.
				adapter.notifyDataSetChanged();
			}

			// 结束请求
			@Override
			public void onFinish(String url) {
				// A total of 10 or fewer fits on the first page, so the loading footer is dropped.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
			}

			// 请求失败
			@Override
			public void onFailure(Throwable error) {
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}
		});

	}

	/**
	 * 回复消息
	 */
	public void MsgReply() {
		RequestParams params = new RequestParams();
		params.put("method", "MsgReply");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// Uses ToUserId from the last successful load of this conversation.
		params.put("ToUserId", ToUserId);
		params.put("Content", et_content.getText().toString());
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			// 开始请求
			@Override
			public void onStart(String url) {
				System.out.println("===" + url);
			}

			// 请求成功
			@Override
			public void onSuccess(JSONObject response) {
				try {
					showToast(response.getString("Message"));
					et_content.setText("");
					list.clear();
					adapter.notifyDataSetChanged();
					// The footer is removed first and re-added only when the previous total was
					// over 10, so it is never attached twice.
					pullListView.removeFooterView(footer);
					if (sum > 10) {
						pullListView.addFooterView(footer);
					}
					// After a reply, the conversation is read again from page 1 so the new entry
					// appears.
					page = 1;
					MsgContent(page, pageSize);
				} catch (JSONException e) {
				}
				adapter.notifyDataSetChanged();
			}

			// 请求失败
			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}
		});
	}

	@Override
	public void doBack(View view) {
		finish();
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * OnScrollListener接口的方法，当Scroll状态改变时回调。
		 * 
		 * @param view
		 *            触发回调的ListView
		 * @param scrollState
		 *            ListView新的滚动状态
		 */

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The next page is requested only when the last position is visible and fewer rows
				// than the total are loaded.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1) && list.size() < sum) {
					page++;
					MsgContent(page, pageSize);
				}
				if (list.size() == sum) {

					pullListView.removeFooterView(footer);
				}
			}
		}

		/**
		 * OnScrollListener接口的方法，当可见范围item在列表中位置修改时调用。
		 * 
		 * @param view
		 *            触发回调的ListView
		 * @param firstVisibleItem
		 *            第一项在adapter位置
		 * @param visibleItemCount
		 *            可见范围有多少项
		 * @param totalItemCount
		 *            ListView共显示多少项
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first item is at the top.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Only empty text is refused; whitespace-only text is still sent.
			if (et_content.getText().toString().equals("")) {
				showToast("请输入回复内容");
				return;
			} else {
				MsgReply();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 下拉刷新监听器
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {

		/**
		 * OnRefreshListener接口的方法，当下拉更新时调用。
		 */
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				// 后台线程等待，不能执行UI操作。
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				// 刷新完成，可以执行UI操作。
				protected void onPostExecute(Void result) {
					// After the one-second wait, page is reset and list cleared before MsgContent
					// loads page 1 again.
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					page = 1;
					list.clear();
					MsgContent(page, pageSize);
				}
			}.execute();
		}
	}
}

/*
 * Shows the user's messages as a paged, searchable list with pull-to-refresh, load-more on scroll
 * and an edit mode for selecting and deleting rows. MsgList fetches one page and appends its rows
 * to list, which MessageAdapter renders. Each row map carries a "flag" string that marks the row
 * as selected. listVersion is incremented whenever the list is rebuilt and is captured by each
 * request, so replies from an earlier rebuild are dropped. page, sum and the footer view track
 * paging, and the footer is removed once no further page is expected.
 */
package com.pelsano.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.adapter.MessageAdapter;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 * 
 */
public class MessageActivity extends TopActivity implements View.OnClickListener {

	private Button all, delete;
	private TextView edit;
	RelativeLayout edit_Layout;
	private EditText searchText;
	/**
	 * Holds the select-all box state read at the start of a select-all click.
	 */
	boolean isCheack;
	/**
	 * Number of selected rows; click handlers raise and lower it, and deletion resets it to 0.
	 */
	private int checkNum;
	private ArrayList<HashMap<String, String>> list;
	private View footer;
	private CheckBox allbox;
	/**
	 * page is the last requested 1-based page number; sum is the server's total CountNum from the
	 * latest reply.
	 */
	private int pageSize = 10, page = 1, sum;
	MessageAdapter adapter;
	private PullListView pullListView;
	SharedPreferences sharedPreferences;
	String QueryStr = "";
	/**
	 * MsgIds whose title getView draws black, overriding the IsNew colouring.
	 */
	private List<String> idList;
	/**
	 * Edit mode; it is mirrored to the adapter with setFlag and decides whether a row tap toggles
	 * selection or opens the message.
	 */
	boolean flag = false;
	/**
	 * Rebuild counter: each request captures it, and a reply is used only if it has not changed
	 * since.
	 */
	private int listVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<HashMap<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.message));
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		edit = (TextView) findViewById(R.id.edit_btn);
		all = (Button) findViewById(R.id.all_btn);
		delete = (Button) findViewById(R.id.delete_btn);
		allbox = (CheckBox) findViewById(R.id.all_box);
		edit_Layout = (RelativeLayout) findViewById(R.id.edit_Layout);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before setAdapter below, which older ListView versions require for
		// footers to appear.
		pullListView.addFooterView(footer);
		adapter = new MessageAdapter(list, MessageActivity.this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = super.getView(position, convertView, parent);
				ImageView SendUserPic = (ImageView) convertView
						.findViewById(R.id.SendUserPic);
				// The image address is the stored imageServerUrl joined with the row's SendUserPic
				// path.
				imageLoader.displayImage(SharedPreferecesUtil.getString(
						getApplicationContext(), "userinfo", "imageServerUrl")
						+ list.get(position).get("SendUserPic"), SendUserPic);
				MyLogger.showloge("==="
						+ SharedPreferecesUtil.getString(
								getApplicationContext(), "userinfo",
								"imageServerUrl")
						+ list.get(position).get("SendUserPic"));
				TextView title = (TextView) convertView.findViewById(R.id.MsgContent);
				// A title with IsNew equal to "0" uses the normal colour; any other value is drawn
				// red.
				if ("0".equals(list.get(position).get("IsNew").toString())) {
					title.setTextColor(getResources().getColor(
							R.color.maop_right_text_color));
				} else {
					title.setTextColor(Color.RED);
				}
				// Runs after the IsNew colouring, so an id found in idList always ends up black.
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i).equals(
							list.get(position).get("MsgId").toString()))
						title.setTextColor(Color.BLACK);
				}
				return convertView;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		edit.setOnClickListener(this);
		all.setOnClickListener(this);
		delete.setOnClickListener(this);
		allbox.setOnClickListener(this);
		MsgList(page, pageSize);
	}

	/**
	 * 消息列表
	 */
	public void MsgList(final int page, int pageSize) {
		final int version = listVersion;
		RequestParams params = new RequestParams();
		params.put("method", "MsgList");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						MyLogger.showloge("===" + url);
					}

					public void onSuccess(JSONObject response) {
						if (version != listVersion) {
							return;
						}
						try {
							String str = response.getString("Status");
							// Status "0" shows the server message, opens the login screen and
							// exits the app; parsing still continues after these calls.
							if ("0".equals(str)) {
								showToast(response.getString("Message"));
								startActivity(new Intent(getApplicationContext(),
										LoginActivity.class));
								SysApplication.getInstance().exit();
							}
							sum = Integer.parseInt(response.getString("CountNum"));
							JSONArray rootJson = response.getJSONArray("Data");
							// A page with fewer than 10 rows is taken as the last page, so the
							// loading footer is removed.
							if (rootJson.length() < 10) {
								pullListView.removeFooterView(footer);
							}
							for (int i = 0; i < rootJson.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("MsgId", rootJson.getJSONObject(i)
										.getString("MsgId"));
								map.put("Title", rootJson.getJSONObject(i)
										.getString("Title"));
								map.put("MsgContent", rootJson.getJSONObject(i)
										.getString("MsgContent"));
								map.put("SendUserPic", rootJson.getJSONObject(i)
										.getString("SendUserPic"));
								map.put("SendUserName", rootJson.getJSONObject(
										i).getString("SendUserName"));
								map.put("SendDate", rootJson.getJSONObject(i)
										.getString("SendDate"));
								map.put("IsNew", rootJson.getJSONObject(i)
										.getString("IsNew"));
								// Every newly loaded row starts unselected.
								map.put("flag", "false");
								list.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {

						}
					}

					public void onFinish(String url) {
						// When the total is 10 or fewer, the first page holds everything, so no
						// footer is needed.
						if (sum <= 10) {
							pullListView.removeFooterView(footer);

						}
					}

					public void onFailure(Throwable error) {
						pullListView.removeFooterView(footer);
						showToast("您的网络不给力呀");
					}
				});
	}

	/**
	 * 删除消息列表
	 */
	public void MsgDel(String ids) {
		RequestParams params = new RequestParams();
		params.put("method", "MsgDel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ids", ids);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),
				"userinfo", "networkAddr"), params,
				new JsonHttpResponseHandler() {
					public void onStart(String url) {
						System.out.println("===" + url);
					}

					public void onSuccess(JSONObject response) {
						System.out.println("===" + response);
						// When fewer than 10 rows remain, the list is reloaded from page 1 so
						// that the server's shifted paging is followed.
						if (list.size() < 10) {
							reloadList();
						}
					}

					public void onFailure(Throwable error) {
						showToast("您的网络不给力呀");
						reloadList();
					}
				});
	}

	/**
	 * Incrementing listVersion first makes replies still in flight for the old list get dropped;
	 * then paging restarts at page 1 on an emptied, redrawn list.
	 */
	private void reloadList() {
		listVersion++;
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		MsgList(page, pageSize);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void doBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_btn:
			isCheack = allbox.isChecked();
			// If the box was unchecked, every row is marked and checkNum becomes list.size();
			// otherwise every row is cleared and checkNum is lowered once per row, so 5 checked
			// rows go from 5 to 0. With an empty list the box is left unchanged.
			for (int i = 0; i < list.size(); i++) {
				if (!isCheack) {// 全部选中
					list.get(i).put("flag", "true");
					allbox.setChecked(true);
					checkNum = list.size();
					adapter.notifyDataSetChanged();
				} else {
					list.get(i).put("flag", "false");
					allbox.setChecked(false);
					checkNum--;
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.edit_btn:

			if (flag) {
				edit.setText("编辑");
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
			} else {
				edit.setText("完成");
				edit_Layout.setVisibility(View.VISIBLE);
				flag = true;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.delete_btn:
			// Checked rows are removed through the iterator while their MsgIds are joined with
			// commas, so the list can be changed safely during the loop.
			StringBuilder ids = new StringBuilder();
			for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator
					.hasNext();) {
				HashMap<String, String> temp = iterator.next();
				if (temp.get("flag").equals("true")) {
					ids.append(temp.get("MsgId")).append(",");
					iterator.remove();

				}

			}
			if ("".equals(ids.toString())) {
				showToast("请先选择要删除的项！");
			} else {
				// The trailing comma is dropped, so "12,15," is sent as "12,15". Rows were already
				// removed locally; if the request fails the list is reloaded from the server.
				MsgDel(ids.toString().substring(0, ids.length() - 1));
				// After sending, the screen leaves edit mode the same way the edit button does,
				// and the selection count is reset.
				allbox.setChecked(false);
				checkNum = 0;
				adapter.notifyDataSetChanged();
				edit.setText("编辑");
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * listview滚动事件
	 * 
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row is at the top.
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
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the footer, so reaching the last position requests the next
				// page; page is incremented before the call.
				if (pullListView.getLastVisiblePosition() == (pullListView
						.getCount() - 1)) {
					MsgList(++page, pageSize);
				}
				// Once every row the server reported is loaded, the footer is removed.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}

				break;
			default:
				break;
			}
		}
	}

	private class TopOnRefreshListener implements
			PullListView.OnRefreshListener {
		@Override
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
					list.clear();
					MsgList(page, pageSize);
				}
			}.execute();
		}
	}

	/**
	 * listview条目的点击监听器
	 * 
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				if (flag) {
					// In edit mode the tap toggles the row's checkbox held in the ViewHolder tag
					// and copies its state into the row's flag string.
					MessageAdapter.ViewHolder vHollder = (MessageAdapter.ViewHolder) view.getTag();
					vHollder.item_cb.toggle();
					if (vHollder.item_cb.isChecked()) {
						// Rows are read at position - 1, so list view position 0 is not a message;
						// a tap there or on the footer throws and is swallowed by the catch below.
						list.get(position - 1).put("flag", "true");
						checkNum++;
					} else {
						list.get(position - 1).put("flag", "false");
						checkNum--;
					}

				} else {
					Intent intent = new Intent(MessageActivity.this,
							MessageDetailActivity.class);
					intent.putExtra("MsgId",
							list.get(position - 1).get("MsgId").toString());
					intent.putExtra("SendUserName",list.get(position - 1).get("SendUserName").toString());
					startActivity(intent);
				}

			} catch (Exception e) {

			}

		}

	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// With 10 or fewer rows the footer may already be gone; removing it first means it is
			// re-added only once, ready for the new search.
			if (list.size() <= 10) {
				pullListView.removeFooterView(footer);
				pullListView.addFooterView(footer);
			}
			list.clear();
			// Bumping the version makes any reply for the previous search text be ignored.
			listVersion++;
			page=1;
			QueryStr = searchText.getText().toString();

			MsgList(page, pageSize);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

}

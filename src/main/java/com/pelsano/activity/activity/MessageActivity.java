/*
 * Shows the signed-in user's messages as a paged list from the server, with search,
 * pull-to-refresh, load-more on scroll, and an edit mode for selecting and deleting rows. MsgList
 * sends the page number, page size, user id, key and search text, then appends each returned row
 * as a string map to list, which the anonymous MessageAdapter draws. listVersion guards list:
 * reloadMsgList and a search edit raise it before clearing list, so replies to older requests are
 * dropped instead of being mixed into the new results. loading stops scrolling from sending a
 * second page request while one is pending, and the footer stays attached only while more rows may
 * remain.
 */
package com.pelsano.activity.activity;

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
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.MessageAdapter;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息
 */
public class MessageActivity extends TopActivity implements View.OnClickListener {
	private PullListView pullListView;
	private EditText searchText;
	private View footer;
	/**
	 * Rows asked for per request; the checks for a short or single page compare against the
	 * literal 10 rather than this field.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the last page requested; it is reset to 1 before each full reload.
	 */
	private int page = 1;
	/**
	 * True from the moment MsgList sends a request until that request finishes or fails.
	 */
	private boolean loading;
	/**
	 * Raised whenever list is emptied for a new query; replies to requests sent before that are
	 * dropped.
	 */
	private int listVersion;
	/**
	 * Total row count the server reports in CountNum; compared with list.size() to decide whether
	 * more pages exist.
	 */
	private int sum;
	SharedPreferences sharedPreferences;
	/**
	 * Rows in display order; besides the server fields, each map holds a "flag" entry of "true" or
	 * "false" that records its edit-mode selection.
	 */
	private ArrayList<HashMap<String, String>> list;
	MessageAdapter adapter;
	String QueryStr = "";
	private TextView edit;
	private Button all;
	private Button delete;
	/**
	 * True while edit mode is on; the adapter is told through setFlag so it can show the
	 * checkboxes.
	 */
	boolean flag = false;
	boolean isCheack;
	RelativeLayout edit_Layout;
	private CheckBox allbox;
	/**
	 * Number of rows currently selected in edit mode.
	 */
	private int checkNum;
	/**
	 * A row whose MsgId is in this list is drawn in black, overriding the IsNew colour.
	 */
	private List<String> idList;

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
		((ImageView) findViewById(R.id.back_btn)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.message));
		searchText = (EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		edit = (TextView) findViewById(R.id.edit_btn);
		all = (Button) findViewById(R.id.all_btn);
		delete = (Button) findViewById(R.id.delete_btn);
		allbox = (CheckBox) findViewById(R.id.all_box);
		edit_Layout = (RelativeLayout) findViewById(R.id.edit_Layout);

		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new MessageAdapter(list, this) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView img = (ImageView) v.findViewById(R.id.SendUserPic);
				// The image URL is the stored imageServerUrl prefix joined directly to the row's
				// SendUserPic value, with no separator added.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("SendUserPic"), img);
				MyLogger.showloge("===" + SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("SendUserPic"));

				// 改变字体颜色
				TextView textView = (TextView) v.findViewById(R.id.MsgContent);
				// An IsNew value of "0" gets the normal text colour; any other value draws the
				// content in red.
				if ("0".equals(list.get(position).get("IsNew").toString())) {
					textView.setTextColor(getResources().getColor(R.color.maop_right_text_color));
				} else {
					textView.setTextColor(Color.RED);
				}
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i).equals(list.get(position).get("MsgId").toString())) {
						textView.setTextColor(Color.BLACK);
					}
				}

				return v;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		edit.setOnClickListener(this);
		all.setOnClickListener(this);
		delete.setOnClickListener(this);
		allbox.setOnClickListener(this);
		// Loads page 1 with the empty query, so the first screen lists all messages.
		MsgList(page, pageSize);
	}

	public void MsgList(int page, int pageSize) {
		loading = true;
		// Captures the list generation at send time; onSuccess compares it with the current value
		// to tell whether the reply is stale.
		final int version = listVersion;

		RequestParams params = new RequestParams();
		params.put("method", "MsgList");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			// 开始请求
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			// 请求成功
			@Override
			public void onSuccess(JSONObject response) {
				// The list was cleared for a newer query or reload after this request was sent, so
				// these rows belong to old results.
				if (version != listVersion) {
					return;
				}
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// CountNum is the total across all pages, not the size of this page.
					sum = Integer.parseInt(response.getString("CountNum"));
					JSONArray jsonArray = response.getJSONArray("Data");
					// A page with fewer than 10 rows is taken as the last one. Example: with 23
					// messages, page 3 returns 3 rows, so the footer is removed.
					if (jsonArray.length() < 10) {
						pullListView.removeFooterView(footer);
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("MsgId", jsonArray.getJSONObject(i).getString("MsgId"));
						map.put("Title", jsonArray.getJSONObject(i).getString("Title"));
						map.put("MsgContent", jsonArray.getJSONObject(i).getString("MsgContent"));
						map.put("SendUserPic", jsonArray.getJSONObject(i).getString("SendUserPic"));
						map.put("SendUserName", jsonArray.getJSONObject(i).getString("SendUserName"));
						map.put("SendDate", jsonArray.getJSONObject(i).getString("SendDate"));
						map.put("IsNew", jsonArray.getJSONObject(i).getString("IsNew"));
						// Every newly loaded row starts unselected.
						map.put("flag", "false");
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			// 结束请求
			@Override
			public void onFinish(String url) {
				loading = false;
				// A total of 10 or fewer fits on the first page, so there is nothing more to load.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
			}

			// 请求失败
			@Override
			public void onFailure(Throwable error) {
				// Clearing loading lets a later scroll try again, but the footer is removed.
				loading = false;
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}
		});

	}

	/**
	 * 删除消息
	 * 
	 * @param ids
	 */
	public void MsgDel(String ids) {

		// ids is a comma-separated list of MsgId values built in onClick.
		RequestParams params = new RequestParams();
		params.put("method", "MsgDel");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ids", ids);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

			// 开始请求
			@Override
			public void onStart(String url) {
				System.out.println("===" + url);
			}

			// 请求成功
			@Override
			public void onSuccess(JSONObject response) {
				// The rows were already taken out of list before this request was sent. Once the
				// server has deleted them, the rows behind them move up into the earlier pages, so
				// a list left with fewer than 10 rows is read again from page 1.
				System.out.println("===" + response);
				if (list.size() < 10) {
					reloadMsgList();
				}
			}

			// 请求失败
			// The rows taken out of list were not deleted, so the list is reloaded from page 1.
			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
				reloadMsgList();
			}
		});

	}

	/**
	 * The version is raised before the list is cleared, so a page request already in flight cannot
	 * add its rows to the reloaded list.
	 */
	private void reloadMsgList() {
		listVersion++;
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		MsgList(page, pageSize);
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
				// The footer counts in getCount(), so this fires when the last row or the footer
				// comes into view. It then loads the next page unless one is pending or all rows are in.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1) && !loading && list.size() < sum) {
					// The page number is advanced before sending. Example: with 20 of 25 rows
					// loaded on page 2, page 3 is requested.
					page++;
					MsgList(page, pageSize);
				}
				// Once every row is loaded, the loading footer is removed. This also holds when
				// both counts are 0.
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
			// Pull-to-refresh is enabled only while the first item is at the top, and disabled as
			// soon as the list scrolls down.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);

		}
	}

	class TextChangedListener implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			// The footer may have been removed by a short result, so it is detached and attached
			// again. Removing it first keeps it from being added twice.
			if (list.size() <= 10) {
				pullListView.removeFooterView(footer);
				pullListView.addFooterView(footer);
			}
			list.clear();
			adapter.notifyDataSetChanged();
			// Raising the version drops replies to searches made with the previous text.
			listVersion++;
			page = 1;
			QueryStr = searchText.getText().toString();
			MsgList(page, pageSize);
		}
	}

	/**
	 * 列表Item点击监听器
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * OnItemClickListener接口的方法，当ListView子项被点击时回调。
		 * 
		 * @param parent
		 *            点击的ListView
		 * @param view
		 *            点击的子项
		 * @param position
		 *            子项在adapter中的位置
		 * @param id
		 *            子项id
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (flag) {// 编辑模式
					// The checkbox is reached through the ViewHolder that MessageAdapter stores as
					// the row view's tag.
					MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) view.getTag();
					holder.item_cb.toggle();// 改变CheckBox的状态
					if (holder.item_cb.isChecked()) {
						// position - 1 maps the clicked position back to the index in list, so
						// list row 0 sits at position 1.
						list.get(position - 1).put("flag", "true");
						checkNum++;
					} else {
						list.get(position - 1).put("flag", "false");
						checkNum--;
					}
				} else {
					Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
					// Outside edit mode, a click opens the conversation and passes the id and
					// sender name that MessageDetailActivity reads in initData.
					intent.putExtra("MsgId", list.get(position - 1).get("MsgId").toString());
					intent.putExtra("SendUserName", list.get(position - 1).get("SendUserName").toString());
					startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
			// Toggles edit mode, switching the button text and the bar with the select-all and
			// delete controls.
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
		case R.id.all_btn:
			// The select-all checkbox state is read before it is changed. If it is unchecked,
			// every row is marked selected and the box is checked; otherwise every row is cleared
			// and the box is unchecked.
			isCheack = allbox.isChecked();
			for (int i = 0; i < list.size(); i++) {
				if (!isCheack) {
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
		case R.id.delete_btn:
			StringBuilder ids = new StringBuilder();
			// Selected rows are removed from list at once, before the server answers; MsgDel
			// reloads from page 1 if the request fails.
			Iterator<HashMap<String, String>> iterator = list.iterator();
			while (iterator.hasNext()) {
				HashMap<String, String> map = iterator.next();
				if (map.get("flag").equals("true")) {
					ids.append(map.get("MsgId"));
					ids.append(",");
					iterator.remove();
				}
			}
			// No row was selected, so no request is sent and edit mode stays on.
			if ("".equals(ids.toString())) {
				showToast("请先选择要删除的项！");
				return;
			}
			// The trailing comma is cut off. Example: "12,15," becomes "12,15".
			MsgDel(ids.toString().substring(0, ids.length() - 1));
			// After deleting, the selection state is reset and edit mode is left.
			allbox.setChecked(false);
			checkNum = 0;
			adapter.notifyDataSetChanged();
			edit.setText("编辑");
			edit_Layout.setVisibility(View.GONE);
			flag = false;
			adapter.setFlag(flag);
			adapter.notifyDataSetChanged();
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
			// The refresh header is held for one second on a background thread; onPostExecute then
			// runs on the UI thread, clears list and reloads page 1.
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
					pullListView.onRefreshComplete();
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					MsgList(page, pageSize);
				}
			}.execute();
		}
	}
}

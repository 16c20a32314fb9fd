/*
 * Shows a page-by-page list of mails, either received or sent depending on the "type" extra,
 * fetched from the server address kept in the "userinfo" preferences. Each fetched page is
 * appended to the shared row list that backs the adapter, while the page counter, search text and
 * total count steer the next request. A generation counter is raised when the list is cleared for
 * a new search or after a delete, so a response from an older request is dropped. Edit mode is
 * toggled by the edit button or a long press, and replaces the compose action with select-all. In
 * edit mode, checked rows are removed locally before the server is told to delete them.
 */
package com.pelsano.activity.email;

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
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.EmailAdapter;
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
 * 邮件列表
 */
public class EmailActivity extends TopActivity implements View.OnClickListener {

	/**
	 * Ids of mails opened from this screen, used to hide their unread marker without waiting for a
	 * reload.
	 */
	private List<String> idList;

	RelativeLayout edit_Layout;

	EmailAdapter adapter;

	private Button all;

	private Button delete;

	private EditText searchText;

	private PullListView pullListView;

	private View footer;

	private CheckBox allbox;

	private TextView add_email;

	/**
	 * Rows shown by the adapter, one map per mail with string values; the "flag" key holds "true"
	 * or "false" for the row's checkbox.
	 */
	private ArrayList<HashMap<String, String>> list = null;

	private int pageSize = 10;

	private int page = 1;

	/**
	 * Each list request captures this value and compares it on success, so bumping it makes any
	 * reply still in flight be ignored.
	 */
	private int generation = 0;

	String QueryStr = "";

	/**
	 * True while edit mode, with checkboxes and the delete bar, is on.
	 */
	boolean flag = false;

	boolean isCheack;

	/**
	 * Count of checked rows shown in the select-all label; updated by hand as rows are toggled,
	 * all selected or deleted.
	 */
	private int checkNum = 0;

	ImageView tips_image;

	SharedPreferences sharedPreferences;

	/**
	 * Total mail count reported by the server as CountNum; paging stops once the list holds this
	 * many rows.
	 */
	private int sum;

	/**
	 * "1" selects the received list and its endpoints; any other value selects the sent list.
	 */
	String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	/**
	 * Builds the views, wires the listeners and requests page 1 with an empty query; the "type"
	 * extra must be present, since it is compared without a null check.
	 */
	public void initData() {
		list = new ArrayList<HashMap<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		TextView title_text = (TextView) findViewById(R.id.head_title);
		type = getIntent().getStringExtra("type");
		if (type.equals("1")) {
			title_text.setText("收件箱");
		} else {
			title_text.setText("已发送");
		}
		searchText = (EditText) findViewById(R.id.searchText);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		searchText.addTextChangedListener(new TextChangedListener());
		add_email = (TextView) findViewById(R.id.add_email);
		all = (Button) findViewById(R.id.all_btn);
		delete = (Button) findViewById(R.id.delete_btn);
		allbox = (CheckBox) findViewById(R.id.all_box);
		edit_Layout = (RelativeLayout) findViewById(R.id.edit_Layout);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		adapter = new EmailAdapter(list, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				// IsNew is stored only for received mails, so it is read only on this branch; a
				// row shows the unread marker when IsNew is "0" and the mail has not been opened
				// here, as tracked in idList.
				if (type.equals("1")) {
					if ("0".equals(list.get(position).get("IsNew").toString())) {
						img.setVisibility(View.VISIBLE);
					} else {
						img.setVisibility(View.GONE);
					}
					for (int i = 0; i < idList.size(); i++) {
						if (idList.get(i).equals(list.get(position).get("FilesId").toString())) {
							img.setVisibility(View.GONE);
						}
					}
				} else {
					img.setVisibility(View.GONE);
				}
				ImageView ivew = (ImageView) view.findViewById(R.id.ivew);
				// The attachment icon is hidden only when IsFile is "0".
				if ("0".equals(list.get(position).get("IsFile").toString())) {
					ivew.setVisibility(View.GONE);
				} else {
					ivew.setVisibility(View.VISIBLE);
				}
				ImageView EditUserPic = (ImageView) view.findViewById(R.id.EditUserPic);
				// The avatar URL is the stored image server prefix followed by the row's
				// EditUserPic path.
				imageLoader.displayImage(
						SharedPreferecesUtil
								.getString(getApplicationContext(), "userinfo", "imageServerUrl")
								+ list.get(position).get("EditUserPic").toString(), EditUserPic);
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		pullListView.setOnItemLongClickListener(new ListOnLongItemClickListener());
		add_email.setOnClickListener(this);
		all.setOnClickListener(this);
		delete.setOnClickListener(this);
		allbox.setOnClickListener(this);
		MailList(page, pageSize, QueryStr);
	}

	/**
	 * Requests one page from MailList or MailSendList, depending on type, and appends its rows on
	 * success; callers clear the list and reset the page first when starting over.
	 */
	public void MailList(int page, int pageSize, String QueryStr) {
		RequestParams params = new RequestParams();
		if (type.equals("1")) {
			params.put("method", "MailList");
		} else {
			params.put("method", "MailSendList");
		}
		params.put("Page", "" + page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		// Snapshot of the generation at send time; if reloadMailList or a search change bumps the
		// counter before the reply arrives, the reply is discarded.
		final int gen = generation;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (gen != generation) {
					return;
				}
				try {
					// Status "0" is treated as an ended login: the message is shown, the login
					// screen opened and every registered activity closed.
					if ("0".equals(jsonObject.getString("Status"))) {
						showToast(jsonObject.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
						return;
					}
					sum = Integer.parseInt(jsonObject.getString("CountNum"));
					JSONArray array = jsonObject.getJSONArray("Data");
					// A page shorter than 10 rows means nothing follows it, so the loading footer
					// is removed.
					if (array.length() < 10) {
						pullListView.removeFooterView(footer);
					}
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("FilesId", array.getJSONObject(i).getString("FilesId"));
						map.put("Title", array.getJSONObject(i).getString("Title"));
						map.put("EditDate", array.getJSONObject(i).getString("EditDate"));
						map.put("EditUserName", array.getJSONObject(i).getString("EditUserName"));
						map.put("EditUserPic", array.getJSONObject(i).getString("EditUserPic"));
						map.put("Content", array.getJSONObject(i).getString("Content"));
						if (type.equals("1")) {
							map.put("IsNew", array.getJSONObject(i).getString("IsNew"));
						}
						map.put("IsFile", array.getJSONObject(i).getString("IsFile"));
						// Each new row starts unchecked.
						map.put("flag", "false");
						list.add(map);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFinish(String content) {
				// With 10 or fewer mails in total, everything fits on the first page, so the
				// footer is removed here too; this runs after success and failure alike.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
				// An empty result replaces the list with the tips image.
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
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}
		});
	}

	/**
	 * Sends the comma-joined ids to MailDel or maildelete, depending on type; the caller has
	 * already removed those rows from the list.
	 */
	public void MailDel(String ids) {
		RequestParams params = new RequestParams();
		if (type.equals("1")) {
			params.put("method", "MailDel");
		} else {
			params.put("method", "maildelete");
		}
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ids", ids);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
				"networkAddr"), params, new JsonHttpResponseHandler() {

			@Override
			public void onStart(String url) {
				System.out.println("===" + url);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				System.out.println("===" + jsonObject);
				// Once the server has deleted the mails, the ones behind them move up into the
				// earlier pages, so a short list is read again from page 1.
				if (list.size() < 10) {
					reloadMailList();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
				// The mails were already taken off the list, so it is read again from the server.
				reloadMailList();
			}

		});
	}

	/**
	 * Starts over from page 1: the generation bump drops replies to older requests, and the
	 * cleared list is redrawn empty before the new page arrives.
	 */
	private void reloadMailList() {
		generation++;
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		MailList(page, pageSize, QueryStr);
	}

	public void doBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In edit mode the label starts with 全选 and this button selects or clears every row;
		// otherwise it opens the compose screen.
		case R.id.add_email:
			if (add_email.getText().toString().contains("全选")) {// 全选
				// The checkbox state before the click decides the direction. For example, with 3
				// rows and the box unchecked, all three become "true", the box is checked and the
				// label reads 全选(3); with no rows the loop does not run and nothing changes.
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
						checkNum = 0;
						adapter.notifyDataSetChanged();
					}
				}
				add_email.setText("全选(" + checkNum + ")");
			} else {// 写邮件
				startActivity(new Intent(this, WriteEmailActivity.class));
			}
			break;
		// Toggles edit mode and switches the label between compose and select-all.
		case R.id.all_btn:
			if (flag) {
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				add_email.setText("写邮件");
			} else {
				edit_Layout.setVisibility(View.VISIBLE);
				flag = true;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				add_email.setText("全选");
			}
			break;
		case R.id.delete_btn:
			StringBuilder sb = new StringBuilder();
			// Walks with an iterator so checked rows can be removed while the list is scanned,
			// collecting each id followed by a comma.
			Iterator<HashMap<String, String>> iterator = list.iterator();
			while (iterator.hasNext()) {
				HashMap<String, String> map = iterator.next();
				if (map.get("flag").equals("true")) {
					sb.append(map.get("FilesId"));
					sb.append(",");
					iterator.remove();
				}
			}
			if ("".equals(sb.toString())) {
				showToast("请先选择要删除的项！");
			} else {
				add_email.setText("写邮件");
				MyLogger.showloge("=======" + sb.toString());
				// The trailing comma is cut, so ids "12,15," are sent as "12,15".
				MailDel(sb.toString().substring(0, sb.length() - 1));
				allbox.setChecked(false);
				checkNum = 0;
				adapter.notifyDataSetChanged();
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(false);
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}

	/**
	 * In edit mode a tap toggles the row's checkbox; otherwise it marks the mail as opened and
	 * shows its detail.
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (flag) {
					EmailAdapter.ViewHolder holder = (EmailAdapter.ViewHolder) view.getTag();
					holder.item_cb.toggle();
					if (holder.item_cb.isChecked()) {
						// The list index is the adapter position minus one.
						list.get(position - 1).put("flag", "true");
						checkNum++;
					} else {
						list.get(position - 1).put("flag", "false");
						checkNum -= 1;
					}
					add_email.setText("全选(" + checkNum + ")");
				} else {
					// Recording the id keeps the unread marker hidden when the row is redrawn.
					idList.add(list.get(position - 1).get("FilesId").toString());
					ImageView img = (ImageView) view.findViewById(R.id.img);
					img.setVisibility(View.GONE);
					Intent intent = new Intent(EmailActivity.this, EmailDetailActivity.class);
					intent.putExtra("FilesId", list.get(position - 1).get("FilesId").toString());
					startActivity(intent);// 邮件详情
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Enables pull-to-refresh only while the first row is at the top, and loads the next page when
	 * scrolling stops at the bottom.
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Worked case: with sum 25 and 10 rows loaded, stopping on the last row (the
				// footer) raises page to 2 and requests the next 10 rows.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1) && list.size() < sum) {
					++page;
					MailList(page, pageSize, QueryStr);
				}
				// Once every mail is loaded there is no further page, so the footer is dropped.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		/**
		 * After a one-second background pause, ends the refresh animation and reloads from page 1
		 * with the current query.
		 */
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
					pullListView.onRefreshComplete();// 通知UI，刷新完毕
					page = 1;
					list.clear();
					MailList(page, pageSize, QueryStr);
				}
			}.execute();
		}
	}

	/**
	 * A long press toggles edit mode like the edit button, but the select-all label shows the
	 * current checked count.
	 */
	private class ListOnLongItemClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (flag) {
				edit_Layout.setVisibility(View.GONE);
				flag = false;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				add_email.setText("写邮件");
			} else {
				edit_Layout.setVisibility(View.VISIBLE);
				flag = true;
				adapter.setFlag(flag);
				adapter.notifyDataSetChanged();
				add_email.setText("全选(" + checkNum + ")");
			}
			return true;
		}
	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit starts a new search from page 1; with 10 or fewer rows the footer may have
			// been removed, so it is put back, removing it first so only one copy is attached.
			if (list.size() <= 10) {
				pullListView.removeFooterView(footer);
				pullListView.addFooterView(footer);
			}
			// Bumping the generation drops replies to the previous query.
			generation++;
			list.clear();
			page = 1;
			QueryStr = searchText.getText().toString();
			MailList(page, pageSize, QueryStr);
		}
	}
}

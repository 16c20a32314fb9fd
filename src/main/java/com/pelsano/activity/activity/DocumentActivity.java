/*
 * Shows a paged, searchable list of documents for the logged-in user, filtered by a class id that
 * starts from the "type" intent extra and changes with three tab buttons. DocumentList fetches one
 * page from the saved network address and adds it to the shared list. That list backs a
 * SimpleAdapter whose getView colours the path state, shows a priority icon, loads the editor's
 * picture and, in class 3 only, offers deletion. Tab taps, search edits, pull-to-refresh and
 * deletions all set page back to 1 and reload, while scrolling to the bottom with fewer than sum
 * rows loaded fetches the next page. The footer view is the load-more indicator and is removed
 * once everything is shown.
 */
package com.pelsano.activity.activity;

import android.app.Activity;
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

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.SelfHintDialog;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends MpBaseUI implements View.OnClickListener{
	/**
	 * Set to this instance in onCreate; nothing here clears it.
	 */
	public static DocumentActivity documentActivity;
	SharedPreferences sharedPreferences;
	/**
	 * Rows from the server as field-name to string maps. The adapter reads this same list, so each
	 * change to it is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list =null;
	private SimpleAdapter adapter;
	EditText searchText;
	/**
	 * Sent as QueryStr; stays empty until the search field is edited.
	 */
	String QueryStr = "";
	private SelfHintDialog hintDialog;
	
	private  PullListView pullListView;
	private View footer;
	private int pageSize = 10;
	/**
	 * page is the last page requested, counting from 1. sum is the server's CountNum, the total
	 * row count across all pages, and decides whether more pages exist.
	 */
	private int page=1,sum;
	private Button btn_dct1;
	private Button btn_dct2;
	private Button btn_dct3;
	/**
	 * Sent as classId. The tabs set 0, 1 or 2, while the intent extra may supply other values such
	 * as 3, the only one that shows delete icons.
	 */
	int classId=0;
	ImageView tips_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);
		documentActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);

		((TextView)findViewById(R.id.head_title)).setText(getIntent().getStringExtra("title"));
		classId=getIntent().getIntExtra("type", 0);
		btn_dct1=(Button)findViewById (R.id.btn_dct1);
		btn_dct2=(Button)findViewById (R.id.btn_dct2);
		btn_dct3=(Button)findViewById (R.id.btn_dct3);
		tips_image=(ImageView)findViewById (R.id.tips_image);
		searchText=(EditText)findViewById (R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		pullListView=(PullListView)findViewById(R.id.listview);
		// Added before the adapter is set; later code removes and re-adds it to show or hide the
		// load-more row.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// Each key in the from-array binds to the view id at the same index.
		adapter = new SimpleAdapter(this, list, R.layout.document_item, new String[] { "DocumentTitle","DocPathState", "DocumentClassName", "EditDate", "CurrState","EditUserName", "Delete" },
				new int[] { R.id.DocumentTitle,R.id.DocPathState, R.id.DocumentClassName, R.id.EditDate, R.id.CurrState, R.id.EditUserName , R.id.delete }) {
			

			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				//=====文件状态显示颜色=====
				TextView DocPathState=(TextView)view.findViewById(R.id.DocPathState);

				// getView reads the row map again for fields that need more than plain text
				// binding; DocumentPathOrder and Degree must be present, or toString throws.
				DocPathState.setText(list.get(position).get("DocPathState").toString());
				
				// Background rule: order 10 or more is white when the state text is empty and
				// topcolor otherwise; order 1 is orange; anything else, for example 0 or 5, is
				// white. So order 12 with a non-empty state gets topcolor.
				int DocumentPathOrder = Integer.parseInt(list.get(position).get("DocumentPathOrder").toString());
				if (DocumentPathOrder>=10) {
					if (DocPathState.getText().toString().equals("")) {
						DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
					}else {
						DocPathState.setBackgroundColor(getResources().getColor(R.color.topcolor));
					}
				}else if (DocumentPathOrder==1) {
					DocPathState.setBackgroundColor(getResources().getColor(R.color.orange));
				}else {
					DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
				}
				
				ImageView img = (ImageView) view.findViewById(R.id.img);
				String Degree = list.get(position).get("Degree").toString();
				// A Degree outside these three values leaves the icon as the recycled row last set
				// it.
				if (Degree.equals("一般")) {
					img.setVisibility(View.GONE);
				}else if (Degree.equals("紧急")) {
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.document_urgent);
				}else if (Degree.equals("加急")) {
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.document_expedited);
				}
				
				//处理头像显示
				ImageView imageView = (ImageView) view.findViewById(R.id.EditUserPic);
				// The picture path from the row is appended to the image server address saved in
				// preferences.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+ list.get(position).get("EditUserPic").toString(),imageView );	
				ImageView delete = (ImageView)view.findViewById(R.id.delete);
				delete.setImageResource(R.drawable.delete_selector);
				// The click listener captures this row's position, so it deletes the document that
				// sits at that index in list when tapped.
				if (classId==3) {
					delete.setVisibility(view.VISIBLE);
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete(list.get(position).get("DocumentId"));
						}
					});
				}else {
					delete.setVisibility(view.GONE);
				}
				return view;
			}
			
		};
		
		
		pullListView.setAdapter(adapter);
		// The scroll listener also installs the pull-to-refresh listener, enabling it only while
		// the first row is visible.
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		// The first page loads at once with the intent's class id and an empty query.
		DocumentList(page,pageSize);
	}
	
	//删除文件
	private void delete(final String id) {
		// Nothing is sent until the user confirms in the dialog.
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
				// Asks the server to delete the document with the given id, with type fixed to 2.
				params.put("type", "2");
				params.put("id", id);

				HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>(DocumentActivity.this) {
					@Override
					public void onSuccess(CommenBean data) {
						showToast(data.Message);
						// page is reset so that later scroll paging continues from the first page.
						page=1;
						DocumentList(1,10);// 重新加载，将已删除的数据去掉
					}

					@Override
					public void onFailure(Throwable throwable, String strMsg) {
						super.onFailure(throwable, strMsg);
						showToast(strMsg);
					}
				});
			}
		});
		hintDialog.show();
	}
	
	/**
	 * The final page parameter shadows the field, so the callback's page==1 test uses the
	 * requested page, not whatever the field holds when the response arrives.
	 */
	public void DocumentList(final int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentList");
		params.put("Page", ""+page);
		params.put("PageSize", "" + pageSize);
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("QueryStr", QueryStr);
		params.put("classId", ""+classId);

		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
			@Override
			public void onStart(String url) {
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					if ("0".equals(response.getString("Status"))) {
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					} else {
						// Page 1 replaces the rows; later pages append. With CountNum 25 and page
						// size 10, the list holds 10, then 20, then 25 rows.
						if (page==1) {
							list.clear();
						}
						// sum is taken from every response, so a total that changes on the server
						// is picked up with the next page.
						sum = Integer.parseInt(response.getString("CountNum"));
						JSONArray jsonArray = response.getJSONArray("Data");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// Runs even after a status of "0" or a parse error, so the view always matches
				// what list holds.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish(String url) {
				// A total of 10 or fewer rows means there is no second page, so the load-more
				// footer is dropped; the threshold is the literal 10, not pageSize.
				if (sum <= 10) {
					pullListView.removeFooterView(footer);
				}
				// An empty result hides the list and shows the placeholder image instead.
				if (list.size()==0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// On failure the footer is removed so the load indicator does not stay on screen;
				// loaded rows are kept.
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}
		});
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
			// Each tab sets its class id, clears the rows and restarts at page 1. The list is
			// empty right after clear, so the size check always passes and the footer is re-added,
			// having been removed first so it is not added twice.
			classId=0;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			DocumentList(page,pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId=1;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			DocumentList(page,pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			classId=2;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10) {
				pullListView.addFooterView(footer);
			}
			DocumentList(page,pageSize);
			break;

		}
		
	}
	
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits one second on a background thread, then on the UI thread ends the refresh
			// animation, empties the list and requests page 1.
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
					pullListView.onRefreshComplete();
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					DocumentList(page,pageSize);
				}
			}.execute();
		}
	}
	
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A new refresh listener is installed on every scroll event, with refresh enabled only
			// while the first row is at the top.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止
				// 判断是否滚动到底部
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1) && list.size() < sum) {
					page++;
					DocumentList(page, pageSize);
				}

				// Once all sum rows are loaded the footer is removed.
				if (list.size() == sum) {
					pullListView.removeFooterView(footer);
				}
				break;
			}

		}
	}
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// position is lowered by one before indexing list; if that fails, the exception is
				// ignored and nothing opens. classId is passed on as a string.
				startActivity(new Intent(DocumentActivity.this, DocumentDetailUI.class).putExtra("id", list.get(position-1).get("DocumentId")).putExtra("classId", ""+classId));
			} catch (Exception e) {
			}
		}
	}
	class TextChangedListener implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit, including each typed character, clears the rows and queries page 1 with
			// the full current text.
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}
			page=1;
			QueryStr=searchText.getText().toString();
			DocumentList(page,pageSize);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
}

/*
 * Shows a paged, searchable list of documents. initData binds the views, builds an adapter over
 * the shared list of maps and loads page 1. DocumentList sends the page, page size, search string
 * and classId, appends every entry of the response's "Data" array to list, and keeps "CountNum" in
 * sum. The three tab buttons, each edit of the search text and pull-to-refresh all reset page to
 * 1, clear list and reload. Scrolling to the last row while idle asks for the next page. The
 * footer view is the load-more indicator and is removed once sum is 10 or less, or once list holds
 * sum rows.
 */
package com.pelsano.activity;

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
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文列表
 */
public class DocumentActivity extends TopActivity implements View.OnClickListener {

	/**
	 * This is the adapter's backing store, so it is only cleared or appended to and never
	 * replaced; notifyDataSetChanged makes changes visible.
	 */
	private List<Map<String, String>> list;
	private SimpleAdapter adapter;
	private PullListView pullListView;
	private View footer;
	private Button btn_dct1, btn_dct2, btn_dct3;
	SharedPreferences sharedPreferences;
	ImageView tips_image;
	String QueryStr="";
	/**
	 * onCreate sets this static field to the newest instance.
	 */
	public static DocumentActivity documentActivity;

	// 分页
	private int pageSize = 10;
	/**
	 * Page numbers start at 1; the scroll listener increments page before requesting the next
	 * page.
	 */
	private int page = 1;
	/**
	 * Holds the server's CountNum; onFinish and the scroll listener compare it with the row count
	 * to decide whether the footer stays.
	 */
	private int sum;// 总条数
	
	/**
	 * Starts from the "type" extra, and the tabs set it to 0, 1 or 2; it is sent as the list
	 * filter and passed on to the detail screen.
	 */
	int classId=0;
	EditText searchText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);
		documentActivity = this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		sharedPreferences = getSharedPreferences("userinfo", 0);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getIntent().getStringExtra("title"));
		classId=getIntent().getIntExtra("type", 0);
		btn_dct1 = (Button) findViewById(R.id.btn_dct1);
		btn_dct2 = (Button) findViewById(R.id.btn_dct2);
		btn_dct3 = (Button) findViewById(R.id.btn_dct3);
		tips_image = (ImageView) findViewById(R.id.tips_image);
		searchText=(EditText) findViewById(R.id.searchText);
	    searchText.addTextChangedListener(new TextChangedListener());
		pullListView = (PullListView) findViewById(R.id.listview);
		// The footer is added before setAdapter, which older ListView releases require for footers
		// to show.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);

		adapter = new SimpleAdapter(DocumentActivity.this, list,
				R.layout.document_item, new String[] { "DocumentTitle",
						"DocPathState", "DocumentClassName", "EditDate",
						"CurrState", "EditUserName" }, new int[] {
						R.id.DocumentTitle, R.id.DocPathState,
						R.id.DocumentClassName, R.id.EditDate, R.id.CurrState,
						R.id.EditUserName }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super binds the six map keys to the six view ids; the rest of the method styles
				// the recycled row.
				View view = super.getView(position, convertView, parent);
				TextView DocPathState = (TextView) view
						.findViewById(R.id.DocPathState);
				DocPathState.setText(list.get(position).get("DocPathState")
						.toString());
				// The row's background depends on this number. For example, 12 with a non-empty
				// state uses topcolor, 12 with an empty state uses white, 1 uses orange, and 5
				// uses white.
				int DocumentPathOrder = Integer.parseInt(list.get(position)
						.get("DocumentPathOrder").toString());
				if (DocumentPathOrder >= 10) {
					if (DocPathState.getText().toString().equals("")) {
						DocPathState.setBackgroundColor(getResources()
								.getColor(R.color.white));
					} else {
						DocPathState.setBackgroundColor(getResources()
								.getColor(R.color.topcolor));
					}

				} else if (DocumentPathOrder == 1) {
					DocPathState.setBackgroundColor(getResources().getColor(
							R.color.orange));
				} else {
					DocPathState.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				ImageView img = (ImageView) view.findViewById(R.id.img);
				// "一般" hides the icon, and the other two values show their icons; any other value
				// leaves the image as the recycled view had it.
				String Degree = list.get(position).get("Degree").toString();
				if (Degree.equals("一般")) {
					img.setVisibility(View.GONE);
				} else if (Degree.equals("紧急")) {
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.document_urgent);
				} else if (Degree.equals("加急")) {
					img.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.document_expedited);
				}
				ImageView EditUserPic=(ImageView) view.findViewById(R.id.EditUserPic);
				// The avatar URL is the "imageServerUrl" preference with the row's EditUserPic
				// path appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo","imageServerUrl")+list.get(position).get("EditUserPic").toString(), EditUserPic); 
				return view;
			}

		};

		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());// 设置滚动事件
		pullListView.setOnItemClickListener(new ListOnItemClickListener());// 点击事件
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		DocumentList(page, pageSize);

	}

	/**
	 * 公文列表
	 */
	public void DocumentList(int page, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("method", "DocumentList");
		// Page and PageSize are sent as strings.
		params.put("Page", page + "");
	    params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		// QueryStr is empty until the search field changes, so the first load is unfiltered.
		params.put("QueryStr", QueryStr);
		params.put("classId", classId + "");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
        	@Override
        		public void onStart(String paramString) {
        			MyLogger.showloge("===" + paramString);
        		}
        		@Override
        		public void onFailure(Throwable paramThrowable) {
        		    pullListView.removeFooterView(footer);
        		    showToast("您的网络不给力呀");
        		}
        		@Override
        		public void onFinish(String paramString) {
        			// onFinish runs after both success and failure. With a total of 7 rows, for
        			// example, the footer is dropped, because all rows fit the 10-row page. An
        			// empty result shows tips_image instead of the list.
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
        		public void onSuccess(JSONObject paramJSONObject) {
        			try {
						// A status of "0" opens login and exits the app; parsing below still runs
						// afterwards.
						if ("0".equals(paramJSONObject.getString("Status"))){
							showToast(paramJSONObject.getString("Message"));
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							SysApplication.getInstance().exit();
						}
						// CountNum arrives as a string and is parsed into the total row count.
						sum = Integer.parseInt(paramJSONObject.getString("CountNum"));
	    				JSONArray rootJson = paramJSONObject.getJSONArray("Data");
	    				for (int i = 0; i < rootJson.length(); i++) {
	    					// Each object becomes a map and is appended, so pages build up rather
	    					// than replace each other.
	    					list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
	    				}
					} catch (JSONException e) {
						
					}
    				// This runs outside the try, so rows appended before a JSONException are still
    				// shown.
    				adapter.notifyDataSetChanged();
        		}
        	});
	}

	public void doBack(View view) {
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab does the same steps: highlight itself, set classId, reset page, clear list and
		// reload. The footer is removed, then added again, so exactly one footer is present,
		// because the size check is always true right after clear.
		case R.id.btn_dct1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId=0;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}				
			DocumentList(page, pageSize);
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
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}				
			DocumentList(page, pageSize);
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
			if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}				
			DocumentList(page, pageSize);
			break;
		default:
			break;
		}
	}
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			try {
				// The list row is arg2 - 1, so clicked position 1 opens list index 0; a position
				// with no row throws an exception, which the catch swallows.
				startActivity(new Intent(DocumentActivity.this,DocumentDetailActivity.class).putExtra("id",list.get(arg2-1).get("DocumentId")).putExtra("classId", classId+""));
			} catch (Exception e) {

			}

		}

	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// /firstVisibleItem第一个显示的item下标
			if (firstVisibleItem == 0) {
				// Pull-to-refresh is enabled only while the first item is at the top; a new
				// listener is set on every scroll callback.
				pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// getCount includes the footer, so stopping with the footer visible requests the
				// next page.
				if (pullListView.getLastVisiblePosition() == pullListView
						.getCount() - 1) {

					DocumentList(++page, pageSize);
				}
				// Once every row reported by CountNum is loaded, the footer is removed.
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
			// The one-second sleep runs in the background; onPostExecute then ends the refresh on
			// the UI thread and reloads from page 1.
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
					DocumentList(page, pageSize);
				}

			}.execute();

		}

	}
	
	class TextChangedListener implements TextWatcher {
	    @Override
	    public void afterTextChanged(Editable s) {
			// Every edit clears the list, puts the footer back, resets to page 1 and reloads with
			// the current text as QueryStr.
			list.clear();
			pullListView.removeFooterView(footer);
	    	if (list.size() <= 10) {
				pullListView.addFooterView(footer);
			}				
			page = 1;
			QueryStr=searchText.getText().toString();
	        DocumentList(page, pageSize);
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	}


}

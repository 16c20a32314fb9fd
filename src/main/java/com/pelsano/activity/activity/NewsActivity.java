/*
 * Shows a paged news list with a horizontal strip of categories above it. initData builds the
 * views and adapters, then newstap fetches the categories, selects the first one and calls
 * NewsList for page 1. Selecting another category, pulling down to refresh, or stopping a scroll
 * with the footer in view calls NewsList again. Each NewsList reply appends its rows to the shared
 * list and stores the server total in sum, which the scroll listener compares with the list size
 * to decide whether to load another page and when to drop the footer. Ids of opened items are
 * collected so their new-marker stays hidden while the activity lives.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.TitleAdapter;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.HorizontalListView;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻
 * 
 */
public class NewsActivity extends TopActivity implements View.OnClickListener{
	private PullListView pullListView;
	private HorizontalListView hListView;
	/**
	 * Rows shown by adapter, one map of string fields per news item; it is cleared on a category
	 * change or a refresh, and each NewsList reply appends to it.
	 */
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	private TitleAdapter titleAdapter;
	/**
	 * Categories from newstap, each map holding "id" and "title"; its order matches the strip
	 * positions that itemClickListener receives.
	 */
	private List<Map<String, Object>> listTitle;
	private int pageSize=10;//默认10条记录
	/**
	 * 1-based page number sent with the next NewsList request.
	 */
	private int page=1;
	SharedPreferences sharedPreferences;
	private View footer;
	/**
	 * Category the list currently shows; NewsList sends it and drops any reply whose captured
	 * category no longer matches it.
	 */
	String ClassId = "";//栏目ID
	/**
	 * Held only in memory, so a hidden new-marker shows again once the activity is recreated.
	 */
	private List<String>idList;//点击过的新闻id
	/**
	 * Total for the current category, taken from CountNum; it stays 0 until the first reply, so
	 * the scroll listener asks for no extra page before then.
	 */
	private int sum;//新闻总条数
	ImageView tips_image;
	/**
	 * Every placeholder case (loading, empty address, failure) shows no_pic; images are cached
	 * both in memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic)
			.showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		SysApplication.getInstance().addActivity(this);//添加到Activity栈中   
		initData();
	}
	
	/**
	 * Views and adapters are built before any request is made, because the reply handlers write
	 * straight into list and listTitle.
	 */
	public void initData(){
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		
		((TextView) findViewById(R.id.head_title)).setText(getString(R.string.news));
		
		pullListView=(PullListView) findViewById(R.id.listview);
		// The footer row is added before setAdapter is called; it is the loading row that paging
		// relies on, and it is removed once nothing more can load.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		
		tips_image = (ImageView) findViewById(R.id.tips_image);
		
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		listTitle = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);
		// SimpleAdapter binds the four text keys to their TextViews; getView then overwrites three
		// of them with labelled text and sets what SimpleAdapter cannot: picture, title colour,
		// top icon and new-marker.
		adapter=new SimpleAdapter(this, list,
				R.layout.news_item, new String[] {
						"Title", "EditDate", "EditUserName","SeeCount"}, new int[] {
						R.id.Title, R.id.EditDate, R.id.EditUserName,R.id.SeeCount}){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ImageView img,imageView;
				TextView editUserName, seeCount, editDate,Title;
				
				img =  (ImageView) v.findViewById(R.id.img);
				imageView = (ImageView) v.findViewById(R.id.ImageIndex);
				// An empty ImageIndex hides the picture; otherwise the imageServerUrl preference
				// followed by ImageIndex is loaded. Both branches set visibility because a
				// recycled row keeps its earlier state.
				if (list.get(position).get("ImageIndex").equals("")) {
					imageView.setVisibility(View.GONE);
				}else {
					imageView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("ImageIndex"), imageView, defaultDisplayImageOptions);
				}
				
				Title = (TextView) v.findViewById(R.id.Title);
				// TitleColor must be a form Color.parseColor accepts, such as "#FF0000"; other
				// strings make it throw IllegalArgumentException.
				Title.setTextColor(Color.parseColor(""+list.get(position).get("TitleColor").toString()));
				editUserName = (TextView) v.findViewById(R.id.EditUserName);
				seeCount = (TextView) v.findViewById(R.id.SeeCount);
				editDate = (TextView) v.findViewById(R.id.EditDate);
				editUserName.setText("发布人："+list.get(position).get("EditUserName").toString());
				seeCount.setText("浏览人数："+list.get(position).get("SeeCount").toString());
				editDate.setText("日期："+list.get(position).get("EditDate").toString());	
				//设置置顶图标
				if ("1".equals(list.get(position).get("istop").toString())) {
					
					// setCompoundDrawables draws nothing until bounds are set, so the bounds are
					// first set to the drawable's minimum size.
					Drawable drawable= getResources().getDrawable(R.drawable.news_top);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					Title.setCompoundDrawables(drawable, null, null, null);//只放左边
				}else{
					// The icon is cleared explicitly because a recycled row may still carry it
					// from a top item.
					Title.setCompoundDrawables(null, null, null, null);
				}
				
				//图标的显示
				if ("0".equals(list.get(position).get("IsNew").toString())) {
					// IsNew "0" shows the marker, and any other value hides it.
					img.setVisibility(View.VISIBLE);
				} else {
					img.setVisibility(View.GONE);
				}
				
				// A row whose NewsId was opened here hides the marker even when IsNew is "0";
				// idList is scanned in full for each row drawn.
				for (int i = 0; i < idList.size(); i++) {
					if (idList.get(i).equals(list.get(position).get("NewsId").toString())) {
						img.setVisibility(View.GONE);
					}
				}
				return v;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		newstap();
	}
	
	/**
	 * Fetches the category list; its reply fills listTitle and starts the first NewsList call.
	 */
	public void newstap(){
		RequestParams params=new RequestParams();
		params.put("method", "newstap");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart(String name) {
				System.out.println("==="+name);
			}
			
			@Override
			public void onFinish(String name) {
				
			}
			
			@Override
			public void onSuccess(JSONObject jom) {
				try {
					// A Status of "0" shows the server message, opens LoginActivity and asks
					// SysApplication to exit.
					if ("0".equals(jom.getString("Status"))) {
						showToast(jom.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						// 清除所有Activity
						SysApplication.getInstance().exit();
					}
					JSONArray jsonArray = jom.getJSONArray("Data");
					// With no categories, no news is requested and the loading footer is removed.
					if (jsonArray.length()!=0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", jsonArray.getJSONObject(i).getString("NewsClassId"));
							map.put("title", jsonArray.getJSONObject(i).getString("NewsClassName"));
							listTitle.add(map);
						}
						titleAdapter.notifyDataSetChanged();
						// The first category becomes current; page still holds 1 at this point, so
						// the first page is loaded.
						ClassId = listTitle.get(0).get("id").toString();					
						NewsList(page,pageSize);
					}else {
						pullListView.removeFooterView(footer);
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}

		});	
	}
	/*
	 * ItemClick
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Switching category highlights the tapped entry, resets page to 1, puts the footer back
		// if it was removed, empties list and loads page 1 of the new ClassId.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page=1;
			if (pullListView.getFooterViewsCount()<=0) {
				pullListView.addFooterView(footer);
			}
			ClassId = listTitle.get(position).get("id").toString();
			// list is emptied before the request, and a late reply for the old category is dropped
			// by the ClassId check in NewsList.
			list.clear();
			adapter.notifyDataSetChanged();
			NewsList(page,pageSize);
		}
	};
	/**
	 * Requests one page for the current ClassId. The reply is appended to list, so a caller that
	 * starts over at page 1 must clear list first.
	 */
	public void  NewsList(int page,int pageSize){
		RequestParams params=new RequestParams();
		params.put("method", "newslist");
		params.put("Page", ""+page);
		params.put("PageSize", ""+pageSize);
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("ClassId", ClassId);
        // Captured when the request is made, so the reply can be compared with whichever category
        // is current when it arrives.
        final String requestClassId = ClassId;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart(String name) {
				MyLogger.showloge("==="+name);
			}
			
			@Override
			public void onFinish(String s) {
				// With a total of at most 10 rows, one default page holds everything, so the
				// footer is removed.
				if (sum<=10) {
					pullListView.removeFooterView(footer);
				}
				// An empty list after any finished request replaces the list with tips_image.
				if (list.size()==0) {
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else {
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void onSuccess(JSONObject jom) {
				try {
					if ("0".equals(jom.getString("Status"))) {
						showToast(jom.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						// 清除所有Activity
						SysApplication.getInstance().exit();
					}
					// A reply for a category that is no longer selected is ignored.
					if (!requestClassId.equals(ClassId)) {
						return;
					}
					// CountNum is the total for the category, not the size of this page; for
					// example, 25 means three pages of 10.
					sum = Integer.parseInt(jom.getString("CountNum"));
					JSONArray jsonArray = jom.getJSONArray("Data");
					// JsonUtil turns each item into a string map. getView reads ImageIndex,
					// TitleColor, istop, IsNew, NewsId and the four text keys from these maps.
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// On failure the footer is removed and a toast is shown; only a category change
				// puts the footer back.
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}

		});		
	}
	
	/**
	 * 下拉刷新
	 * 
	 *
	 */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		/**
		 * Waits one second on a background thread, then on the UI thread resets page to 1, empties
		 * list and reloads page 1 of the current category.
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
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();// 该方法要在适配器的数据改变后调用
					NewsList(page,pageSize);//调用加载数据方法
				}
			}.execute();
		}
	}
	
	/**
	 * pullListView的OnScrollListener监听
	 * 
	 * 
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Pull-to-refresh is enabled only while the first row is at the top; a new listener is set
		 * on every scroll callback.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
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
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer row. Stopping with the last row, usually the
					// footer, in view requests the next page.
					// The next page follows the rows held, and none is asked for once all of
					// CountNum is loaded.
					if (pullListView.getLastVisiblePosition() == (pullListView
							.getCount() - 1) && list.size() < sum) {
							// The page is derived from the rows held: 20 rows with pageSize 10
							// give 20/10+1 = 3, and 25 rows also give 3.
							page=list.size()/pageSize+1;
							NewsList(page,pageSize);//调用加载数据的方法
						}
					// Once the list holds exactly sum rows, the footer is removed.
					if (list.size()==sum) {
						pullListView.removeFooterView(footer);
					}
			}
		}
	}
	
	/**
	 * 新闻详情
	 * 
	 */
	private class ListOnItemClickListener implements
			AdapterView.OnItemClickListener {
		/**
		 * Records the item id so its marker stays hidden, hides the marker on the tapped row at
		 * once, then opens NewsDetailActivity with the NewsId and the fkey extra this activity
		 * received.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// list is indexed with position - 1, so pullListView row 1 maps to list entry 0;
				// any exception here is caught and the tap does nothing.
				idList.add(list.get(position-1).get("NewsId").toString());
				
				ImageView img = (ImageView) view.findViewById(R.id.img);
				img.setVisibility(View.GONE);
				
				Intent intent = new Intent(NewsActivity.this,NewsDetailActivity.class);
				intent.putExtra("NewsId", list.get(position-1).get("NewsId").toString());
				intent.putExtra("fkey", getIntent().getStringExtra("fkey"));
				startActivity(intent);
			} catch (Exception e) {
			}		
		}
	}
		
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 返回
	 */
	@Override
	public void doBack(View view) {
		finish();
    }
}

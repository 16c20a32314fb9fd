/*
 * Shows a paged news list filtered by a horizontal category bar. On creation newstap fetches the
 * categories, selects the first one and calls NewsList for page 1 of its news. Each page's rows
 * are appended to list, which backs the SimpleAdapter; sum holds the total count from the reply,
 * and loading blocks overlapping page requests. Tapping a category, pulling down to refresh, or
 * stopping a scroll at the bottom resets or advances page and calls NewsList again. Tapping a row
 * records its NewsId in idList, which hides that row's new-marker, and opens NewsDetailActivity.
 */
package com.pelsano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.pelsano.adapter.TitleAdapter;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.HorizontalListView;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends TopActivity implements View.OnClickListener{
	
	private PullListView pullListView;
	/**
	 * Rows of the news list, one map per item of the reply's Data array; the adapter reads this
	 * list directly, so every change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> list=null;
	private SimpleAdapter adapter;
	
	/**横向分类栏**/
	private HorizontalListView hListView;
	/**
	 * Category entries keyed id and title, filled by newstap; their positions match the positions
	 * in the horizontal bar.
	 */
	private List<Map<String, Object>> listTitle;
	private TitleAdapter titleAdapter;
	
	/**
	 * Loading row at the end of the list; it is removed when no more pages remain and added back
	 * when a category is chosen.
	 */
	private View footer;
	private int pageSize=10;
	private int page=1;
	/**
	 * Total item count from the last accepted newslist reply's CountNum; compared with list.size()
	 * to decide whether more pages exist.
	 */
	private int sum;
	/**
	 * True while a newslist request is outstanding; NewsList sets it and onFailure or onFinish
	 * clears it, so the scroll listener cannot start a second load meanwhile.
	 */
	private boolean loading=false;
	
	/**
	 * Selected category id sent with each newslist request; it stays empty until newstap picks the
	 * first category.
	 */
	String ClassId="";
	
	/**
	 * NewsIds of rows tapped in this activity instance; getView hides the new-marker for any row
	 * whose NewsId is listed here.
	 */
	private List<String> idList;
	
	/**
	 * Thumbnail options: the no_pic drawable is shown while loading, for an empty URI and on
	 * failure, and images are cached in memory and on disc.
	 */
	DisplayImageOptions	defaultDisplayImageOptions	= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_pic).showImageForEmptyUri(R.drawable.no_pic).showImageOnFail(R.drawable.no_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	
	SharedPreferences sharedPreferences;
	ImageView tips_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	/**
	 * Builds views and adapters before any request is sent; newstap runs last because its reply
	 * fills listTitle and then loads into list through adapter.
	 */
	public void initData(){
		list=new ArrayList<Map<String,String>>();
		idList=new ArrayList<String>();
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		TextView head_title=(TextView) findViewById(R.id.head_title);
		head_title.setText(getString(R.string.news));
		
		pullListView=(PullListView) findViewById(R.id.listview);
		// The footer is added before the adapter is set, since older ListView versions accept
		// footers only before setAdapter.
		footer=this.getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		
		tips_image=(ImageView)findViewById(R.id.tips_image);
		
		hListView=(HorizontalListView) findViewById(R.id.hlistview);
		
		listTitle=new ArrayList<Map<String, Object>>();
		titleAdapter=new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);

		// SimpleAdapter binds the four keys to their text views, and the overridden getView then
		// rewrites those texts with labels and sets colour, icons and the picture.
		adapter=new SimpleAdapter(this, list, R.layout.news_item, new String[]{"Title","EditDate","EditUserName","SeeCount"},
				new int[]{R.id.Title,R.id.EditDate,R.id.EditUserName,R.id.SeeCount}){
			@SuppressLint("NewApi")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				ImageView img=(ImageView) view.findViewById(R.id.img);
				ImageView ImageIndex=(ImageView) view.findViewById(R.id.ImageIndex);
				// Rows with an empty ImageIndex hide the picture; otherwise its URL is the stored
				// imageServerUrl followed by ImageIndex.
				if(list.get(position).get("ImageIndex").equals("")){
					ImageIndex.setVisibility(View.GONE);
				}else{
					ImageIndex.setVisibility(View.VISIBLE);
					imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("ImageIndex"),ImageIndex,defaultDisplayImageOptions);
				}
				TextView title=(TextView) view.findViewById(R.id.Title);
				// TitleColor has to be a string Color.parseColor accepts, such as #FF0000, or
				// parseColor throws.
				title.setTextColor(Color.parseColor(""+list.get(position).get("TitleColor").toString()));
				TextView EditUserName=(TextView) view.findViewById(R.id.EditUserName);
				TextView SeeCount	=(TextView) view.findViewById(R.id.SeeCount);
				TextView EditDate=(TextView) view.findViewById(R.id.EditDate);
				// These labelled texts replace the plain values SimpleAdapter has just set.
				EditUserName.setText("发布人："+list.get(position).get("EditUserName").toString());
				SeeCount.setText("浏览人数："+list.get(position).get("SeeCount").toString());
				EditDate.setText("日期："+list.get(position).get("EditDate").toString());
				
				// An istop value of "1" puts the news_top drawable left of the title; setBounds is
				// needed because setCompoundDrawables draws nothing for a drawable without bounds.
				if("1".equals(list.get(position).get("istop").toString())){
					Drawable drawable= getResources().getDrawable(R.drawable.news_top);  
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					title.setCompoundDrawables(drawable,null,null,null);
				}else{
					// Cleared explicitly because convertView may be a recycled row that still
					// carries the top icon.
					title.setCompoundDrawables(null,null,null,null);
				}
				// The img marker shows only when IsNew is "0".
				if("0".equals(list.get(position).get("IsNew").toString())){
					img.setVisibility(View.VISIBLE);
				}else{
					img.setVisibility(View.GONE);
				}
				// Runs after the IsNew check, so rows already opened in this session hide the
				// marker whatever IsNew says.
				for (int i = 0; i < idList.size(); i++) {
					if(idList.get(i).equals(list.get(position).get("NewsId").toString())){
						img.setVisibility(View.GONE);
					}
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		
		newstap();
	}
	
	/**
	 * Requests the category list. A non-empty Data array fills the category bar, makes the first
	 * entry's id the ClassId and loads page 1; an empty array only removes the footer.
	 */
	public void newstap(){
		RequestParams params=new RequestParams();
		params.put("method", "newstap");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
			@Override
			public void onStart(String URL) {
				System.out.println("==="+URL);
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A Status of "0" shows the reply's Message, opens LoginActivity and calls
					// exit on the application object.
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					JSONArray rootJson =response.getJSONArray("Data");
					if(rootJson.length()!=0){
						for (int i = 0; i < rootJson.length(); i++) {
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", rootJson.getJSONObject(i).getString("NewsClassId"));
							map.put("title", rootJson.getJSONObject(i).getString("NewsClassName"));
							listTitle.add(map);
						}
						titleAdapter.notifyDataSetChanged();
						ClassId=listTitle.get(0).get("id").toString();
						NewsList(page, pageSize);
					}else{
						pullListView.removeFooterView(footer);
					}	
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(Throwable error) {
				showToast("您的网络不给力呀");
			}
			@Override
			public void onFinish(String URL) {
		
			}
		});
	}
	
	/**
	 * Fetches one page of news for the current ClassId and appends its Data items to list; page
	 * counts from 1 and is sent as a string together with PageSize.
	 */
	public void NewsList(int page,int pageSize){
		RequestParams params=new RequestParams();
		params.put("method", "newslist");
		params.put("Page", page+"");
		params.put("PageSize", pageSize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ClassId", ClassId);
		// The ClassId at request time is kept so the reply can be checked against the selection at
		// reply time.
		final String requestClassId=ClassId;
		// Set before the request is sent so scroll events cannot start another page load until
		// onFailure or onFinish clears it.
		loading=true;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler(){
     		@Override
			public void onStart(String URL) {
     			MyLogger.showloge("==="+URL);
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if("0".equals(response.getString("Status"))){
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// A reply for a category that is no longer selected is ignored.
					if(!requestClassId.equals(ClassId)){
						return;
					}
					// CountNum is the total across all pages; for example 25 with pageSize 10
					// means three pages.
					sum=Integer.parseInt(response.getString("CountNum"));
					JSONArray rootJson =response.getJSONArray("Data");
					for (int i = 0; i < rootJson.length(); i++) {
						list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}
			@Override
			public void onFailure(Throwable error) {
				loading=false;
				// After a network failure the footer is removed, so no loading row stays visible.
				pullListView.removeFooterView(footer);
				showToast("您的网络不给力呀");
			}
			@Override
			public void onFinish(String URL) {
				loading=false;
				// With sum at 10 or below all items fit in one page of 10, so the footer is
				// dropped; larger totals keep it until the scroll listener finds list.size() equal
				// to sum.
				if(sum<=10){
					pullListView.removeFooterView(footer);
				}
				// An empty list swaps the list view for tips_image.
				if(list.size()==0){
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}	
			}
		});
	}
	
	/**
	 * Switching category highlights the tapped entry, resets to page 1, puts the footer back if an
	 * earlier load removed it, empties the list and requests the new category's first page.
	 */
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page=1;
			if(pullListView.getFooterViewsCount()<=0){
				pullListView.addFooterView(footer);
			}
			// ClassId changes before NewsList is called, so late replies for the old category fail
			// the requestClassId check and are dropped.
			ClassId=listTitle.get(position).get("id").toString();
			list.clear();
			adapter.notifyDataSetChanged();			
			NewsList(page, pageSize);
		}
	};
	
	/**
	 * PullListView加载更多监听
	 */
	private class ListOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row is at the top; a new
			// TopOnRefreshListener is passed on every scroll event.
			if(firstVisibleItem==0){
				pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
			}
			else{
				pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// A page loads when scrolling stops with the last position visible, no load
				// running and fewer rows held than sum. The page comes from the row count: 20 rows
				// with pageSize 10 gives 20/10 + 1 = 3.
				if(!loading && pullListView.getLastVisiblePosition()==pullListView.getCount()-1 && list.size()<sum){
					page=list.size()/pageSize+1;
					NewsList(page, pageSize);
				}	
				// Once all sum items are held the footer is removed.
				if(list.size()==sum){
					pullListView.removeFooterView(footer);
				}
				break;
			}		
		}	
	}
	
	/**
	 * PullListView item点击监听
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				// Rows are read at position - 1, so list index 0 matches list view position 1. The
				// id is recorded first so the marker stays hidden when rows are redrawn, and the
				// tapped view's marker is hidden at once.
				idList.add(list.get(position-1).get("NewsId").toString());
				ImageView img=(ImageView) view.findViewById(R.id.img);
				img.setVisibility(View.GONE);
				Intent intent=new Intent(NewsActivity.this,NewsDetailActivity.class);
				intent.putExtra("NewsId", list.get(position-1).get("NewsId").toString());
				// The fkey extra of this activity's own intent is passed on unchanged.
				intent.putExtra("fkey", getIntent().getStringExtra("fkey"));
				startActivity(intent);
			} catch (Exception e) {}
		}	
	}
	
	
	/**
	  * 子类实现父类OnRefreshListener接口对下拉刷新的监听
	  */
	private class TopOnRefreshListener implements PullListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Waits about one second on a background thread, then on the UI thread resets to page
			// 1, empties the list, resets the refresh header and reloads the selected category.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try{
						Thread.sleep(1000);
					}catch(Exception e){
						e.printStackTrace();
					}
					return null;
				}
				@SuppressWarnings("deprecation")
				@Override
				protected void onPostExecute(Void result) {
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					// 调用PullListView的onRefreshComplete方法，调用这个方法将重置头部的状态  
					pullListView.onRefreshComplete();
					NewsList(page, pageSize);
				}
			}.execute();
		}
	}
	
	
	public void doBack(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		
	}

}

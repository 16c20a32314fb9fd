/*
 * Displays a paged, searchable list of tasks loaded from a server, split into three tabs, and lets
 * the user open a task, report on it, send a reminder, or view its attached pictures. Tabs, the
 * search box, pull-to-refresh and results from started activities all reset `page` to 1, clear
 * `list` and call `taskList`. The reply from `taskList` appends rows to `list` and notifies the
 * adapter built on that same list. Scrolling to the bottom requests the next page instead of
 * replacing the rows. `type`, `QueryStr`, `page` and `sum` are shared between these handlers and
 * the request, so each must be set before `taskList` is called.
 */
package com.pelsano.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends TopActivity implements OnClickListener{
	private PullListView pullListView;
	private View footer;
	private Button btn_dct1,btn_dct2,btn_dct3;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static TaskActivity taskActivity;
	SharedPreferences sharedPreferences;
	private EditText searchText;
	TextView release_task;
	ImageView tips_image;
	private SimpleAdapter adapter;
	/**
	 * Backing rows for the adapter, which keeps this same list object, so after initData it is
	 * only cleared and appended to, never replaced.
	 */
	private List<Map<String, String>> list=null;
	/**
	 * Search text sent as QueryStr and updated on every edit of the search box.
	 */
	String QueryStr="";
	private int pageSize =10;
	/**
	 * Next page to request, starting at 1. It is reset to 1 whenever rows are cleared and
	 * pre-incremented when scrolling loads more.
	 */
	private int page=1;
	/**
	 * Total row count reported by the server as CountNum, used to decide when the loading footer
	 * can be removed.
	 */
	private int sum;
	/**
	 * Selected tab, from 1 to 3. It is sent as the request's type and also decides which action
	 * buttons each row shows.
	 */
	int type=1;
	/**
	 * Attachment thumbnails show the same drawable while loading, for an empty URI and on failure,
	 * and loaded images are cached in memory and on disc.
	 */
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.go_out_photo) 
	.showImageForEmptyUri(R.drawable.go_out_photo) 
	.showImageOnFail(R.drawable.go_out_photo) 
	.cacheInMemory(true) 
	.cacheOnDisc(true)
	.considerExifParams(true) 
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task);
		// Published before initData, so the instance is reachable during the first load.
		taskActivity=this;
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	@Override
	protected void onDestroy() {
		// The handle is cleared only if it still points here, so destroying an older instance
		// after a newer one was created does not wipe the newer reference.
		if(taskActivity==this){
			taskActivity=null;
		}
		super.onDestroy();
	}
	public void initData(){
		// Must exist before the adapter is built, because the adapter reads rows from this object.
		list=new ArrayList<Map<String,String>>();
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.head_title)).setText("任务管理");
		release_task=(TextView)findViewById(R.id.release_task);
		tips_image=(ImageView)findViewById(R.id.tips_image);
		searchText=(EditText)findViewById(R.id.searchText);
		btn_dct1 = (Button)findViewById(R.id.btn_dct1);
		btn_dct2 = (Button)findViewById(R.id.btn_dct2);
		btn_dct3 = (Button)findViewById(R.id.btn_dct3);
		searchText.addTextChangedListener(new TextChangedListener());
		pullListView=(PullListView)findViewById(R.id.listview);
		// Loading row shown under the list; it is removed and re-added as the paging state
		// changes.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		// The adapter binds these five keys to text views, and getView then fills the remaining
		// views and overwrites the EndDate text.
		adapter=new SimpleAdapter(this, list, R.layout.task_item, new String[]{"EditUserName","EditDate", "EndDate","Remarks","PerfUserName"}, 
				new int[]{R.id.EditUserName,R.id.EditDate,R.id.EndDate,R.id.Remarks,R.id.PerfUserName}){
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view=super.getView(position, convertView, parent);
				ImageView Pic=(ImageView)view.findViewById(R.id.Pic);
				// The image URL is the stored imageServerUrl with the row's Pic value appended.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic").toString(), Pic);
				TextView TaskId=(TextView)view.findViewById(R.id.TaskId);
				TaskId.setText("(编号："+list.get(position).get("TaskId").toString()+")");
				
				ProgressBar progress=(ProgressBar)view.findViewById(R.id.progress);
				// TaskPert must parse as an integer; a value of "45" sets the bar to 45 and the
				// label to "45%".
				progress.setProgress(Integer.parseInt(list.get(position).get("TaskPert").toString()));
				TextView progress_text=(TextView)view.findViewById(R.id.progress_text);
				progress_text.setText(list.get(position).get("TaskPert").toString()+"%");
				
				TextView EndDate=(TextView)view.findViewById(R.id.EndDate);
				// Replaces the EndDate bound by the adapter with the start and end dates joined by
				// a dash, followed by the Days value.
				EndDate.setText(list.get(position).get("StartDate").toString()+"-"+list.get(position).get("EndDate").toString()+"共计"+list.get(position).get("Days").toString());
				
				
				TextView btn1=(TextView)view.findViewById(R.id.btn1);
				TextView btn2=(TextView)view.findViewById(R.id.btn2);
				// Tab 1 shows only btn1, tab 2 shows neither button, and tab 3 shows btn2 unless
				// the task is at 100 percent.
				if(type==1){
					btn1.setVisibility(View.VISIBLE);
					btn2.setVisibility(View.GONE);
				}else if(type==2){
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
				}else if(type==3){
					btn1.setVisibility(View.GONE);
					if(list.get(position).get("TaskPert").toString().equals("100")){
						btn2.setVisibility(View.GONE);
					}else{
						btn2.setVisibility(View.VISIBLE);
					}
					
				}
				// Listeners are set again on every bind, so a recycled view always acts on the row
				// at its current position.
				btn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses request code 2, but onActivityResult ignores request codes and acts
						// only on the result code.
						startActivityForResult(new Intent(getApplicationContext(),TaskReportActivity.class).putExtra("TaskId", list.get(position).get("TaskId").toString()).putExtra("flag", 2),2);
					}
				});
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(getApplicationContext(),TaskCuiBanActivity.class).putExtra("TaskId", list.get(position).get("TaskId").toString()),2);
						
					}
				});
				
				ImageView image1=(ImageView)view.findViewById(R.id.image1);
				ImageView image2=(ImageView)view.findViewById(R.id.image2);
				ImageView image3=(ImageView)view.findViewById(R.id.image3);
				// An empty FilesNo hides all three thumbnails. Otherwise the string is split; for
				// example, two parts show image1 and image2 and hide image3.
				if(list.get(position).get("FilesNo").equals("")){
					image1.setVisibility(View.GONE);
					image2.setVisibility(View.GONE);
					image3.setVisibility(View.GONE);
				} else {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					String[] str=ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
					if(str.length==2){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.GONE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[0], image1, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[1], image2, defaultDisplayImageOptions);
						
					}else if(str.length==3){
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.VISIBLE);
						image3.setVisibility(View.VISIBLE);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[0], image1, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[1], image2, defaultDisplayImageOptions);
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+str[2], image3, defaultDisplayImageOptions);
					}else {
						imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("FilesNo"), image1, defaultDisplayImageOptions);
						image1.setVisibility(View.VISIBLE);
						image2.setVisibility(View.GONE);
						image3.setVisibility(View.GONE);
					}
				}
				// Each thumbnail opens the pager with the full FilesNo string and a tag naming the
				// tapped image.
				image1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image1"));
					}
				});
				image2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image2"));
					}
				});
				image3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),ViewPagerActivity.class).putExtra("urls", list.get(position).get("FilesNo")).putExtra("img", "image3"));
					}
				});
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		btn_dct1.setOnClickListener(this);
		btn_dct2.setOnClickListener(this);
		btn_dct3.setOnClickListener(this);
		release_task.setOnClickListener(this);
		// The first load uses tab 1 and page 1.
		taskList(page, pageSize);
		
	}
	//任务列表
	public void taskList(int page,int pageSize){
		// Builds a GET for one page; userid and Key are empty strings when no login data is
		// stored.
		RequestParams params = new RequestParams();
		params.put("method", "tasklist");
		params.put("Page", page+"");
		params.put("PageSize", pageSize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("type", type+"");
		params.put("QueryStr", QueryStr);
			// The base URL comes from the stored networkAddr preference, and the reply arrives on
			// the handler callbacks below.
			HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr") , params, new JsonHttpResponseHandler(){
					@Override
					public void onStart(String url) {
						MyLogger.showloge("==="+url);
					}
				@Override
				public void onSuccess(JSONObject response) {
					try {
						// Status "0" shows the server message, starts LoginActivity and exits the
						// app, after which the rest of this block still runs on the same response.
						if("0".equals(response.getString("Status"))){
							showToast(response.getString("Message"));
							 startActivity(new Intent(getApplicationContext(),LoginActivity.class));
							 SysApplication.getInstance().exit();
						}
						// A missing key throws JSONException, which is swallowed; rows appended
						// before that point stay in the list.
						sum = Integer.parseInt(response.getString("CountNum"));
						JSONArray rootJson = response.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++) {
							// Rows are appended, not replaced, so callers clear list first when
							// they want a fresh first page.
							list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
						}
						
					} catch (JSONException e) {
					}
					// Runs even after a JSON error, so any rows added before the error are shown.
					adapter.notifyDataSetChanged();
				}
				@Override
				public void onFinish(String url) {
					// Uses the literal 10, equal to the default pageSize; a CountNum of 7 removes
					// the footer because everything fits on one page.
					if(sum<=10){
						pullListView.removeFooterView(footer);
					}
					// With no rows, the empty-state image replaces the list.
					if(list.size()==0){
						tips_image.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					}else{
						tips_image.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					// On a network failure the footer is removed and a toast is shown, while rows
					// already in the list stay.
					pullListView.removeFooterView(footer);
					showToast("您的网络不给力呀");
				}
			});
	}
	public void doBack(View v) {
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, so any started activity that returns 1 moves the screen to tab
		// 3, and one that returns 2 moves it to tab 1.
		switch (resultCode) {
		case 1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			type=3;
			page=1;
			list.clear();
			// The list was just cleared, so the size check always passes and the footer is put
			// back after being removed.
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);
			break;
		case 2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));			
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			type=1;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);
			break;
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// Each tab button restyles all three tabs, sets type, resets page and clears the rows
		// before requesting page 1.
		switch (v.getId()) {
		case R.id.btn_dct1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));			
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			type=1;
			page=1;
			pullListView.removeFooterView(footer);
			// Here the size check runs before list.clear, so it counts the previous tab's rows;
			// with more than 10 rows the footer stays removed.
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			list.clear();
			taskList(page, pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));			
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			type=2;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));			
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			type=3;
			page=1;
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			taskList(page, pageSize);
			break;
		case R.id.release_task:
			// Uses request code 1; the returned result is handled in onActivityResult by its
			// result code.
			startActivityForResult(new Intent(this,TaskReleaseActivity.class),1);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Every edit of the search box, including each typed character, starts a fresh page-1 request
	 * with the new text.
	 */
	class TextChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable arg0) {
			// Removing the footer before adding it keeps a footer that is still attached from
			// being added twice.
			pullListView.removeFooterView(footer);
			pullListView.addFooterView(footer);
			list.clear();
			page=1;
			QueryStr=searchText.getText().toString();
			taskList(page, pageSize);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
	}
	private class ListOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// The position is shifted down by one before indexing list; position 0 would ask
				// for index -1, and that exception is swallowed along with any other.
				startActivityForResult(new Intent(TaskActivity.this,TaskDetailActivity.class)
					.putExtra("TaskId", list.get(position-1).get("TaskId")),1);
			} catch (Exception e) {
			}
		}
	}

	private class ListOnScrollListener implements
			AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first item is at the top, and a new
			// listener is set on every scroll callback.
			if (firstVisibleItem == 0) {
				pullListView.setonRefreshListener(
						new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(
						new TopOnRefreshListener(), false);
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// When scrolling stops with the last position visible (the footer, while it is
				// attached), page is incremented and then the next page is requested.
				if(pullListView.getLastVisiblePosition()==pullListView.getCount()-1){
					taskList(++page, pageSize);
				}
				// Counts the rows already loaded, not the pending reply; with a CountNum of 23,
				// the footer is removed once pages 1 to 3 have filled 23 rows and the list is idle
				// again.
				if(list.size()==sum ){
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
			// Waits one second off the main thread, then reloads page 1 on the main thread.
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
					// The list is cleared before this notify, and the rows are refilled when the
					// reply arrives.
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					// Ends the refresh animation before the new request, so it does not wait for
					// the reply.
					pullListView.onRefreshComplete();
					taskList(page, pageSize);
				}
			}.execute();
		}
	}
}

/*
 * Shows a paged, searchable list of government documents fetched from a server, with three tabs
 * choosing the document class. onCreate calls initData, which binds the views and an adapter over
 * the shared list and then loads page 1 through GovList. Tab clicks, search-text changes and
 * pull-to-refresh each empty list, reset page to 1 and call GovList again, while coming to rest at
 * the bottom requests the next page. Replies append rows to list, and a sequence counter lets only
 * the newest request update the screen. Tapping a row opens GovernmentDetailActivity with that
 * row's GovId and the current class.
 */
package com.pelsano.gov;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;
import com.pelsano.view.PullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentActivity extends TopActivity implements OnClickListener {
    /**
     * Holds the most recently created instance; it is assigned in onCreate and never cleared in
     * this class.
     */
    public static GovernmentActivity GovActivity;
	/******控件定义********/
	private PullListView pullListView;
	private Button btn_dct1,btn_dct2,btn_dct3;
	/**
	 * Loading row shown below the items; it is removed once no more pages remain and re-added
	 * whenever a query starts over.
	 */
	private View footer; 
	SharedPreferences sharedPreferences;
	/*******存储数据*********/
	private List<Map<String, String>> list = null;
    private SimpleAdapter adapter;
    ImageView tips_image;
    EditText searchText;
    /**
     * Total row count reported by the server as CountNum; compared with list.size() to decide
     * whether more pages remain.
     */
    private int sum;
    /**
     * Search text sent as QueryStr; it stays empty until the search box changes.
     */
    String QueryStr = "";
	/*******分页*****/
    private int pageSize=10; 
    /**
     * 1-based page number, incremented before each load-more request and reset to 1 whenever the
     * list starts over.
     */
    private int  page=1;
    /**
     * Document class sent to the server: it starts from the intent's type extra, and the tabs set
     * it to 0, 1 or 2.
     */
    int classId = 0; 
    /**
     * Every GovList call increments this, and a reply whose captured seq no longer matches is
     * dropped, so only the latest request changes list or the views.
     */
    private int requestSeq;
    /**
     * True from a GovList call until that call's onFinish; it keeps the scroll listener from
     * requesting another page in the meantime.
     */
    private boolean loading;
    


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);

		GovActivity = this;
	
		/*******添加Activity到SysApplication中*********/
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData(){
		list=new ArrayList<Map<String,String>>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getIntent().getStringExtra("title"));
		// The type extra picks the starting class, or 0 when it is absent.
		classId = getIntent().getIntExtra("type",0);
		btn_dct1=(Button) findViewById(R.id.btn_dct1);
		btn_dct2=(Button) findViewById(R.id.btn_dct2);
		btn_dct3=(Button) findViewById(R.id.btn_dct3);
        tips_image=(ImageView) findViewById(R.id.tips_image);
		searchText=(EditText) findViewById(R.id.searchText);
		searchText.addTextChangedListener(new TextChangedListener());
		pullListView=(PullListView) findViewById(R.id.listview);
		footer = getLayoutInflater().inflate(R.layout.load, null);
		// The footer is added before setAdapter because older Android versions reject footer views
		// added after an adapter is set.
		pullListView.addFooterView(footer); 
		// The key and id arrays bind row fields to item views; getView then also colours the path
		// state, sets the urgency badge and loads the editor picture.
		adapter =new SimpleAdapter(this,list, R.layout.document_item,
				 new String[] { "GovTitle","GovPathState","GovClassName","EditDate","CurrState","EditUserName" },
			     new int[] { R.id.DocumentTitle,R.id.DocPathState,R.id.DocumentClassName,R.id.EditDate,R.id.CurrState,R.id.EditUserName }){
					@SuppressWarnings("deprecation")
					@Override
		            public View getView(int position, View convertView,
		                    ViewGroup parent) {
						
		    	          View superView = super.getView(position, convertView, parent);
						  TextView DocPathState= (TextView) superView.findViewById(R.id.DocPathState);
						  
		    	          DocPathState.setText(list.get(position).get("GovPathState").toString());
		    	          // Every row must carry a numeric GovPathOrder, or parseInt throws while
		    	          // that row is drawn.
		    	          int GovPathOrder = Integer.parseInt(list.get(position).get("GovPathOrder").toString());
		    	     	  // An order of 10 or more gets topcolor, or white when the state text is
		    	     	  // empty; an order of 1 gets orange; any other order gets white. For
		    	     	  // example, order 12 with text shows topcolor, and order 3 shows white.
		    	     	  if (GovPathOrder >=10 ){
		    	     		 if(DocPathState.getText().toString().equals("")){
		    	     			 DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
		    	     		 }else {
		    	     		    DocPathState.setBackgroundColor(getResources().getColor(R.color.topcolor));
		    	     		 }
		    	     	  } else if (GovPathOrder ==1){
		    	     		  DocPathState.setBackgroundColor(getResources().getColor(R.color.orange));
		    	     	  }else{
		    	     		  DocPathState.setBackgroundColor(getResources().getColor(R.color.white));
		    	     	  }
				          ImageView img = (ImageView) superView.findViewById(R.id.img);
				          // Degree picks the badge: the first value hides it, and the other two
				          // show their own drawables; any other value leaves img untouched.
				          String Degree = list.get(position).get("Degree").toString();
				     		if(Degree.equals("一般")){
				     			img.setVisibility(View.GONE);
				     		} else if(Degree.equals("紧急")){
				     			img.setVisibility(View.VISIBLE);
				     			img.setImageResource(R.drawable.document_urgent);
				     		} else if(Degree.equals("加急")){
				     			img.setVisibility(View.VISIBLE);
				     			img.setImageResource(R.drawable.document_expedited);
				     		}
				     		ImageView EditUserPic=(ImageView) superView.findViewById(R.id.EditUserPic);
			                // The picture URL is the stored imageServerUrl followed by the row's
			                // EditUserPic path.
			                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("EditUserPic").toString(), EditUserPic);
		     		return superView;
			     }  
			 };  
	     pullListView.setAdapter(adapter);
	     pullListView.setOnScrollListener(new ListOnScrollListener());
	     pullListView.setOnItemClickListener(new ListOnItemClickListener());
	     btn_dct1.setOnClickListener(this);
	     btn_dct2.setOnClickListener(this);  
	     btn_dct3.setOnClickListener(this);  
	     GovList(page,pageSize);
			}
	
//	文件列表
	public void GovList(int page,int pageSize){
		// Captures this call's number for the callbacks to compare. For example, if a tab is
		// clicked while page 2 (seq 2) is pending, the new call gets 3, so the page-2 reply is
		// ignored.
		final int seq = ++requestSeq;
		loading = true;
		RequestParams params=new RequestParams();
		params.put("method", "GovList");
		// All parameters go as strings, and the user id and key come from the userinfo
		// preferences.
		params.put("Page", page+"");
		params.put("PageSize", pageSize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));	
		params.put("QueryStr",QueryStr);
		params.put("classId",classId+"");
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),params,new JsonHttpResponseHandler(){
			@Override
			public void onStart(String url) {
				MyLogger.showloge("==="+url);
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (seq != requestSeq) return;
				try {
				// Status 0 shows the server message, opens the login screen and exits the app.
				if("0".equals(response.getString("Status")))
				{
					showToast(response.getString("Message"));
		    		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		    		SysApplication.getInstance().exit();
				}
				// Rows are appended rather than replaced, so pages accumulate; every path that
				// starts over clears list before calling GovList.
				sum=Integer.parseInt(response.getString("CountNum"));
				JSONArray rootJson = response.getJSONArray("Data");
				for (int i = 0; i < rootJson.length(); i++) {
					list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
			    }
				}catch (JSONException e) {}
				// This runs even when parsing stopped part-way, so rows added before the exception
				// still appear.
				adapter.notifyDataSetChanged();	
			}
			
			@Override
			public void onFinish(String url){
				if (seq != requestSeq) return;
				loading = false;
				// A total of 10 or fewer fits on the first page, so the loading footer goes at
				// once.
				if(sum<=10){
					pullListView.removeFooterView(footer); 
				}
				// An empty result swaps the list for the tips image.
				if(list.size() == 0 ){
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// A failure removes the footer and shows a network toast.
				pullListView.removeFooterView(footer); 
				showToast("您的网络不给力呀");
			}	
			
		});		
	}
	public void doBack(View v){
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		// Each tab highlights itself, dims the other two, sets classId to 0, 1 or 2, and reloads
		// page 1 into an emptied list.
		switch (v.getId()) {

		case R.id.btn_dct1:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId =0;
			page= 1;
			// Removing the footer first keeps it from being attached twice. The list is cleared
			// first, so size is 0 and the footer is always re-added.
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10)
			pullListView.addFooterView(footer);
			GovList(page,pageSize);
			break;
		case R.id.btn_dct2:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.topcolor));
			btn_dct3.setTextColor(getResources().getColor(R.color.maop_text_color));
			classId =1;
			page= 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10)
			pullListView.addFooterView(footer);
			GovList(page,pageSize);
			break;
		case R.id.btn_dct3:
			btn_dct1.setBackgroundResource(R.drawable.tab_bg);
			btn_dct2.setBackgroundResource(R.drawable.tab_bg);
			btn_dct3.setBackgroundResource(R.drawable.tab_bg_click);
			btn_dct1.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct2.setTextColor(getResources().getColor(R.color.maop_text_color));
			btn_dct3.setTextColor(getResources().getColor(R.color.topcolor));
			classId =2;
			page= 1;
			list.clear();
			pullListView.removeFooterView(footer);
			if (list.size()<=10)
			pullListView.addFooterView(footer);
            GovList(page,pageSize);
			break;

		default:
			break;
		}
		
	}
	
	private class ListOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			   try { 
			            // position-1 is the index into list, so the row at position 0 is not a
			            // data row. Any exception from the lookup or the launch is caught, and the
			            // tap then does nothing.
			            String govId = (String) list.get(position-1).get("GovId");
			            startActivity(new Intent(GovernmentActivity.this,GovernmentDetailActivity.class)
					            .putExtra("id",govId)
					            .putExtra("classId", classId+"")
					            );
			    } catch (Exception e) {}
		}
		
	}
	
	private class ListOnScrollListener implements OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is enabled only while the first row is visible; a new listener is
			// registered on every scroll event.
			if(firstVisibleItem==0){
				//通过调用PullListView自身的setonRefreshListener方法来监听是否快要滚动到顶部，手机正在执行下拉刷新请求
				pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
			}else{
				pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				//当滚动到底部的时候，响应上拉加载事件
				if(!loading && list.size()<sum && pullListView.getLastVisiblePosition()==pullListView.getCount()-1){
					GovList(++page,pageSize);
				}
				
				// Once every row is loaded, the footer is removed.
				if(list.size()==sum ){
					pullListView.removeFooterView(footer);
				}
				break;
			default:
				break;
			}
		}
	}

	
	private class TopOnRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// One-second pause off the UI thread before the reload.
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
					page= 1;
					list.clear();
					GovList(page,pageSize);
				}
			}.execute();
		}
	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit restarts the search from page 1, and requestSeq makes only the reply to
			// the last keystroke count.
			list.clear();
			pullListView.removeFooterView(footer);
			if(list.size()<=10){
				pullListView.addFooterView(footer);
			}
			page = 1;
			QueryStr = searchText.getText().toString();
			GovList(page, pageSize);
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

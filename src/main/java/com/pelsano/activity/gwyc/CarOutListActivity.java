/*
 * Shows a paged list of vehicle trips for one day, fetched from a server and shown through a
 * SimpleAdapter over a single shared list of string maps. initData wires the views and listeners
 * and requests page 1. UseCarDyna appends each returned page to list, stores the server total in
 * sum and rewrites the heading, and the list is swapped for a tips image when it is empty.
 * Scrolling to the end requests the next page. Pull-to-refresh and the two day buttons clear list,
 * reset page to 1 and request again, and CurrDay is sent with every request.
 */
package com.pelsano.activity.gwyc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车动态
 */
public class CarOutListActivity extends TopActivity implements View.OnClickListener{
	
	private PullListView pullListView = null;
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter = null;
	/**
	 * Total row count reported by the server in CountNum. It is compared with list.size() to
	 * decide paging and footer removal, and it starts at 0, so the heading shows 0 before the
	 * first reply.
	 */
	private int sum = 0;
	private int pageSize = 10;
	/**
	 * 1-based number of the last page requested. Refresh and both day buttons reset it to 1.
	 */
	private int page = 1;
	/** Bumped by each page-1 request; a reply to an older one is dropped. */
	private int requestSeq;
	/**
	 * Loading row shown below the list. It is removed when no further page is expected and added
	 * again before each reload.
	 */
	private View footer;
	
	SharedPreferences sharedPreferences;
	
	ImageView tips_image;
	TextView number;
	Button up_day,down_day;
	
	/**
	 * Day label from the server's ThisTime field, used as the heading prefix after each successful
	 * reply.
	 */
	String ThisTime;
	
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
		setContentView(R.layout.car_out_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	
	@SuppressWarnings("deprecation")
    public void initData() {
	    // This one instance backs the adapter and every page is appended to it, so resets clear it
	    // rather than replace it; a new list would not be seen by the SimpleAdapter.
	    list = new ArrayList<Map<String, String>>();
	    sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	    ((TextView) findViewById(R.id.head_title)).setText("用车动态");
	    tips_image = (ImageView) findViewById(R.id.tips_image);
	    number = (TextView) findViewById(R.id.number);
	    up_day = (Button) findViewById(R.id.up_day);
	    down_day = (Button) findViewById(R.id.down_day);
	    tips_image = (ImageView) findViewById(R.id.tips_image);
	    number.setText(Html.fromHtml("今日外出车辆共<font color='red' >"+sum+"</font>辆"));
	    pullListView = (PullListView) findViewById(R.id.listview);
	    footer = getLayoutInflater().inflate(R.layout.load, null); 
	    pullListView.addFooterView(footer);
	    adapter = new SimpleAdapter(this, list, R.layout.car_list_item, 
	            new String[]{
	                "AutoNo","ApplyTime","CurrState",
	                "UserName","AddrStar","AddrEnd","Reason"},
                new int[]{
	                R.id.AutoNo,R.id.ApplyTime,R.id.CurrState,
	                R.id.UserName,R.id.AddrStar, R.id.AddrEnd,R.id.Reason}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView AddrStar = (TextView) view.findViewById(R.id.AddrStar);
                TextView AddrEnd = (TextView) view.findViewById(R.id.AddrEnd);
                TextView Reason = (TextView) view.findViewById(R.id.Reason);
                TextView CurrState = (TextView) view.findViewById(R.id.CurrState);
                AddrStar.setText("始发地："+list.get(position).get("AddrStar").toString());
                AddrEnd.setText("目的地："+list.get(position).get("AddrEnd").toString());
                Reason.setText("事由："+list.get(position).get("Reason").toString());
                ImageView pic = (ImageView) view.findViewById(R.id.Pic);
                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+list.get(position).get("Pic").toString(), pic);
                if(list.get(position).get("CurrState").toString().equals("流转中")){
                    CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
                }else{
                    CurrState.setBackgroundColor(Color.parseColor("#FFA500"));
                }
                return view;
            }
            };
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(new ListOnScrollListener());
        pullListView.setOnItemClickListener(new ListOnItemClickListener());
        up_day.setOnClickListener(this);
        down_day.setOnClickListener(this);
        UseCarDyna(page, pageSize);
	}
	
	/**
	 * 用车动态
	 * @param page 页码
	 * @param pageSize 每页条数
	 */
	public void UseCarDyna(int page,int pageSize){
        RequestParams params = new RequestParams();
        params.put("method", "UseCarDyna");
        // A page-1 request takes a fresh number, while later pages reuse the current one. A
        // next-page reply is therefore kept only if no reset has happened since it was sent.
        final int seq = page == 1 ? ++requestSeq : requestSeq;
        params.put("Page", page + "");
        params.put("PageSize", pageSize+"");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        // Sent as text, for example "-2" after two presses of up_day from the start.
        params.put("CurrDay", CurrDay+"");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
               

            @Override
            public void onStart(String apiname) {
                MyLogger.showloge("===" + apiname);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Drops replies from superseded requests, so rows from an earlier day or from
                // before a refresh are not appended to the cleared list.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    // Status "0" is handled as an ended session: the message is shown, the login
                    // screen opens and every activity registered with SysApplication exits.
                    if ("0".equals(jsonObject.getString("Status"))) {
                        showToast(jsonObject.getString("Message"));
                        // 退出登陆
                        Intent userlogin = new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(userlogin);
                        SysApplication.getInstance().exit();
                    }else{
                        // CountNum is the total across all pages, not the size of this page.
                        sum = Integer.parseInt(jsonObject.getString("CountNum"));
                        ThisTime = jsonObject.getString("ThisTime");
                        JSONArray data = jsonObject.getJSONArray("Data");
                        for (int i = 0; i < data.length(); i++) {
                            list.add(JsonUtil.jsonObj2Map(data.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                }
                number.setText(Html.fromHtml(ThisTime+"外出车辆共<font color='red' >"+sum+"</font>辆"));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(String apiname) {
                // Runs for every reply, including stale ones dropped in onSuccess, and reads
                // whatever sum and list hold at that moment. A total of 10 or less fits in one
                // page of 10, so no footer is needed.
                if(sum<=10){
                    pullListView.removeFooterView(footer);
                }
                if(list.size() == 0){
                    tips_image.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }else{
                    tips_image.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Removing the footer on failure stops the loading row from staying on screen with
                // nothing pending.
                pullListView.removeFooterView(footer);
            }
        });
	} 
	/**
	 * Item点击事件
	 */
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			try {
				// The list index is position minus one, which assumes exactly one row comes before
				// the data rows. The row's AutoFeeId is passed as id, with flag "0".
				startActivity(new Intent(CarOutListActivity.this,CarDetailActivity.class).putExtra("id", list.get(position - 1).get("AutoFeeId")).putExtra("flag", "0"));
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void doBack(View v) {
		finish();
	}
	
	 /**
     * 滚动加载更多
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is active only while the first row is at the top. The listener is
            // registered again on each scroll callback.
            if (firstVisibleItem == 0) {
                pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
            } else {
                pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The next page is requested when scrolling stops on the last row, the total
                // exceeds one page, the current page has arrived and rows remain. page is
                // incremented before the call, so sum 25 loads pages 2 and then 3.
                if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1&&sum > 10
                        && list.size() < sum && list.size() >= page * pageSize) {
                    UseCarDyna(++page, pageSize);
                }
                // Once every row is loaded the footer is dropped. For example, with sum 25 this
                // happens after page 3 brings list to 25.
                if (list.size() == sum) {
                    pullListView.removeFooterView(footer);
                }
            }
        }
    }
    
    /**
     * 下拉刷新
     */
    private class TopOnRefreshListener implements PullListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Waits one second off the main thread. onPostExecute then runs on the UI thread,
            // where the list and views can be changed.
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
                    // The footer is re-added and list is cleared and redrawn before the page-1
                    // request. That request bumps requestSeq, so any reply still pending from
                    // before is discarded.
                    page = 1;
                    pullListView.removeFooterView(footer);
                    pullListView.addFooterView(footer);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    UseCarDyna(page, pageSize);
                }
               
            }.execute();
        }
        
    }

    /**
     * Day selector sent as CurrDay. up_day lowers it by one, down_day raises it by one, and
     * down_day is disabled whenever a press brings it back to 0.
     */
    int CurrDay = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_day:
                // Moving one day back makes forward possible again, so down_day is re-enabled and
                // restyled before page 1 of the new day is loaded.
                CurrDay --;
                page = 1;
                down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
                down_day.setEnabled(true);
                down_day.setTextColor(getResources().getColor(R.color.white));
                pullListView.removeFooterView(footer);
                pullListView.addFooterView(footer);
                list.clear();
                adapter.notifyDataSetChanged();
                UseCarDyna(page, pageSize);
                break;
            case R.id.down_day:
                CurrDay ++;
                // Back at 0, down_day is greyed out and disabled.
                if(CurrDay==0){
                    down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
                    down_day.setEnabled(false);
                    down_day.setTextColor(getResources().getColor(R.color.maop_right_text_color));
                }
                // Resets paging and the footer for the new day before requesting its page 1.
                page = 1;
                list.clear();
                pullListView.removeFooterView(footer);
                if(list.size()<=10){
                    pullListView.addFooterView(footer);
                }
                list.clear();
                UseCarDyna(page, pageSize);
                break;
        }
    }

	
}

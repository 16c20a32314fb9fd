/*
 * Shows a paged, per-day list of staff out-of-office records fetched from the server, with
 * pull-to-refresh, load-more on scroll, and buttons that step the day backwards and forwards.
 * atteoutlist sends one page request for the day offset in CurrDay and appends the returned rows
 * to list. That list backs the SimpleAdapter, whose overridden getView fills in address, audit,
 * time and photo views for each row. Refresh and the day buttons reset page to 1, clear list and
 * reload, while scrolling to the bottom asks for the next page. loadGen tags each request so that
 * replies to an older first-page load are ignored once a newer one has begun.
 */
package com.pelsano.wcdj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.ContentActivity;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.ArrayUtils;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来显示外出动态列表的页面
 */
public class OutRegisterDynamicListActivity extends TopActivity implements View.OnClickListener{
    private PullListView pullListView;
    /**
     * Rows parsed from the Data array, one map per record. The adapter reads this list directly,
     * so it is cleared and appended in place rather than replaced.
     */
    private List<Map<String, String>> list = null;
    private SimpleAdapter adapter;
    /**
     * Set from CountNum on each successful response and compared with 10, the page size, to decide
     * whether a footer and a next-page request are needed.
     */
    private int sum = 0; //记录总条目数
    /**
     * Loading view kept under the list while more pages may exist. It is removed when all rows are
     * present or a request fails, and re-added when the day changes.
     */
    private View footer;
    TextView number;
    private int  pageSize=10;
    /**
     * 1-based page index, reset to 1 before every fresh load and incremented before each load-more
     * request.
     */
    private int  page=1;
    Button up_day;
    Button down_day;
    /**
     * Shown in front of the count in the header, replacing the "today" wording used before the
     * first response arrives.
     */
    String ThisTime;//记录接口返回的当前时间
    ImageView tips_image;
    /**
     * Options for every avatar and photo load: the same placeholder drawable appears while
     * loading, for an empty URL and on failure, and the EXIF orientation of the image is applied.
     */
    DisplayImageOptions defaultDisplayImageOptions;
    {
        /**
         * defaultDisplayImageOptions 部分参数设置
         * cacheInMemory - Sets whether loaded image will be cached in memory
         * cacheOnDisc - Sets whether loaded image will be cached on disc
         */
        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.go_out_photo)
                    .showImageForEmptyUri(R.drawable.go_out_photo)
                    .showImageOnFail(R.drawable.go_out_photo)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .considerExifParams(true)
                    .build();
    }
    SharedPreferences sharedPreferences;
    /**
     * Day offset sent as CurrDay: each up_day press subtracts one and each down_day press adds
     * one. down_day disables itself when the offset returns to 0. For example, 0 → up → -1 → up →
     * -2 → down → -1.
     */
    int CurrDay = 0;//初始化日历天数天数为当前天
    /**
     * Generation counter. Each first-page request increments it and captures the new value, while
     * later pages reuse the current value, and any reply whose captured value no longer matches is
     * ignored. For example, the initial load takes 1; tapping up_day before it answers takes 2, so
     * the reply tagged 1 is dropped.
     */
    private int loadGen = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData looks up its views.
        this.setContentView(R.layout.out_register_dynamic_list);
        // Registers this screen with the application object, whose exit() is called below when the
        // server reports status 0.
        SysApplication.getInstance().addActivity(this);
        initData();
    }
    public void initData(){
        list = new ArrayList<Map<String, String>>();
        // UserId and Key from this preferences file are sent with every list request.
        sharedPreferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("外出动态");
        number = (TextView) findViewById(R.id.number);
        up_day = (Button) findViewById(R.id.up_day);
        down_day = (Button) findViewById(R.id.down_day);
        tips_image = (ImageView) findViewById(R.id.tips_image);
        // Initial header, built while sum is still 0. It is replaced by the server's ThisTime text
        // once a response arrives.
        number.setText(Html.fromHtml("今日外出人员共"+"<font color='red' >"+sum+"</font>"+"人"));
        pullListView = (PullListView) findViewById(R.id.listview);
        //初始化底部footer，并设置adapter
        footer=getLayoutInflater().inflate(R.layout.load, null);
        // The footer goes in before setAdapter, which older platform versions require for a
        // ListView footer.
        pullListView.addFooterView(footer);
        //加载数据的适配器
        adapter = new SimpleAdapter(
                OutRegisterDynamicListActivity.this,
                list,
                R.layout.out_register_dynamic_list_item,
                new String[]{"EditUserName","Remark","OutAddr"},
                new int[]{R.id.EditUserName,R.id.Remark,R.id.OutAddr}) {
            // Binds the views that the key-to-id mapping cannot fill. Visibility and content are
            // set for every view on each call, because convertView may be a recycled row still
            // showing another record's state.
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                //重写SimpleAdapter的getView方法获得View就可以操作View空间了
                View view = super.getView(position, convertView, parent);
                TextView Days = (TextView) view.findViewById(R.id.Days);
                // Days holds a count of hours, so "3" is shown as 共3小时.
                Days.setText("共"+list.get(position).get("Days")+"小时");
                TextView OutAddr = (TextView) view.findViewById(R.id.OutAddr);
                // Coordinates are joined longitude first, e.g. "116.39,39.91". Each row map must
                // contain Longitude, latitude and OutAddr, or toString is called on null and
                // throws.
                final String dest = list.get(position).get("Longitude").toString()+","+list.get(position).get("latitude").toString();
                final String destName = list.get(position).get("OutAddr").toString();
                OutAddr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(OutRegisterDynamicListActivity.this, ContentActivity.class);
                        // The address is percent-encoded because it may contain spaces, Chinese
                        // characters or '&', which would break the query string. ContentActivity
                        // receives the URL with type 1 and the title 地图.
                        String url = "http://m.amap.com/navi/?dest="+dest+"&destName="+Uri.encode(destName)+"&hideRouteIcon=1&key=YOUR_AMAP_KEY";
                        intent.putExtra("url",url);
                        intent.putExtra("title","地图");
                        intent.putExtra("type",1);
                        startActivity(intent);
                    }
                });
                // An empty address means the person has not signed in yet.
                if(list.get(position).get("OutAddr").equals("")) {
                    OutAddr.setText("还未签到");
                }else{
                    OutAddr.setText(list.get(position).get("OutAddr"));
                }
                LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout2);
                TextView AuditUser = (TextView) view.findViewById(R.id.AuditUser);
                TextView AuditMsg = (TextView) view.findViewById(R.id.AuditMsg);
                ImageView against = (ImageView) view.findViewById(R.id.against);
                // AuditState -1 shows the reviewer's comment with the against icon, and 0 hides
                // the comment block. Any other value shows the comment with the agreed icon.
                if ("-1".equals(list.get(position).get("AuditState"))) {
                    layout2.setVisibility(View.VISIBLE);
                    against.setImageResource(R.drawable.against_ico);
                    AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
                    AuditMsg.setText(list.get(position).get("AuditMsg"));
                }else if("0".equals(list.get(position).get("AuditState"))) {
                    layout2.setVisibility(View.GONE);
                }else{
                    AuditUser.setText(list.get(position).get("AuditUser")+"意见：");
                    AuditMsg.setText(list.get(position).get("AuditMsg"));
                    layout2.setVisibility(View.VISIBLE);
                    against.setImageResource(R.drawable.agreed_ico);
                }
                TextView time = (TextView) view.findViewById(R.id.time);
                // Start and end are joined with a hyphen exactly as the server sent them.
                time.setText(list.get(position).get("StarDate")+"-"+list.get(position).get("EndDate"));
                ImageView pic = (ImageView) view.findViewById(R.id.Pic);
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                ImageView image2 = (ImageView) view.findViewById(R.id.image2);
                ImageView image3 = (ImageView) view.findViewById(R.id.image3);
                String[] fileNos;
                // Every image URL is the imageServerUrl preference followed by the file name taken
                // from the row.
                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") + list.get(position).get("Pic"), pic,defaultDisplayImageOptions);
                // Shows up to three thumbnails. With two or three parts, each part goes to its own
                // view. Any other part count, including one, loads the whole unsplit FilesNo
                // string into image1 and hides the other two.
                if(list.get(position).get("FilesNo").equals("")){
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                }else{
                    // Each branch below sets all three visibilities again, so these settings only
                    // hold until the part count is known.
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    fileNos = ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
                    if (fileNos.length==2){
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.GONE);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") +fileNos[0], image1, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") +fileNos[1], image2, defaultDisplayImageOptions);
                    }else if (fileNos.length==3){
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") +fileNos[0], image1, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") + fileNos[1], image2, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") +fileNos[2], image3, defaultDisplayImageOptions);
                    }else {
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","imageServerUrl") + list.get(position).get("FilesNo"), image1, defaultDisplayImageOptions);
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.GONE);
                        image3.setVisibility(View.GONE);
                    }
                }
                // All three thumbnails pass the full FilesNo string to ViewPagerActivity; only the
                // img extra tells it which thumbnail was tapped.
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),ViewPagerActivity.class);
                        intent.putExtra("urls",list.get(position).get("FilesNo"));
                        intent.putExtra("img","image1");
                        startActivity(intent);
                    }
                });
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),ViewPagerActivity.class);
                        intent.putExtra("urls",list.get(position).get("FilesNo"));
                        intent.putExtra("img","image2");
                        startActivity(intent);
                    }
                });
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),ViewPagerActivity.class);
                        intent.putExtra("urls",list.get(position).get("FilesNo"));
                        intent.putExtra("img","image3");
                        startActivity(intent);
                    }
                });
                return view;
            }
        };
        pullListView.setAdapter(adapter);
        // The scroll listener enables pull-to-refresh at the top and requests the next page at the
        // bottom.
        pullListView.setOnScrollListener(new ListOnScrollListener());
        pullListView.setOnItemClickListener(new ListOnItemClickListener());
        up_day.setOnClickListener(this);
        down_day.setOnClickListener(this);
        //显示外出动态列表
        atteoutlist(page,pageSize);
    };
    /**
     * 获取并显示外出动态列表
     */
    public void atteoutlist(int page,int pageSize){
        // Every request carries the page, page size and day offset plus the saved UserId and Key,
        // and goes to the networkAddr preference as the URL.
        RequestParams params = new RequestParams();
        params.put("method", "atteoutlist");
        params.put("Page", ""+page);
        params.put("PageSize", ""+pageSize);
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("CurrDay", ""+CurrDay);
        // Only page-1 loads open a new generation, so a load-more request stays valid until the
        // next reset.
        final int gen = (page == 1) ? ++loadGen : loadGen;
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"), params, new JsonHttpResponseHandler(){
            @Override
            public void onStart(String url) {
                MyLogger.showloge("==="+url);
            }
            @Override
            public void onSuccess(JSONObject response) {
                // Stale reply from a load that a refresh or day change has replaced. Dropping it
                // keeps old rows out of the newly cleared list.
                if (gen != loadGen) {
                    return;
                }
                try {
                    // Status 0 means the session was rejected: the server's message is shown, the
                    // login screen is started and SysApplication.exit() is called.
                    if ("0".equals(response.getString("Status"))) {
                        OutRegisterDynamicListActivity.this.showToast(response.getString("Message"));
                        OutRegisterDynamicListActivity.this.startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                        SysApplication.getInstance().exit();
                    }else{
                        // CountNum is the total for the day, not for this page. A non-numeric
                        // value throws NumberFormatException, which the JSONException catch below
                        // does not handle.
                        sum = Integer.parseInt(response.getString("CountNum"));//赋值给总条目
                        ThisTime = response.getString("ThisTime");
                        JSONArray rootJson = response.getJSONArray("Data");
                        for (int i = 0; i < rootJson.length(); i++) {
                            // Rows are appended, so each page adds to those already loaded.
                            list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                }
                // Runs even when parsing stopped part way. It shows the sum and ThisTime last set
                // and any rows added before the exception.
                number.setText(Html.fromHtml(ThisTime + "外出人员共" + "<font color='red' >"+sum+"</font>"+"人"));
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onFinish(String url) {
                // onFinish has no generation check, so it also runs for stale replies. With 10 or
                // fewer records in total there is no second page, so the footer is removed.
                if(sum<=10){
                    pullListView.removeFooterView(footer);
                }
                // An empty list, such as a day with no records, swaps the list view for the tips
                // image.
                if (list.size()==0){
                    tips_image.setVisibility(View.VISIBLE);
                    pullListView.setVisibility(View.GONE);
                }else{
                    tips_image.setVisibility(View.GONE);
                    pullListView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Throwable error) {
                // On a network failure the footer is removed and a toast is shown; rows already
                // loaded stay in place.
                pullListView.removeFooterView(footer);
                OutRegisterDynamicListActivity.this.showToast("您的网络不给力呀");
            }
        });
    };
    /**
     * 返回标题栏
     * @param view
     */
    public void doBack(View view) {
        this.finish();
    }
    /**
     * 下拉刷新监听器
     */
    private class TopOnRefreshListener implements PullListView.OnRefreshListener{
        @Override
        public void onRefresh() {
            // The one-second pause runs off the UI thread so the refresh animation stays visible;
            // onPostExecute then runs on the UI thread.
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        //延长刷新动作，让用户看到刷新过程
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    // The list is cleared and the adapter notified before the request, so old rows
                    // vanish at once and the page-1 load opens a new generation.
                    pullListView.onRefreshComplete();//刷新完成后调用这个方法
                    page=1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    atteoutlist(page,pageSize);
                }
            }.execute();
        }
    }
    /**
     * 绑定主界面listview的OnScrollListener去监听整个界面的Item位置来决定哪个是下拉刷新
     *
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener{
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only while the first row is at the top. A new listener is
            // passed on every scroll callback.
            if(firstVisibleItem==0){
                pullListView.setonRefreshListener(new TopOnRefreshListener(),true);
            }else{
                pullListView.setonRefreshListener(new TopOnRefreshListener(),false);
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    //数据到底部需要加载更多的情况
                    if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)&& sum > 10) {
                        atteoutlist(++page,pageSize);
                    }
                    // Once every record is loaded the footer is dropped. This check compares
                    // against the list as it was before the page just requested has arrived.
                    if(list.size()==sum){
                        pullListView.removeFooterView(footer);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.up_day:
                // Moving back a day re-enables down_day and restores its normal look.
                CurrDay -= 1;   //天数减一
                page=1;
                down_day.setBackgroundResource(R.drawable.go_out_signin_btn);
                down_day.setEnabled(true);
                down_day.setTextColor(getResources().getColor(R.color.white));
                // Removing the footer first keeps addFooterView from adding a second copy. It is
                // re-added only when the list held 10 or fewer rows, because this check runs
                // before the clear.
                pullListView.removeFooterView(footer);
                if(list.size()<=10){
                    pullListView.addFooterView(footer);
                }
                list.clear();
                adapter.notifyDataSetChanged();
                atteoutlist(page,pageSize);
                break;
            case R.id.down_day:
                CurrDay += 1;   //天数加一
                // Back at offset 0, down_day is disabled and greyed, so it cannot step past the
                // current day.
                if (CurrDay == 0){
                    down_day.setBackgroundResource(R.drawable.go_out_edit_btn);
                    down_day.setEnabled(false);
                    down_day.setTextColor(getResources().getColor(R.color.maop_right_text_color));
                }
                page=1;
                list.clear();
                pullListView.removeFooterView(footer);
                // list was cleared just above, so this size check always passes and the footer is
                // always re-added.
                if(list.size()<=10){
                    pullListView.addFooterView(footer);
                }
                list.clear();
                // A page-1 request with the new offset opens a new generation, so replies for the
                // previous day are discarded.
                atteoutlist(page,pageSize);
                break;
        }
    }
}

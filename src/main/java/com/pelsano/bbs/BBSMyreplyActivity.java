/*
 * Shows the signed-in user's forum replies, one category at a time, in a list that loads more
 * pages on scroll and reloads on pull-to-refresh. onCreate sets the layout and calls initData,
 * which wires the adapters and listeners and then calls bbsclass. bbsclass fills the horizontal
 * category strip and picks the first category, then requests page 1 through ruleslist. Each later
 * load also goes through ruleslist, which appends rows to the shared list and updates the total in
 * sum. A category tap or a refresh sets page back to 1 and clears the list; reaching the bottom
 * increments page first.
 */
package com.pelsano.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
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

/**
 * Description： 内部论坛
 */
public class BBSMyreplyActivity extends TopActivity implements View.OnClickListener {

    private PullListView pullListView;
    /**
     * Rows behind the reply list, one map per reply from JsonUtil.jsonObj2Map; pages are appended
     * here, and the list is cleared on a category change or refresh.
     */
    private List<Map<String, String>> list = null;
    private SimpleAdapter adapter;
    private View footer;
    private int pageSize = 10;
    /**
     * One-based page number sent as Page; it is incremented before each next-page request and
     * reset to 1 on a category change or refresh.
     */
    private int page = 1;
    /**
     * Total reply count from the server's CountNum, compared with list.size() to decide when the
     * loading footer goes away.
     */
    private int sum;

    ImageView tips_image,more;

    SharedPreferences sharedPreferences;

    private HorizontalListView hListView;

    /**
     * Category entries for the horizontal strip, each holding "id" (BBSClassId) and "title"
     * (BBSClassName).
     */
    private List<Map<String, Object>> listTitle;

    private TitleAdapter titleAdapter;

    private List<String> idList;

    /**
     * Empty until bbsclass loads categories, then the id of the selected category, sent as ClassId
     * with every reply request.
     */
    String ClassId = "";// 类别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs);
        // Registers the activity with SysApplication, whose exit() the response handlers call when
        // the server returns Status "0".
        SysApplication.getInstance().addActivity(this); // 加入列表中
        initData();
    }

    /**
     * 获取数据
     */
    public void initData() {
        list = new ArrayList<Map<String, String>>();
        idList = new ArrayList<String>();
        sharedPreferences = getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("内部论坛");
        tips_image=(ImageView)findViewById(R.id.tips_image);
        pullListView = (PullListView) findViewById(R.id.listview);
        // The footer is inflated once and kept, because later code removes it and adds the same
        // view back after a category change.
        footer = getLayoutInflater().inflate(R.layout.load, null);
        pullListView.addFooterView(footer);

        more=(ImageView)findViewById(R.id.more);
        more.setVisibility(View.GONE);
        hListView = (HorizontalListView) findViewById(R.id.hlistview);

        listTitle = new ArrayList<Map<String, Object>>();
        titleAdapter = new TitleAdapter(this, listTitle);
        hListView.setAdapter(titleAdapter);
        hListView.setOnItemClickListener(itemClickListener);

        // The four keys are bound by SimpleAdapter, but getView below overwrites the text of every
        // field except Title with a labelled version.
        adapter = new SimpleAdapter(this, list, R.layout.bbs_item, new String[] {
                "Title", "EditDate","EditUserName","Clicks"
        }, new int[] {
                R.id.Title, R.id.EditDate, R.id.EditUserName,R.id.Clicks
        }) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ReCount has no entry in the key-to-view mapping above, so it gets its text only
                // from the line below that sets it.
                View v = super.getView(position, convertView, parent);
                TextView title = (TextView) v.findViewById(R.id.Title);
                TextView EditUserName = (TextView) v.findViewById(R.id.EditUserName);
                TextView Clicks = (TextView) v.findViewById(R.id.Clicks);
                TextView ReCount = (TextView) v.findViewById(R.id.ReCount);
                TextView EditDate = (TextView) v.findViewById(R.id.EditDate);

                // Each row map must contain EditUserName, Clicks, ReCount, EditDate, isTop, isGood
                // and isHot; calling toString on a missing key fails on null.
                EditUserName.setText("发布人：" + list.get(position).get("EditUserName").toString());
                Clicks.setText("浏览人数：" + list.get(position).get("Clicks").toString());
                ReCount.setText("回复：" + list.get(position).get("ReCount").toString());
                EditDate.setText("日期：" + list.get(position).get("EditDate").toString());

                // The flag checks run in order (top, essence, hot) and the first one set decides the
                // title's left drawable; with none set it is cleared.
                if ("1".equals(list.get(position).get("isTop").toString())) {// 是否置顶，1：置顶，0：不置顶
                    Drawable drawable = getResources().getDrawable(R.drawable.news_top);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                } else if ("1".equals(list.get(position).get("isGood").toString())) {// 是否精华，1：精华，0：不精华
                    Drawable drawable = getResources().getDrawable(R.drawable.bbs_essence);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                } else if ("1".equals(list.get(position).get("isHot").toString())) {// 是否热点，1：热点，0：不热点
                    Drawable drawable = getResources().getDrawable(R.drawable.bbs_hot);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    title.setCompoundDrawables(drawable, null, null, null);
                } else {
                    // Clearing is needed because a recycled convertView from a flagged row would
                    // otherwise keep its old icon.
                    title.setCompoundDrawables(null, null, null, null);
                }
                return v;
            }

        };

        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(new ListOnScrollListener());// 滚动连接
        more.setOnClickListener(this);
        pullListView.setOnItemClickListener(new ListOnItemClickListener());// 条目点击连接
        // Runs last so that the adapters and listeners exist before any response arrives.
        bbsclass();
    }

    /**
     * 主题分类
     */
    public void bbsclass() {
        RequestParams params = new RequestParams();
        params.put("method", "bbsclass");
        // Credentials come from the "userinfo" preferences and are sent as empty strings when they
        // are absent.
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Status "0" means the server refused the session: its message is
                            // shown, the login screen opens and the app exits through
                            // SysApplication.
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            }
                            JSONArray rootJson = response.getJSONArray("Data");
                            for (int i = 0; i < rootJson.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", rootJson.getJSONObject(i).getString("BBSClassId"));
                                map.put("title", rootJson.getJSONObject(i).getString("BBSClassName"));
                                listTitle.add(map);
                            }
                            titleAdapter.notifyDataSetChanged();
                            // The first category is selected by default, and the first reply page
                            // is requested only after the categories arrive; with no categories no
                            // reply request is made.
                            if (!listTitle.isEmpty()) {
                                ClassId = listTitle.get(0).get("id").toString();
                                ruleslist(page, pageSize);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the strip stays empty and no reply request follows.
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(String url) {

                    }
                });
    }

    /**
     *
     * @param page 页数
     * @param pageSize 分页数量
     */
    public void ruleslist(int page, int pageSize) {
        RequestParams params = new RequestParams();
        // The page and pageSize parameters shadow the fields of the same name, so the values
        // passed in are what the server receives.
        params.put("method", "myreplybbs");// 我的回复
        params.put("Page", page + "");
        params.put("PageSize", pageSize + "");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("ClassId", ClassId);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {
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
                            }
                            // CountNum is the total over all pages, not this page's size.
                            sum = Integer.parseInt(response.getString("CountNum"));
                            JSONArray rootJson = response.getJSONArray("Data");
                            for (int i = 0; i < rootJson.length(); i++) {
                                // Rows are appended rather than replacing the list, so successive
                                // pages accumulate in order.
                                list.add(JsonUtil.jsonObj2Map(rootJson.getJSONObject(i)));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On a failed request the footer is removed, so no loading row stays
                        // visible, and the page counter steps back so the page is requested again.
                        if (BBSMyreplyActivity.this.page > 1) {
                            BBSMyreplyActivity.this.page--;
                        }
                        pullListView.removeFooterView(footer);
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(String url) {
                        // With a total of 10 or fewer, every row fits in the first page of 10, so
                        // the footer is removed; for example, CountNum "7" removes it after the
                        // first load.
                        if (sum <= 10) {
                            pullListView.removeFooterView(footer);
                        }
                        // An empty list shows the tips image in place of the list view.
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
     * 返回
     * @param v
     */
    public void doBack(View v) {
        // Public and taking a View, the signature a layout's onClick attribute requires.
        finish();
    }

    /**
     * 向右功能
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the id of the "more" image is handled; other views fall through the switch.
        switch (v.getId()) {
            // 向右按钮
            case R.id.more:
                Intent intent = new Intent(this, BBSTitleRightActivity.class);
                startActivity(intent);
                break;
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

            // Marks the tapped category so TitleAdapter can draw it as selected.
            titleAdapter.setSelectItem(position);
            titleAdapter.notifyDataSetChanged();
            page = 1;
            // Earlier loads may have removed the footer; the count check keeps the footer from
            // being added twice.
            if (pullListView.getFooterViewsCount() <= 0) {
                pullListView.addFooterView(footer);
            }

            ClassId = listTitle.get(position).get("id").toString();
            // The old category's rows are cleared and the adapter is notified before the request,
            // so they disappear at once.
            list.clear();
            adapter.notifyDataSetChanged();

            ruleslist(page, pageSize);

        }
    };

    /**
     * 单击条目 连接
     */
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Intent intent = new Intent(BBSMyreplyActivity.this, BBSDetailActivity.class);
                // The list index is one less than the tapped position: position 1 opens list entry
                // 0. A tap whose position has no matching entry, such as the footer's, is caught
                // and ignored.
                intent.putExtra("id", list.get(position - 1).get("BBSForumId").toString());
                startActivity(intent);
            } catch (Exception e) {

            }

        }
    }

    /**
     * 滚动
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is enabled only while the first item is at the top; a new listener
            // object is set on every scroll callback.
            if (firstVisibleItem == 0) {
                pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
            } else {
                pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 行数
                    if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
                        ruleslist(++page, pageSize);
                    }
                    // This compares rows already loaded, since the request above runs
                    // asynchronously; once they equal CountNum the footer is removed.
                    if (list.size() == sum) {
                        pullListView.removeFooterView(footer);
                    }
            }
        }
    }

    /**
     * 刷新
     *
     */
    private class TopOnRefreshListener implements PullListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // doInBackground sleeps one second off the main thread, and onPostExecute then runs
            // the reset on the UI thread.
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
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // The refresh header is closed before the reload request starts, so the new
                    // rows arrive after the header is already gone.
                    pullListView.onRefreshComplete();
                    ruleslist(page, pageSize);

                }
            }.execute();
        }
    }

}

/*
 * Shows the signed-in user's own submitted work reports as a paged list loaded from the server,
 * and lets the user delete, edit or open each one. Repolist fetches one page and appends its rows
 * to `list`, and the scroll listener asks for the next page when the list is idle at its bottom.
 * Pull-down refresh and a result code of 1 from the edit screen both clear the list and start
 * again at page 1. The fields `list`, `sum`, `page`, `loading` and the footer view are shared by
 * the adapter, the request callbacks and the scroll listener. Together they decide when more pages
 * are fetched and when the "load more" footer and the empty-state image are shown. RepoDelete
 * sends a delete request and only reports the server's message.
 */
package com.pelsano.activity.gzrz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.pelsano.activity.utils.ArrayUtils;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.PullListView;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提交
 */
public class WorkMySubmitActivity extends TopActivity{
    /**
     * List view with pull-down refresh; refresh is turned on or off through setonRefreshListener
     * in the scroll listener, and the loading footer hangs at its bottom.
     */
    private PullListView pullListView;
    /**
     * Bound directly to `list`, so every add, remove or clear on `list` is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private SimpleAdapter adapter;
    /**
     * One string map per report, built by JsonUtil.jsonObj2Map from the server's "Data" array;
     * pages are appended in the order they arrive and the list is cleared on refresh or after an
     * edit.
     */
    private List<Map<String, String>> list = null;
    /**
     * "Load more" footer; it is removed when the total is at most 10, when every row is loaded, or
     * when a request fails, and it is re-added after an edit.
     */
    private View footer;
    SharedPreferences sharedPreferences;
    //没有数据的时候显示的图片 
    ImageView tips_image;
    /**
     * Total number of reports from the last response's CountNum; 0 until the first successful
     * reply, and compared with list.size() to tell whether more pages remain.
     */
    private int sum = 0;
    /**
     * Sent as PageSize; the checks against 10 elsewhere are literals, so they match this value
     * only while it stays 10.
     */
    private int pageSize = 10;
    /**
     * 1-based index of the last page requested; scrolling increments it before the request, and
     * onFailure may move it back by one.
     */
    private int page = 1;
    /**
     * True from the start of Repolist until onFinish or onFailure, so one scroll to the bottom
     * cannot fire a second page request while one is in flight.
     */
    private boolean loading = false;
    /**
     * Thumbnail options for attachment images: the same drawable is shown while loading, for an
     * empty URI and on failure, and images are cached in memory and on disc.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.go_out_photo).showImageForEmptyUri(R.drawable.go_out_photo)
            .showImageOnFail(R.drawable.go_out_photo).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, which looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_mysubmit);
        // Registers this activity with SysApplication, whose exit() is called below when the
        // server answers with Status 0.
        SysApplication.getInstance().addActivity(this);
        initData();
    }
    /**
     * Finds the views, attaches the footer, builds the adapter and scroll listener, and then
     * requests page 1; sharedPreferences must be set first because Repolist reads UserId and Key
     * from it.
     */
    public void initData() {
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("我的提交");
        list = new ArrayList<Map<String, String>>();
        tips_image = (ImageView) findViewById(R.id.tips_image);
        pullListView = (PullListView) findViewById(R.id.listview);
        // 加载更多布局
        footer = getLayoutInflater().inflate(R.layout.load, null);
        // The footer is added before setAdapter, because ListView on older Android versions
        // accepts footer views only before an adapter is set.
        pullListView.addFooterView(footer);
        // SimpleAdapter copies the five listed keys into the matching TextViews; the images,
        // buttons, date range and audit label are set in the getView override.
        adapter = new SimpleAdapter(this, list, R.layout.work_submit_item, new String[]{
                "EditUserName",
                "Time",
                "JobContent",
                "AuditUserName",
                "AuditMsg"
        }, new int[]{
                R.id.EditUserName,
                R.id.Time,
                R.id.JobContent,
                R.id.AuditUserName,
                R.id.AuditMsg
        }) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView binds the five mapped text fields, and the lines below then change
                // some of them, such as Time and AuditUserName.
                View view = super.getView(position, convertView, parent);
                ImageView Pic = (ImageView) view.findViewById(R.id.Pic);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                ImageView delete = (ImageView) view.findViewById(R.id.delete);
                TextView Time = (TextView) view.findViewById(R.id.Time);
                TextView AuditUserName = (TextView) view.findViewById(R.id.AuditUserName);
                Button btn_update = (Button) view.findViewById(R.id.btn_update);
                ImageView against = (ImageView) view.findViewById(R.id.against);
                // The avatar URL is the imageServerUrl preference followed by the row's Pic value;
                // this call uses the imageLoader's own options, not defaultDisplayImageOptions.
                imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("Pic").toString(), Pic);
                // Replaces the Time text from SimpleAdapter with "StartDate - EndDate".
                Time.setText(list.get(position).get("StartDate") + " - " + list.get(position).get("EndDate"));
                AuditUserName.setText(list.get(position).get("AuditUserName").toString() + "意见：");
                //日志类型 0日志   1周志   2 月报   3 季报  4 年报(根据该字段显示不同的图标)
                int RepoClassNo = Integer.parseInt(list.get(position).get("RepoClassNo"));
                switch (RepoClassNo) {
                    case 0:
                        img.setImageResource(R.drawable.work_day_buoy);
                        break;
                    case 1:
                        img.setImageResource(R.drawable.work_weeks_buoy);
                        break;
                    case 2:
                        img.setImageResource(R.drawable.work_month_buoy);
                        break;
                    case 3:
                        img.setImageResource(R.drawable.work_season_buoy);
                        break;
                    case 4:
                        img.setImageResource(R.drawable.work_years_buoy);
                        break;
                }
                //审核状态 -1 未通过  0 待审核  1通过  
                int AuditState = Integer.parseInt(list.get(position).get("AuditState"));
                switch (AuditState) {
                    case 1:
                        btn_update.setVisibility(View.GONE);
                        against.setVisibility(View.VISIBLE);
                        against.setImageResource(R.drawable.agreed_ico);
                        delete.setVisibility(View.GONE);
                        break;
                    case 0:
                        btn_update.setVisibility(View.VISIBLE);
                        against.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        btn_update.setVisibility(View.VISIBLE);
                        against.setVisibility(View.VISIBLE);
                        against.setImageResource(R.drawable.work_no_through);
                        delete.setVisibility(View.VISIBLE);
                        break;
                    default:
                        btn_update.setVisibility(View.GONE);
                        against.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                        break;
                }
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                ImageView image2 = (ImageView) view.findViewById(R.id.image2);
                ImageView image3 = (ImageView) view.findViewById(R.id.image3);
                // An empty FilesNo means the report has no attachments, so all three thumbnails
                // are hidden.
                if (list.get(position).get("FilesNo").equals("")) {
                    image1.setVisibility(View.GONE);
                    image2.setVisibility(View.GONE);
                    image3.setVisibility(View.GONE);
                } else {
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    // FilesNo is split by ArrayUtils.convertStrToArray2, and exactly 2 or 3 parts
                    // go one per thumbnail. Any other count, for example 1 or 4, loads the whole
                    // FilesNo string as a single URL into image1 alone.
                    String str[] = ArrayUtils.convertStrToArray2(list.get(position).get("FilesNo"));
                    if (str.length == 2) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.GONE);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[0], image1, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[1], image2, defaultDisplayImageOptions);
                    } else if (str.length == 3) {
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.VISIBLE);
                        image3.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[0], image1, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[1], image2, defaultDisplayImageOptions);
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + str[2], image3, defaultDisplayImageOptions);
                    } else {
                        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl") + list.get(position).get("FilesNo"), image1, defaultDisplayImageOptions);
                        image1.setVisibility(View.VISIBLE);
                        image2.setVisibility(View.GONE);
                        image3.setVisibility(View.GONE);
                    }
                }
                // Each thumbnail opens ViewPagerActivity with the unsplit FilesNo string and the
                // name of the thumbnail tapped.
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("FilesNo"))
                                .putExtra("img", "image1"));
                    }
                });
                image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("FilesNo"))
                                .putExtra("img", "image2"));
                    }
                });
                image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), ViewPagerActivity.class)
                                .putExtra("urls", list.get(position).get("FilesNo"))
                                .putExtra("img", "image3"));
                    }
                });
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not cancelable, so only the two buttons close the dialog.
                        new AlertDialog.Builder(WorkMySubmitActivity.this)
                                .setCancelable(false)
                                .setTitle("温馨提示").setMessage("您确定要删除吗?")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int senid) {
                                                // The delete request is sent and the row is removed
                                                // locally at once, without waiting for the server
                                                // reply; `sum` stays unchanged.
                                                RepoDelete(list.get(position).get("RepoId"));
                                                list.remove(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the edit screen with request code 1 and the row's fields;
                        // RepoClassNo is passed as an int and the rest as strings.
                        startActivityForResult(new Intent(getApplicationContext(), WorkNewReportActivity.class)
                                        .putExtra("RepoClassNo", Integer.parseInt(list.get(position).get("RepoClassNo")))
                                        .putExtra("JobContent", list.get(position).get("JobContent"))
                                        .putExtra("RepoId", list.get(position).get("RepoId"))
                                        .putExtra("StartDate", list.get(position).get("StartDate"))
                                        .putExtra("EndDate", list.get(position).get("EndDate"))
                                        .putExtra("InformUserName", list.get(position).get("InformUserName"))
                                        .putExtra("InformUserId", list.get(position).get("InformUserId"))
                                        .putExtra("AuditUserName", list.get(position).get("AuditUserName"))
                                        .putExtra("AuditUserId", list.get(position).get("AuditUserId")),
                                1);
                    }
                });
                // A tap anywhere on the row opens the detail screen for its RepoId.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(WorkMySubmitActivity.this, WorkDetailActivity.class)
                                .putExtra("RepoId", list.get(position).get("RepoId")));
                    }
                });
                return view;
            }
        };
        // The scroll listener set below is what loads later pages and turns pull-to-refresh on and
        // off.
        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(new ListOnScrollListener());
        Repolist(page, pageSize);
    }

    //删除
    public void RepoDelete(String id) {
        // Sends a GET to the networkAddr preference with method RepoDelete, the stored UserId and
        // Key, and the report id; the list is not reloaded afterwards.
        RequestParams params = new RequestParams();
        params.put("method", "RepoDelete");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        // Logs the full request URL when the request starts.
                        MyLogger.showloge("===" + url);
                    }
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            // Status 为 0 时退出并重新登录
                            if ("0".equals(res.getString("Status"))) {
                                showToast(res.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                showToast(res.getString("Message"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void onFinish(String url) {
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        // On a network failure only a toast is shown; the row has already been
                        // removed from the local list.
                        showToast("您的网络不给力呀");
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 reloads the list; requestCode is not checked.
        if (resultCode == 1) {
            page = 1;
            // The footer is removed first so that it is never added twice. It is added back when
            // the list, checked before it is cleared, has at most 10 rows or more pages exist.
            pullListView.removeFooterView(footer);
            // Both values are read before the clear below. For example, with 25 loaded rows and
            // sum 25 the footer is re-added because sum > 10, and with 8 rows and sum 8 it is
            // re-added and then removed again in onFinish because sum <= 10.
            if(list.size()<=10 || sum > 10){
                pullListView.addFooterView(footer);
            }
            list.clear();
            adapter.notifyDataSetChanged();
            Repolist(page, pageSize);
        }
    }

    /**
     * The page parameter hides the field of the same name, and onFailure compares the two to
     * decide on a rollback; Type is always sent as "0".
     */
    public void Repolist(int page, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("method", "Repolist");
        params.put("Page", page + "");
        params.put("PageSize", pageSize + "");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("Type", "0");
        // Set before the request is queued, so the scroll listener sees it straight away.
        loading = true;
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + url);
                    }
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            // Status 为 0 时退出并重新登录
                            if ("0".equals(res.getString("Status"))) {
                                showToast(res.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                // `sum` is overwritten on every successful page, so the latest
                                // CountNum always governs paging.
                                sum = Integer.parseInt(res.getString("CountNum"));
                                JSONArray jsonArray = res.getJSONArray("Data");
                                // Rows are appended without removing duplicates, so a page
                                // requested twice appears twice.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(JsonUtil.jsonObj2Map(jsonArray.getJSONObject(i)));
                                }
                            }
                        } catch (JSONException e) {
                        }
                        // Runs even when the JSON parse fails, so any rows added before the
                        // failure are still shown.
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFinish(String url) {
                        loading = false;
                        // 如果总条数<=10 则不用显示上拉加载
                        if (sum <= 10) {
                            pullListView.removeFooterView(footer);
                        }
                        // An empty list shows tips_image in place of the list view, for example
                        // when the user has no reports at all.
                        if (list.size() == 0) {
                            tips_image.setVisibility(View.VISIBLE);
                            pullListView.setVisibility(View.GONE);
                        } else {
                            tips_image.setVisibility(View.GONE);
                            pullListView.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        // Clears `loading` so the next scroll can retry, and removes the footer.
                        loading = false;
                        pullListView.removeFooterView(footer);
                        // The page is rolled back only if no later request has changed the field.
                        // For example, a scroll sets page to 3 and page 3 fails, so page goes back
                        // to 2 and the next scroll asks for page 3 again.
                        if (WorkMySubmitActivity.this.page == page) {
                            WorkMySubmitActivity.this.page = page - 1;
                        }
                        showToast("您的网络不给力呀");
                    }
                }
        );
    }

    // 下拉刷新
    private class TopOnRefreshListener implements PullListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // A fixed delay; no data is loaded on the background thread.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(Void result) {
                    pullListView.onRefreshComplete();
                    // The page is reset and the list cleared before the request, so the new page 1
                    // is not appended to old rows.
                    page = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    Repolist(page, pageSize);
                }
            }.execute();
        }
    }

    /**
     * ListView的OnScrollListener
     *
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Pull-down refresh is enabled only while the first row is at the top; a new
         * TopOnRefreshListener is set on every scroll callback.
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
            // 当不滚动时
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断是否滚动到底部
                if (pullListView.getLastVisiblePosition() == pullListView.getCount() - 1) {
                    // 当总数比10多就加载更多
                    if (sum > 10 && list.size() < sum && !loading) {
                        Repolist(++page, pageSize);
                    }
                }
                // Once every row is loaded the footer is removed; this also holds when sum and the
                // list are both 0.
                if (list.size() == sum) {
                    pullListView.removeFooterView(footer);
                }
            }
        }
    }

    // 点击查看详情
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            try {
                startActivity(new Intent(WorkMySubmitActivity.this, WorkDetailActivity.class)
                        .putExtra("RepoId", list.get(position - 1).get("RepoId")));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Back action for this screen; it only finishes the activity and sets no result.
     */
    @Override
    public void doBack(View view) {
        finish();

    }

}

package com.pelsano.email;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.adapter.EmailAdapter;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮件列表
 */
public class EmailActivity extends TopActivity implements View.OnClickListener {

    private PullListView pullListView;
    EmailAdapter adapter;// 适配器
    private ArrayList<HashMap<String, String>> list = null;
    private View footer;
    private int pageSize = 10;
    private int page = 1;// 当前页
    private int sum;// 总数
    String QueryStr = "";// 搜索内容
    boolean flag = false;// 是否显示多选按钮

    private TextView add_email;// 写邮件 / 全选
    private Button delete, all;// 删除 编辑按钮
    private CheckBox allbox;
    RelativeLayout edit_Layout;// 显示隐藏布局
    private int checkNum = 0;// 已选中的个数
    boolean isCheack;

    SharedPreferences sharedPreferences;

    private EditText searchText;// 查询数据
    ImageView tips_image;
    private List<String> idList;// 已打开过的邮件
    String type = "1";// 1收件箱2已发送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email);
        SysApplication.getInstance().addActivity(this);
        initData();

    }

    public void initData() {
        list = new ArrayList<HashMap<String, String>>();
        idList = new ArrayList<String>();
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        TextView head_title = (TextView) this.findViewById(R.id.head_title);
        type = this.getIntent().getStringExtra("type");
        if (type.equals("1")) {
            head_title.setText("收件箱");
        } else {
            head_title.setText("已发送");
        }
        searchText = (EditText) this.findViewById(R.id.searchText);
        tips_image = (ImageView) this.findViewById(R.id.tips_image);

        searchText.addTextChangedListener(new TextChangedListener());
        add_email = (TextView) this.findViewById(R.id.add_email);
        all = (Button) this.findViewById(R.id.all_btn);
        delete = (Button) this.findViewById(R.id.delete_btn);
        allbox = (CheckBox) this.findViewById(R.id.all_box);
        edit_Layout = (RelativeLayout) this.findViewById(R.id.edit_Layout);

        pullListView = (PullListView) this.findViewById(R.id.listview);
        footer = this.getLayoutInflater().inflate(R.layout.load, null);
        pullListView.addFooterView(footer);

        adapter = new EmailAdapter(list, this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View superview = super.getView(position, convertView, parent);
                ImageView img = (ImageView) superview.findViewById(R.id.img);
                if (type.equals("1")) {
                    if ("0".equals(list.get(position).get("IsNew").toString())) {
                        img.setVisibility(View.VISIBLE);

                    } else {
                        img.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < idList.size(); i++) {
                        if (idList.get(i).equals(list.get(position).get("FilesId").toString())) {
                            img.setVisibility(View.GONE);
                        }

                    }
                } else {
                    img.setVisibility(View.GONE);
                }

                ImageView ivew = (ImageView) superview.findViewById(R.id.ivew);
                if ("0".equals(list.get(position).get("IsFile").toString())) {
                    ivew.setVisibility(View.GONE);
                } else {
                    ivew.setVisibility(View.VISIBLE);

                }
                ImageView EditUserPic = (ImageView) superview.findViewById(R.id.EditUserPic);
                imageLoader.displayImage(
                        SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                                "imageServerUrl") + list.get(position).get("EditUserPic").toString(),
                        EditUserPic);
                return superview;
            }
        };

        pullListView.setAdapter(adapter);
        pullListView.setOnScrollListener(new ListOnScrollListener());
        pullListView.setOnItemClickListener(new ListOnItemClickListener());
        pullListView.setOnItemLongClickListener(new ListOnLongItemClickListener());

        add_email.setOnClickListener(this);
        all.setOnClickListener(this);
        delete.setOnClickListener(this);
        allbox.setOnClickListener(this);
        MailList(page, pageSize, QueryStr);

    }

    // 获取邮件列表数据
    public void MailList(int page, int pageSize, String QueryStr) {
        RequestParams params = new RequestParams();
        if (type.equals("1")) {
            params.put("method", "MailList");
        } else {
            params.put("method", "MailSendList");
        }
        params.put("Page", page + "");
        params.put("PageSize", pageSize + "");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("QueryStr", QueryStr);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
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
                            sum = Integer.parseInt(response.getString("CountNum"));
                            JSONArray rootJson = response.getJSONArray("Data");
                            if (rootJson.length() < 10) {
                                pullListView.removeFooterView(footer);
                            }
                            for (int i = 0; i < rootJson.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("FilesId", rootJson.getJSONObject(i).getString("FilesId"));
                                map.put("Title", rootJson.getJSONObject(i).getString("Title"));
                                map.put("EditDate", rootJson.getJSONObject(i).getString("EditDate"));
                                map.put("EditUserName", rootJson.getJSONObject(i).getString("EditUserName"));
                                map.put("EditUserPic", rootJson.getJSONObject(i).getString("EditUserPic"));
                                map.put("Content", rootJson.getJSONObject(i).getString("Content"));
                                if (type.equals("1")) {
                                    map.put("IsNew", rootJson.getJSONObject(i).getString("IsNew"));
                                }
                                map.put("IsFile", rootJson.getJSONObject(i).getString("IsFile"));
                                map.put("flag", "false");
                                list.add(map);

                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFinish(String url) {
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
                    public void onFailure(Throwable error) {
                        pullListView.removeFooterView(footer);
                        showToast("您的网络不给力呀");

                    }
                });

    }

    // 删除邮件
    public void MailDel(String ids) {
        RequestParams params = new RequestParams();
        if (type.equals("1")) {
            params.put("method", "MailDel");
        } else {
            params.put("method", "maildelete");
        }
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("ids", ids);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(String url) {
                        System.out.println("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        System.out.println("===" + response);
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        MailList(page, pageSize, QueryStr);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showToast("您的网络不给力呀");
                        page = 1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        MailList(page, pageSize, QueryStr);
                    }

                });
    }

    public void doBack(View v) {
        finish();
    }

    private class TopOnRefreshListener implements PullListView.OnRefreshListener {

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
                    // 运行在UI线程中，可更新UI
                    adapter.notifyDataSetChanged();
                    pullListView.onRefreshComplete();
                    page = 1;
                    QueryStr = searchText.getText().toString();
                    list.clear();
                    MailList(page, pageSize, QueryStr);
                }
            }.execute();
        }
    }

    // 单击监听
    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (flag == true) {
                    EmailAdapter.ViewHolder holder = (EmailAdapter.ViewHolder) view.getTag();
                    holder.item_cb.toggle();

                    if (holder.item_cb.isChecked()) {
                        list.get(position - 1).put("flag", "true");
                        checkNum++;
                    } else {
                        list.get(position - 1).put("flag", "false");
                        checkNum--;
                    }
                    add_email.setText("全选(" + checkNum + ")");

                } else {
                    idList.add(list.get(position - 1).get("FilesId").toString());
                    ImageView img = (ImageView) view.findViewById(R.id.img);
                    img.setVisibility(View.GONE);
                    Intent intent = new Intent(EmailActivity.this, EmailDetailActivity.class);
                    intent.putExtra("FilesId", list.get(position - 1).get("FilesId").toString());
                    startActivity(intent);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_btn:
                if (flag == true) {
                    edit_Layout.setVisibility(View.GONE);
                    flag = false;
                    adapter.setFlag(flag);
                    adapter.notifyDataSetChanged();
                    add_email.setText("写邮件");
                } else {
                    edit_Layout.setVisibility(View.VISIBLE);
                    flag = true;
                    adapter.setFlag(flag);
                    adapter.notifyDataSetChanged();
                    add_email.setText("全选");
                }

                break;
            case R.id.add_email:
                if (add_email.getText().toString().contains("全选")) {
                    isCheack = allbox.isChecked();
                    for (int i = 0; i < list.size(); i++) {

                        if (isCheack == false) {
                            list.get(i).put("flag", "true");
                            allbox.setChecked(true);
                            checkNum = list.size();

                            adapter.notifyDataSetChanged();
                        } else {
                            list.get(i).put("flag", "false");
                            allbox.setChecked(false);
                            checkNum = 0;

                            adapter.notifyDataSetChanged();
                        }

                    }
                    add_email.setText("全选(" + checkNum + ")");

                } else {
                    Intent intent = new Intent(this, WriteEmailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.delete_btn:
                StringBuilder ids = new StringBuilder();
                for (Iterator<HashMap<String, String>> iterator = list.iterator(); iterator.hasNext();) {
                    HashMap<String, String> temp = iterator.next();
                    {
                        if (temp.get("flag").equals("true")) {
                            ids.append(temp.get("FilesId")).append(",");
                            iterator.remove();
                        }

                    }

                }
                if ("".equals(ids.toString())) {
                    showToast("请先选择要删除的项！");
                } else {
                    add_email.setText("写邮件");
                    MyLogger.showloge("=======" + ids.toString());
                    MailDel(ids.toString().substring(0, ids.length() - 1));
                    allbox.setChecked(false);
                    checkNum = 0;
                    adapter.notifyDataSetChanged();
                    edit_Layout.setVisibility(View.GONE);
                    flag = false;
                    adapter.setFlag(flag);
                    adapter.notifyDataSetChanged();

                }

                break;
            default:
                break;

        }

    }

    // 滚动监听
    private class ListOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

                    if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)) {
                        MailList(++page, pageSize, QueryStr);
                    }
                    if (list.size() == sum) {
                        pullListView.removeFooterView(footer);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 长按切换编辑（多选）模式
    private class ListOnLongItemClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (flag == true) {
                edit_Layout.setVisibility(View.GONE);
                flag = false;
                adapter.setFlag(flag);
                adapter.notifyDataSetChanged();
                add_email.setText("写邮件");

            } else {
                edit_Layout.setVisibility(View.VISIBLE);
                flag = true;
                adapter.setFlag(flag);
                adapter.notifyDataSetChanged();
                add_email.setText("全选(" + checkNum + ")");
            }

            return true;
        }
    }

    // 输入框内容变化监听器
    class TextChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (list.size() <= 10) {
                pullListView.removeFooterView(footer);
                pullListView.addFooterView(footer);
            }
            list.clear();
            page = 1;
            QueryStr = searchText.getText().toString();
            MailList(page, pageSize, QueryStr);

        }
    }
}

/*
 * Main document screen with three parts. Four buttons open GovernmentActivity lists with type
 * codes 0, 2, 3 and 4. A list shows form templates from govTempList, filtered by the search text.
 * Three badges show counts from GovNumList. initData wires the views and loads templates once, and
 * onResume refreshes the badges each time the screen comes to the front. Typing in the search box
 * clears the list and reruns the template query; a reply for superseded text is dropped. Tapping a
 * template opens ContentActivity with its name and Url.
 */
package com.pelsano.activity.gov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.GvoMessageNumBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.widget.GovPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManGovernmentActivity extends TopActivity implements View.OnClickListener {
    private TextView more;
    /**
     * 政务公文主页
     */

    SharedPreferences sharedPreferences;
    /**
     * Backing store shared with the adapter; each map is one template row made by
     * JsonUtil.jsonObj2Map. The adapter shows GovTemplateName, and item clicks read
     * GovTemplateName and Url.
     */
    private List<Map<String, String>> list = null;
    ImageView btn1;
    ImageView btn2;
    ImageView btn3;
    ImageView btn4;
    ListView listView;
    private SimpleAdapter adapter;
    EditText searchText;
    TextView CountNum;
    TextView num1;
    TextView num2;
    TextView num3;
    TextView btn4Text;
    /**
     * Current search text, sent as QueryStr. Its latest value decides whether a template reply is
     * still wanted.
     */
    String QueryStr = "";
    ImageView tips_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.government_man);
        SysApplication.getInstance().addActivity(this);
        initData();

    }


    public void initData() {
        // Created before the adapter, which holds this same list object; later code clears and
        // refills it rather than replacing it.
        list = new ArrayList<>();
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("政务公文");
        btn1 = (ImageView) findViewById(R.id.btn1);
        btn2 = (ImageView) findViewById(R.id.btn2);
        btn3 = (ImageView) findViewById(R.id.btn3);
        btn4 = (ImageView) findViewById(R.id.btn4);
        num1 = (TextView) findViewById(R.id.num1);
        num2 = (TextView) findViewById(R.id.num2);
        num3 = (TextView) findViewById(R.id.num3);
        btn4Text = (TextView) findViewById(R.id.btn4_text);
        searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextChangedListener());
        CountNum = (TextView) findViewById(R.id.CountNum);
        tips_image = (ImageView) findViewById(R.id.tips_image);
        listView = (ListView) findViewById(R.id.listview);
        // Only the GovTemplateName key is bound, to DocumentTemplateName in each row layout.
        adapter = new SimpleAdapter(ManGovernmentActivity.this, list, R.layout.document_man_item,
                new String[]{"GovTemplateName"},
                new int[]{R.id.DocumentTemplateName});
        listView.setAdapter(adapter);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        more = (TextView) findViewById(R.id.head_right_with_arrow);
        more.setVisibility(View.VISIBLE);
        more.setText("更多");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, anchored to the "更多" label.
                new GovPopWindow(ManGovernmentActivity.this).showPopupWindow(v);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes list directly because the adapter is backed by it.
                startActivity(new Intent(ManGovernmentActivity.this,
                        ContentActivity.class)
                        .putExtra("title", list.get(i).get("GovTemplateName"))
                        .putExtra("url", list.get(i).get("Url"))
                        .putExtra("type", 0));

            }
        });
        // First load with an empty QueryStr.
        GovTemplateList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the counts update after returning from a list screen.
        GovNumList();
    }

    /**
     * Replaces the rows in list with the reply for the current search text. A reply for an older
     * text is ignored.
     */
    public void GovTemplateList() {
        RequestParams params = new RequestParams();
        params.put("method", "govTempList");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("QueryStr", QueryStr);
        // Snapshot of the search text at send time. If "a" then "ab" are sent and the "a" reply
        // arrives after QueryStr became "ab", that reply is ignored.
        final String query = QueryStr;
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
                showProgressDialog();
            }

            @Override
            public void onFinish(String url) {
                // Shows the tip image instead of the list when no rows are held; this also runs
                // after an ignored reply or a failure.
                if (list.size() == 0) {
                    tips_image.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    tips_image.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                removeProgressDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    boolean status = "0".equals(response.getString("Status"));
                    if (!query.equals(QueryStr)) {
                        return;
                    }
                    list.clear();
                    // The label embeds the server's CountNum, e.g. "5" gives "共5个表单".
                    CountNum.setText("共" + response.getString("CountNum") + "个表单");
                    // Skips parsing when Data is the literal empty array. If Data is missing, the
                    // exception is swallowed and list stays empty.
                    if (!response.getString("Data").equals("[]")) {
                        JSONArray Data = response.getJSONArray("Data");
                        for (int i = 0; i < Data.length(); i++) {
                            list.add(JsonUtil.jsonObj2Map(Data.getJSONObject(i)));
                        }
                    }

                } catch (JSONException e) {
                }
                // The adapter is notified on the UI thread even when parsing failed, so a cleared
                // list is redrawn empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onFailure(Throwable error) {
                // Shows a network-trouble message and removes the progress dialog.
                showToast("您的网络不给力呀");
                removeProgressDialog();
            }

        });
    }

    /**
     * Requests GovNumList and receives it parsed into GvoMessageNumBean. Each count defaults to
     * "0" and is taken from the entry whose appEn matches: Gov fills num1, CopyMeNum fills num2,
     * DraftsNum fills num3. If an appEn occurs twice, the later entry wins.
     */
    public void GovNumList() {
        RequestParams params = new RequestParams();
        params.put("method", "GovNumList");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<GvoMessageNumBean>() {
            @Override
            public void onSuccess(GvoMessageNumBean data) {
                try {
                    String num1Str = "0";
                    String num2Str = "0";
                    String num3Str = "0";
                    if (data.data != null && data.data.size() > 0) {
                        for (GvoMessageNumBean.DataBean entry : data.data) {
                            if ("DraftsNum".equals(entry.appEn)) {
                                num3Str = entry.num;
                            }
                            if ("Gov".equals(entry.appEn)) {
                                num1Str = entry.num;
                            }
                            if ("CopyMeNum".equals(entry.appEn)) {
                                num2Str = entry.num;
                            }
                        }

                    }
                    // Badge rule: 0 hides the badge, 1 to 9 shows the digit, and 10 or more shows
                    // "N"; for example "12" shows "N". A null or non-numeric count throws, and the
                    // catch leaves the badges not yet processed unchanged.
                    if (Integer.parseInt(num3Str) != 0) {
                        num3.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(num3Str) >= 10) {
                            num3.setText("N");
                        } else {
                            num3.setText(num3Str);
                        }

                    } else {
                        num3.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(num2Str) != 0) {
                        num2.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(num2Str) >= 10) {
                            num2.setText("N");
                        } else {
                            num2.setText(num2Str);
                        }

                    } else {
                        num2.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(num1Str) != 0) {
                        num1.setVisibility(View.VISIBLE);

                        if (Integer.parseInt(num1Str) >= 10) {
                            num1.setText("N");
                        } else {
                            num1.setText(num1Str);
                        }
                    } else {
                        num1.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Catches the parse errors above, so the badges keep their previous state.
                    e.printStackTrace();
                }
            }
        });

    }



    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // The type code selects the list: 0 pending, 2 drafting records, 3 drafts.
                startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class).putExtra("type", 0).putExtra("title", "待办公文"));
                break;
            case R.id.btn2:
                startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class).putExtra("type", 2).putExtra("title", "拟文记录"));
                break;
            case R.id.btn3:
                startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class).putExtra("type", 3).putExtra("title", "草稿箱"));
                break;
            case R.id.btn4:
                // For type 4 the title is whatever text the btn4_text label currently shows.
                String title = btn4Text.getText().toString();
                startActivity(new Intent(ManGovernmentActivity.this, GovernmentActivity.class).putExtra("type", 4).putExtra("title", title));
                break;
            default:
                break;
        }
    }


    /**
     * Every edit of the search box triggers a new template request.
     */
    class TextChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cleared at once, so the old rows are gone while the new search runs.
            list.clear();
            QueryStr = searchText.getText().toString();
            GovTemplateList();
        }
    }
}

/*
 * Runs the approval home screen. Five category entries each open DocumentUI with a numeric type,
 * and badges show the counts of pending, copied-to-me and draft items. Below them, a searchable
 * list of form templates opens each form in ContentActivity. Template rows are fetched in onCreate
 * and fetched again after every edit of the search box, with QueryStr holding the text to send;
 * replies for an outdated query are dropped. Badge counts are fetched on every onResume. Both
 * requests go through HttpUtil with the user id and sign key from UserInfoManager.
 */
package com.dorroro.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitIntent;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.CommonRecyclerAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.DocumentItemBean;
import com.dorroro.bean.GvoMessageNumBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.widget.DocumentPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DocumentUI;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理审批
 */
public class MainDocumentUI extends MpBaseUI {
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.top_bg)
    ImageView topBg;
    @BindView(R.id.apply)
    TextView apply;
    @BindView(R.id.apply_num)
    TextView applyNum;
    @BindView(R.id.deal)
    TextView deal;
    @BindView(R.id.deal_num)
    TextView dealNum;
    @BindView(R.id.done)
    TextView done;
    @BindView(R.id.done_num)
    TextView doneNum;
    @BindView(R.id.draft)
    TextView draft;
    @BindView(R.id.draft_num)
    TextView draftNum;
    @BindView(R.id.tell)
    TextView tell;
    @BindView(R.id.tell_num)
    TextView tellNum;
    @BindView(R.id.tips_image)
    ImageView tipsImage;
    @BindView(R.id.CountNum)
    TextView CountNum;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.head_right)
    TextView headRight;
    @BindView(R.id.head_right_with_arrow)
    TextView headRightWithArrow;
    @BindView(R.id.searchText)
    EditText searchText;
    @BindView(R.id.input_layout)
    LinearLayout inputLayout;
    @BindView(R.id.home_btn)
    ImageView homeBtn;

    /**
     * Holds the latest search text. The text watcher writes it before each template request, and
     * onSuccess compares against it to discard replies for older queries.
     */
    private String QueryStr = "";
    /**
     * This list is shared with the adapter and changed in place, never replaced, so
     * notifyDataSetChanged always refers to the list the adapter holds.
     */
    private List<DocumentItemBean.DataBean> dataBeans;
    private CommonRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main_document);

        // Binding has to come after setContentView and before any bound field below is used. It
        // also attaches the @OnClick handler.
        ButterKnife.bind(this);
        dataBeans = new ArrayList<>();

        headTitle.setText("流程审批");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The popup is created once and the same instance is shown on every tap of the header
        // button.
        final DocumentPopWindow documentPopWindow = new DocumentPopWindow(this);
        headRightWithArrow.setVisibility(View.VISIBLE);
        headRightWithArrow.setText("更多");

        headRightWithArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示PopupWindow
                documentPopWindow.showPopupWindow(v);

            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRecyclerAdapter<DocumentItemBean.DataBean>(this, dataBeans) {
            @Override
            protected void bindItemValue(BaseViewHolder holder, final DocumentItemBean.DataBean item, int position) {
                TextView documentTemplateName = (TextView) holder.getView(R.id.DocumentTemplateName);
                String fontColor = item.FontColor;
                documentTemplateName.setText(item.DocumentTemplateName);
                // A null or empty FontColor falls back to #555555. Otherwise the server's string
                // goes to Color.parseColor, which throws IllegalArgumentException on a value it
                // cannot parse.
                if (RegexValidateUtil.isNull(fontColor)) {
                    documentTemplateName.setTextColor(Color.parseColor("#555555"));
                } else {
                    documentTemplateName.setTextColor(Color.parseColor(fontColor));
                }

                // Each row opens the template's Url in ContentActivity, with type 0 and the
                // template name as the title.
                holder.setOnClickListener(R.id.layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开表单页面
                        KitIntent.get(MainDocumentUI.this)
                                .put("type", 0)
                                .put("title", item.DocumentTemplateName)
                                .put("url", item.Url)
                                .activity(ContentActivity.class);
                    }
                });
            }

            @Override
            protected int bindItemId() {
                return R.layout.document_man_item;
            }
        };
        recyclerview.setAdapter(adapter);

        searchText.addTextChangedListener(new TextChangedListener());

        DocumentTemplateList();
    }

    @OnClick({R.id.apply, R.id.deal, R.id.done, R.id.draft, R.id.tell})
    public void onClick(View view) {
        String title = "";
        int type = 0;
        switch (view.getId()) {
            case R.id.apply:
                //我的申请
                title = "我的申请";
                type = 2;
                break;
            case R.id.deal:
                //待办审批
                title = "待办审批";
                type = 0;
                break;
            case R.id.done:
                //已办审批
                title = "已办审批";
                type = 1;
                break;
            case R.id.draft:
                //草稿箱
                title = "草稿箱";
                type = 3;
                break;
            case R.id.tell:
                //知会我的
                title = "知会我的";
                type = 4;
                break;
        }

        KitIntent.get(this)
                .put("type", type)
                .put("title", title)
                .activity(DocumentUI.class);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reloaded on every resume, not only in onCreate, so the badges change after
        // the user returns from a screen opened here.
        DocumentNumList();
    }

    /**
     * 审批表单条目数据请求
     */
    public void DocumentTemplateList() {

        RequestParams params = new RequestParams();
        params.put("method", "DocumentTemplateList");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        // The query is captured in a final local so the reply can be checked against the current
        // search text. For example, typing "a" and then "ab" sends two requests; if the "a" reply
        // arrives last, it fails the check and is ignored.
        final String query = QueryStr;
        params.put("QueryStr", query);
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<DocumentItemBean>() {
            @Override
            public void onStart(String url) {
                super.onStart(url);
                showProgressDialog();
            }

            @Override
            public void onSuccess(DocumentItemBean dataBean) {
                try {
                    // A response for a query other than the one now in the search box is ignored.
                    if (!query.equals(QueryStr)) {
                        return;
                    }
                    CountNum.setText("共" + dataBean.CountNum + "个表单");
                    // Every response replaces the rows; a null or empty Data empties the list.
                    dataBeans.clear();
                    if (dataBean.Data != null) {
                        dataBeans.addAll(dataBean.Data);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
                // Visibility follows dataBeans as it stands now. After a dropped outdated reply,
                // that is still the rows of an earlier reply, so the placeholder image replaces
                // the list only when no rows are held.
                if (dataBeans.size() == 0) {
                    tipsImage.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    tipsImage.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                }
                removeProgressDialog();
            }
        });
    }

    /**
     * 审批项目标签数据
     */
    public void DocumentNumList() {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentNumList");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<GvoMessageNumBean>() {
            @Override
            public void onSuccess(GvoMessageNumBean gvoMessageNumBean) {
                try {
                    // Each count starts at "0", so a null or empty data list hides all three
                    // badges.
                    String dealNum = "0";//待办数量
                    String tellNum = "0";//知会数量
                    String draftNum = "0";//草稿数量

                    List<GvoMessageNumBean.DataBean> data = gvoMessageNumBean.data;
                    if (data == null || gvoMessageNumBean.data.size() <= 0) {

                    } else {
                        // Unknown appEn values are ignored, and a later entry with the same appEn
                        // overwrites an earlier one.
                        for (GvoMessageNumBean.DataBean dataBean : gvoMessageNumBean.data) {
                            if ("DraftsNum".equals(dataBean.appEn)) {
                                draftNum = dataBean.num;
                            }
                            if ("Document".equals(dataBean.appEn)) {
                                dealNum = dataBean.num;
                            }
                            if ("CopyMe".equals(dataBean.appEn)) {
                                tellNum = dataBean.num;
                            }
                        }
                    }

                    // A count of 10 or more shows "N" instead of the number: "12" shows N, "3"
                    // shows 3 and "0" hides the badge. A num that is not numeric makes parseInt
                    // throw. The catch below logs it, and any badge not yet updated keeps its old
                    // state.
                    if (Integer.parseInt(draftNum) != 0) {
                        // The local strings shadow the badge fields of the same names, so the
                        // views are reached through MainDocumentUI.this.
                        MainDocumentUI.this.draftNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(draftNum) >= 10) {
                            MainDocumentUI.this.draftNum.setText("N");
                        } else {
                            MainDocumentUI.this.draftNum.setText(draftNum);
                        }
                    } else {
                        MainDocumentUI.this.draftNum.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt(tellNum) != 0) {
                        MainDocumentUI.this.tellNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(tellNum) >= 10) {
                            MainDocumentUI.this.tellNum.setText("N");
                        } else {
                            MainDocumentUI.this.tellNum.setText(tellNum);
                        }
                    } else {
                        MainDocumentUI.this.tellNum.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt(dealNum) != 0) {
                        MainDocumentUI.this.dealNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(dealNum) >= 10) {
                            MainDocumentUI.this.dealNum.setText("N");
                        } else {
                            MainDocumentUI.this.dealNum.setText(dealNum);
                        }
                    } else {
                        MainDocumentUI.this.dealNum.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }

    /**
     * Only afterTextChanged does anything. Every edit, including each typed character and clearing
     * the box, stores the full text and sends a new template request, with no delay between
     * keystrokes.
     */
    class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            QueryStr = searchText.getText().toString();
            DocumentTemplateList();
        }
    }
}

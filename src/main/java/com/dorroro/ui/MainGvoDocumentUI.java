/*
 * Shows a searchable list of templates loaded from the server and five tabs that each open
 * GovernmentActivity with a type code and a title. onCreate binds the views, sets up the header
 * and a RecyclerView adapter over the shared dataBeans list, attaches the search watcher and then
 * requests the template list. onResume requests badge counts for three of the tabs. Each edit of
 * the search box stores the text in QueryStr and sends a new template request, and a reply is
 * applied only while QueryStr still matches the text sent with it. Both requests send the user id
 * and sign key from UserInfoManager to its request URL.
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
import com.dorroro.widget.GovPopWindow;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.gov.GovernmentActivity;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 政务公文界面
 */
public class MainGvoDocumentUI extends MpBaseUI {
    @BindView(R.id.top_bg)
    ImageView      topBg;
    @BindView(R.id.deal)
    TextView       deal;//待办
    @BindView(R.id.deal_num)
    TextView       dealNum;//待办数量
    @BindView(R.id.apply)
    TextView       apply;//拟文记录
    @BindView(R.id.apply_num)
    TextView       applyNum;//拟文记录数量
    @BindView(R.id.tell)
    TextView       tell;//抄送我的
    @BindView(R.id.tell_num)
    TextView       tellNum;//抄送我的数量
    @BindView(R.id.draft)
    TextView       draft;//草稿
    @BindView(R.id.draft_num)
    TextView       draftNum;//草稿数量
    @BindView(R.id.done)
    TextView       done;//已办
    @BindView(R.id.done_num)
    TextView       doneNum;//已办数量
    @BindView(R.id.searchText)
    EditText       searchText;//搜索框
    @BindView(R.id.CountNum)
    TextView       CountNum;//表单总数
    @BindView(R.id.input_layout)
    LinearLayout   inputLayout;
    @BindView(R.id.recyclerview)
    RecyclerView   recyclerview;
    @BindView(R.id.tips_image)
    ImageView      tipsImage;//加载无数据
    @BindView(R.id.back_btn)
    ImageView      backBtn;//左上角返回按钮
    @BindView(R.id.head_title)
    TextView       headTitle;//标题
    @BindView(R.id.home_btn)
    ImageView      homeBtn;//home
    @BindView(R.id.head_right)
    TextView       headRight;
    @BindView(R.id.head_right_with_arrow)
    TextView       headRightWithArrow;
    /**
     * Starts empty, so the first template request sends an empty QueryStr; afterwards it always
     * holds the latest search box text.
     */
    private String QueryStr = ""; //搜索字段，模板名称

    private CommonRecyclerAdapter           adapter;
    /**
     * The adapter reads this same list instance: replies change it in place and then notify the
     * adapter, so it must not be reassigned after onCreate.
     */
    private List<DocumentItemBean.DataBean> dataBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main_gvo_document);
        // Must come before any use of the view fields below; it also connects onClick to the five
        // tab ids.
        ButterKnife.bind(this);

        dataBeans = new ArrayList<>();
        headTitle.setText("政务公文");
        //返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //右上角弹框
        headRightWithArrow.setVisibility(View.VISIBLE);
        headRightWithArrow.setText("更多");
        headRightWithArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GovPopWindow popWindow = new GovPopWindow(MainGvoDocumentUI.this);
                popWindow.showPopupWindow(v);
            }
        });
        //列表
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRecyclerAdapter<DocumentItemBean.DataBean>(this, dataBeans) {
            @Override
            protected void bindItemValue(BaseViewHolder holder, final DocumentItemBean.DataBean item, int position) {
                TextView view = (TextView) holder.getView(R.id.DocumentTemplateName);
                String   color = item.FontColor;
                // When RegexValidateUtil.isNull reports FontColor empty, a fixed gray is used; any
                // other value goes to Color.parseColor, which accepts forms such as #RRGGBB and
                // throws IllegalArgumentException on text it cannot parse.
                if (RegexValidateUtil.isNull(color)) {
                    view.setTextColor(Color.parseColor("#555555"));
                } else {
                    view.setTextColor(Color.parseColor(color));
                }
                view.setText(item.GovTemplateName);
                // Tapping a row opens ContentActivity with type 0, the template name as title and
                // the item's Url.
                holder.setOnClickListener(R.id.layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KitIntent.get(MainGvoDocumentUI.this).put("type", 0).put("title", item.GovTemplateName).put("url", item.Url)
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
        //搜索框
        searchText.addTextChangedListener(new TextChangedListener());
        //请求列表-模板列表
        GovTemplateList();
    }

    /**
     * 模板列表接口
     */
    public void GovTemplateList() {
        // Builds a GET request with method govTempList plus the user id, the sign key and the
        // current search text.
        RequestParams params = new RequestParams();
        params.put("method", "govTempList");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        // Captured now so onSuccess can compare it with QueryStr when the reply arrives: after
        // typing a and then ab, a late reply for a fails that match and is dropped.
        final String query = QueryStr;
        params.put("QueryStr", query);

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<DocumentItemBean>() {
            @Override
            public void onStart(String url) {
                super.onStart(url);
                // Each request shows the progress dialog, and its onFinish removes it again.
                showProgressDialog();
            }

            @Override
            public void onSuccess(DocumentItemBean documentItemBean) {
                try {
                    // A response for a query other than the one now in the search box is ignored.
                    if (!query.equals(QueryStr)) {
                        return;
                    }
                    // The server's count is shown inside fixed text, so a CountNum of 12 becomes
                    // 共12个表单.
                    CountNum.setText("共" + documentItemBean.CountNum + "个表单");
                    // Every successful response replaces the list contents; a null or empty Data
                    // leaves dataBeans empty.
                    dataBeans.clear();
                    if (documentItemBean.Data != null) {
                        dataBeans.addAll(documentItemBean.Data);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
                // Chooses between the empty-state image and the list from the current size of
                // dataBeans, whatever this request's own reply held.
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

    @OnClick({R.id.deal, R.id.apply, R.id.tell, R.id.draft, R.id.done})
    public void onClick(View view) {
        // Both start with defaults, but each of the five bound ids sets both, so the defaults
        // matter only for some other id.
        int    type  = 0;
        String title = "";

        // The type codes do not follow the layout order: deal 0, done 1, apply 2, draft 3, tell 4;
        // GovernmentActivity receives the code as the type extra.
        switch (view.getId()) {
        case R.id.deal:
            type = 0;
            title = "待办公文";
            break;
        case R.id.apply:
            type = 2;
            title = "拟文记录";
            break;
        case R.id.tell:
            type = 4;
            title = "抄送我的";
            break;
        case R.id.draft:
            type = 3;
            title = "草稿箱";
            break;
        case R.id.done:
            type = 1;
            title = "已办公文";
            break;
        }

        KitIntent.get(this).put("type", type).put("title", title).activity(GovernmentActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the badges are refreshed after returning from
        // GovernmentActivity or ContentActivity.
        GovNumList();
    }

    /**
     * 数量统计
     */
    public void GovNumList() {
        // Sends method GovNumList with the same user id and sign key; unlike the template request
        // it shows no progress dialog.
        RequestParams params = new RequestParams();
        params.put("method", "GovNumList");
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<GvoMessageNumBean>() {
            @Override
            public void onSuccess(GvoMessageNumBean gvoMessageNumBean) {
                try {
                    // Each count defaults to "0", so a missing entry hides its badge. Only the
                    // DraftsNum, Gov and CopyMeNum entries are read, and if one appears twice the
                    // last one wins.
                    String d1 = "0";
                    String d2 = "0";
                    String d3 = "0";
                    if (gvoMessageNumBean.data != null && gvoMessageNumBean.data.size() > 0) {
                        for (GvoMessageNumBean.DataBean bean : gvoMessageNumBean.data) {
                            if ("DraftsNum".equals(bean.appEn)) { //草稿箱
                                d1 = bean.num;
                            }
                            if ("Gov".equals(bean.appEn)) {    //待办公文
                                d2 = bean.num;
                            }
                            if ("CopyMeNum".equals(bean.appEn)) { //抄送我的
                                d3 = bean.num;
                            }
                        }
                    }

                    // A nonzero count below 10 is shown as its own text and 10 or more as N, while
                    // 0 hides the badge: "7" shows 7 and "12" shows N. A num that is not an
                    // integer makes parseInt throw, and the catch leaves the badges not yet
                    // updated in their old state.
                    if (Integer.parseInt(d1) != 0) {
                        draftNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(d1) >= 10) {
                            draftNum.setText("N");
                        } else {
                            draftNum.setText(d1);
                        }
                    } else {
                        draftNum.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(d3) != 0) {
                        tellNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(d3) >= 10) {
                            tellNum.setText("N");
                        } else {
                            tellNum.setText(d3);
                        }
                    } else {
                        tellNum.setVisibility(View.GONE);
                    }
                    if (Integer.parseInt(d2) != 0) {
                        dealNum.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(d2) >= 10) {
                            dealNum.setText("N");
                        } else {
                            dealNum.setText(d2);
                        }
                    } else {
                        dealNum.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 改变，重新请求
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
            // Reads the whole box rather than s and sends a request at once, so each keystroke
            // starts one; the query check in onSuccess keeps only the latest query's results.
            QueryStr = searchText.getText().toString();
            GovTemplateList();
        }
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }
}

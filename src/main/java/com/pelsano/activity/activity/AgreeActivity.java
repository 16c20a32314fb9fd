/*
 * Runs the approval step for one document: the intent supplies the document "id" and the action
 * label "Flag", and Flag decides the server method, the default comment text, which pickers appear
 * and which fields are submitted. On creation, DocumentAgree loads the current step. When that
 * response holds a "data" array of next nodes, it chains to docNextUser, which loads the candidate
 * approvers for the chosen node. Otherwise the approvers come from comma-separated fields. The
 * user fills uname/uid through dialogs or the phone book screen (results arrive in
 * onActivityResult), attaches photos that are compressed into uploads, and can load, save or edit
 * stored phrases through DocumentPhrase requests. DocumentAgreeSubmit then reads the shared fields
 * written by the earlier responses (DocumentNo, DocumentPathOrder, DocNextPathOrder, uname, uid)
 * and sends them by GET or POST depending on CommentsType.
 */
package com.pelsano.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.AddPicAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.IdeaBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.Upload;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.ui.PhoneBookUI;
import com.dorroro.utils.MatisseTools;
import com.dorroro.utils.Tools;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.zhihu.matisse.Matisse;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核模块
 */
public class AgreeActivity extends MpBaseUI implements View.OnClickListener {

    /**
     * action shows the Flag label; btnOk starts submission and is disabled while a submit is in
     * flight.
     */
    private TextView btnOk, action;
    private EditText Comments;
    private TextView next_user;
    private TextView NodeName;
    private TextView PathNextUserName;
    /**
     * The "data" array from the latest docNextUser response; it is replaced each time a node is
     * chosen.
     */
    JSONArray arrayJson;
    /**
     * id identifies the document in every request; Flag is the action label from the intent and is
     * read with Flag.equals throughout, so the caller must supply it.
     */
    String id, Flag;
    /**
     * The next-node array from DocumentAgree; the node dialog's position indexes into it to read
     * each node's "Orders".
     */
    JSONArray rootJson;
    /**
     * Candidate approver names, read together with UserId at the same index by the selection
     * dialogs.
     */
    String[] UserName = null;
    /**
     * Candidate approver ids, parallel to UserName; filled either by splitting comma lists in
     * DocumentAgree or per candidate in docNextUser.
     */
    String[] UserId = null;
    /**
     * Request code passed to MatisseTools.takePicture and matched in onActivityResult to receive
     * picked images.
     */
    private static final int REQUEST_TAKE_PHOTO = 3001;
    /**
     * 拍照
     */
    @BindView(R.id.add_rv)
    RecyclerView addRv;
    /**
     * 选择意见
     */
    @BindView(R.id.choose)
    TextView choose;

    /**
     * Made visible once the phrase list has loaded successfully in checkIdea.
     */
    @BindView(R.id.idea_layout)
    RelativeLayout ideaLayout;

    /**
     * The cc row; it is hidden for every Flag, so the cc picker opens only if something else makes
     * it visible.
     */
    @BindView(R.id.cc_layout)
    LinearLayout ccLayout;

    /**
     * Shows the comma-joined names chosen as cc recipients.
     */
    @BindView(R.id.cc_user)
    TextView ccUser;

    /**
     * Shows the attached pictures; its icon click handler reopens the picker.
     */
    private AddPicAdapter picAdapter;
    /**
     * Compressed image files that DocumentAgreeSubmit sends as Pic1, Pic2, and so on.
     */
    private List<Upload> uploads;
    /**
     * Stored approval phrases from the server, shared with IdeaAdapter, IdeaBean.addIdea and
     * IdeaBean.editIdea.
     */
    private List<IdeaBean.DataBean> ideaBeans;

    /**
     * Preselected positions for the single-choice approver dialog and the next-node dialog; both
     * start at the first entry.
     */
    int checkedItem = 0, checkedNext = 0;
    /**
     * uname and uid hold the chosen next handler(s) as comma-joined names and ids, for example
     * "A,B" and "7,9"; an empty uname blocks submission.
     */
    String uname = "";
    String uid;
    /**
     * Orders is the "Orders" value of the selected next node and is sent to docNextUser;
     * DocNextPathOrder carries the same value into the submit request.
     */
    String Orders = "";
    String DocNextPathOrder = "";
    /**
     * Phone-book selections for the next handler (clist) and for cc (cclist), passed back into
     * PhoneBookUI when it is reopened.
     */
    ArrayList<PhoneBookBean.DataBean> clist = null, cclist = null;


    /**
     * Server method name for submission, chosen from Flag in initData.
     */
    String method;
    /**
     * Comma-joined cc names and ids; they stay null until the cc picker returns.
     */
    String informUserName;
    String informUserId;
    /**
     * The "userinfo" preferences, which supply the UserId and Key sent with each request.
     */
    SharedPreferences sharedPreferences;


    // 有下一步节点时为 true，审批人可多选
    boolean flag = false;

    // 已选中的下一步审批人
    private List<Map<String, String>> list = null;
    private LinearLayout pathLayout;//选择
    private LinearLayout nextLayout;//下一步

    /**
     * Server flag: when "1", isCheck leaves candidates of other orders unchecked.
     */
    String isDefaultCheck = "0";
    /**
     * Server-chosen transport for submission: "post", "get", or anything else for the default post
     * with parameters in the URL.
     */
    String CommentsType = "";

    /**
     * The phrase dialog, built once and then re-shown; checkIdea also uses it to refresh the list
     * while it is open.
     */
    AlertDialog alertDialog = null;

    /**
     * ButterKnife must bind before initData, because initData uses the bound views choose,
     * ccLayout and addRv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agree);
        ButterKnife.bind(this);
        SysApplication.getInstance().addActivity(this);
        initData();
    }


    /**
     * Sets up the lists, the views and the per-Flag behaviour, then fires the step request and the
     * phrase request; the lists are created first because the async callbacks fill them.
     */
    public void initData() {
        uploads = new ArrayList<>();
        ideaBeans = new ArrayList<>();
        list = new ArrayList<>();
        sharedPreferences = this.getSharedPreferences("userinfo", MODE_PRIVATE);
        TextView head_tx = findViewById(R.id.head_title);
        head_tx.setText("流程审批");
        id = getIntent().getStringExtra("id");
        Flag = getIntent().getStringExtra("Flag");
        Comments = (EditText) findViewById(R.id.Comments);
        btnOk = findViewById(R.id.btnOk);
        next_user = findViewById(R.id.next_user);
        NodeName = findViewById(R.id.NodeName);
        PathNextUserName = findViewById(R.id.PathNextUserName);
        action = findViewById(R.id.action);
        action.setText(Flag);
        // 默认的内容
        if ("退回".equals(Flag) || "加签".equals(Flag) || "转办".equals(Flag) || "拒绝".equals(Flag) || "不同意".equals(Flag)) {
            // 这些操作不预填意见
        } else if ("批示".equals(Flag)) {
            // "批示" prefills "同意" rather than its own label.
            Comments.setText("同意");
        } else if ("同意".equals(Flag) || "签发".equals(Flag)) {
            // Any Flag not matched above gets a past-tense prefill, for example Flag "完成" gives
            // "已完成".
            Comments.setText(Flag);
        } else {
            Comments.setText("已" + Flag);
        }


        if ("退回".equals(Flag)) {
            ccLayout.setVisibility(View.GONE);
        } else {
            ccLayout.setVisibility(View.GONE);
            ccLayout.setOnClickListener(this);
        }
        // Moves the cursor after the prefilled text so typing appends to it.
        Comments.setSelection(Comments.getText().toString().length());
        pathLayout = findViewById(R.id.pathLayout);
        nextLayout = findViewById(R.id.nextLayout);
        pathLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        choose.setOnClickListener(this);
        // "不同意"/"拒绝" submit through DocumentNotAgreeSubmit and hide the approver row; "转办" and
        // "加签" share docturndo and only change the prompt; every other Flag uses
        // DocumentAgreeSubmit.
        if (Flag.equals("不同意") || Flag.equals("拒绝")) {
            method = "DocumentNotAgreeSubmit";
            pathLayout.setVisibility(View.GONE);
        } else if (Flag.equals("转办")) {
            method = "docturndo";
            next_user.setText("请选择转交人：");
        } else if (Flag.equals("加签")) {
            method = "docturndo";
            next_user.setText("请选择加签人：");
        } else {
            method = "DocumentAgreeSubmit";
        }

        // Both requests run asynchronously. DocumentAgree fills DocumentNo and DocumentPathOrder,
        // which submission needs. checkIdea(null, false) loads phrases without showing a dialog.
        DocumentAgree(id);
        checkIdea(null, false);


        picAdapter = new AddPicAdapter(this);
        // After the permission is granted, uploads is rebuilt from the adapter's list minus the
        // tapped item. The picker then allows 10 minus the current count, so with 3 pictures up to
        // 7 more can be picked.
        picAdapter.setItemIconOnclick(new AddPicAdapter.ItemIconOnclick() {
            @Override
            public void onClick(Upload upload) {
                requestTakePhoto().subscribe(permission -> {
                    if (permission.granted)
                    {
                        uploads.clear();
                        uploads.addAll(picAdapter.getPicList());
                        uploads.remove(upload);
                        MatisseTools.takePicture(AgreeActivity.this, REQUEST_TAKE_PHOTO, 10 - picAdapter.getPicList().size());
                    }
                    else
                        DialogUtil.showPermissionDeniedDialog(AgreeActivity.this, "拍照|文件存储");
                });
            }
        });
        // Lays the picture strip out horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addRv.setLayoutManager(manager);
        addRv.setAdapter(picAdapter);

    }

    @OnClick(R.id.save)
    void save() {
        if (RegexValidateUtil.isNull(Comments.getText().toString())) {
            showToast("请输入保存意见");
            return;
        }
        String ideaStr = Comments.getText().toString();
        IdeaBean.addIdea(ideaBeans, ideaStr);
        checkIdea(ideaStr, false);
    }

    @OnClick(R.id.edit)
    void edit() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_idea, null);
        EditText editText = view.findViewById(R.id.edit);
        editText.setText(IdeaBean.editIdea(ideaBeans));
        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String ideaStr = editText.getText().toString();
                editIdea(ideaStr);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Requests the stored phrase list. A non-empty ideaStr is saved first (Add=1). When isShow is
     * true, the list is shown in the dialog; when false, it is only cached.
     */
    private void checkIdea(final String ideaStr, final boolean isShow) {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentPhrase");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        if (!RegexValidateUtil.isNull(ideaStr)) {
            params.put("Add", "1");
            params.put("Comments", ideaStr);
        }
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<IdeaBean>(this) {
            @Override
            public void onSuccess(IdeaBean bean) {
                // Only a save, where ideaStr is not empty, gets the confirmation toast.
                if (!RegexValidateUtil.isNull(ideaStr)) {
                    showToast("审批意见已保存");
                }
                ideaLayout.setVisibility(View.VISIBLE);
                addRv.setVisibility(View.VISIBLE);
                // The server list replaces ideaBeans entirely, and any open dialog's adapter is
                // notified so it shows the new rows.
                if (bean != null && bean.data() != null) {
                    ideaBeans.clear();
                    ideaBeans.addAll(bean.data);
                    if (alertDialog != null) {
                        RecyclerView ideaRv = (RecyclerView) alertDialog.findViewById(R.id.idea_rv);
                        if (ideaRv != null && ideaRv.getAdapter() != null)
                            ideaRv.getAdapter().notifyDataSetChanged();
                    }
                    // Silent loads from initData and save stop here, after the cache update.
                    if (!isShow)
                        return;

                    // An empty list shows a toast instead of an empty dialog.
                    if (ideaBeans.size() == 0) {
                        showToast("没有审批意见");
                        return;
                    } else {
                        // The dialog is built once with IdeaAdapter and its close button; later
                        // calls reuse the cached dialog.
                        if (alertDialog == null) {
                            final View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
                            IdeaAdapter ideaAdapter = new IdeaAdapter();
                            RecyclerView recyclerView = view.findViewById(R.id.idea_rv);
                            recyclerView.setLayoutManager(new LinearLayoutManager(AgreeActivity.this));
                            recyclerView.setAdapter(ideaAdapter);
                            view.findViewById(R.id.idea_del).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (alertDialog != null)
                                        alertDialog.dismiss();
                                }
                            });
                            alertDialog = showDialog(view);
                        } else {
                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String strMsg) {
                super.onFailure(statusCode, strMsg);
            }
        });
    }

    /**
     * Sends the edited phrase text as DocumentPhraseEdit and only toasts the server's message;
     * ideaBeans is not reloaded here.
     */
    private void editIdea(final String ideaStr) {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentPhraseEdit");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        if (!RegexValidateUtil.isNull(ideaStr)) {
            params.put("Comments", ideaStr);
        }
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<IdeaBean>(this) {
            @Override
            public void onSuccess(IdeaBean bean) {
                showToast(bean.Message);
            }

            @Override
            public void onFailure(int statusCode, String strMsg) {
                super.onFailure(statusCode, strMsg);
                showToast(strMsg);
            }
        });
    }

    /**
     * Loads the current step from the networkAddr URL. It reads CommentsType, DocumentNo,
     * DocumentPathOrder and isDefaultCheck, then either the next-node list or comma-separated
     * approvers. A missing required key lands in the catch fallback.
     */
    public void DocumentAgree(String id) {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentAgree");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);

        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart(final String url) {
                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    /**
                     * 执行异步请求成功，处理返回数据
                     */
                    public void onSuccess(final JSONObject jsonObject) {
                        KitLog.e(jsonObject.toString());
                        try {
                            // Status "0" sends the user to LoginActivity and calls SysApplication
                            // exit.
                            if ("0".equals(jsonObject.getString("Status"))) {
                                showToast(jsonObject.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            }
                            if (jsonObject.has("CommentsType")) {
                                CommentsType = jsonObject.getString("CommentsType");
                            }
                            // getString throws JSONException when a key is absent, so a response
                            // without DocumentNo or DocumentPathOrder goes to the catch block
                            // below.
                            DocumentNo = jsonObject.getString("DocumentNo");
                            DocumentPathOrder = jsonObject.getString("DocumentPathOrder");

                            if (jsonObject.has("isDefaultCheck")) {
                                isDefaultCheck = jsonObject.getString("isDefaultCheck");
                            }
                            // For "转办" and "加签" the handler is picked from the phone book, so the
                            // server's approver data is ignored.
                            if (Flag.equals("转办") || Flag.equals("加签")) {
                                // 转办、加签由通讯录选人
                            } else {
                                if (jsonObject.has("data")) {
                                    // data表示有下一步
                                    flag = true;
                                    // The next-node row is hidden for "不同意"/"拒绝", which also skip
                                    // the node check in onClick.
                                    nextLayout.setVisibility(Flag.equals("不同意") || Flag.equals("拒绝") ? View.GONE : View.VISIBLE);
                                    rootJson = jsonObject.getJSONArray("data");
                                    // The first node is preselected, matching checkedNext 0. Its
                                    // Orders drives the first docNextUser call and the submitted
                                    // DocNextPathOrder.
                                    Orders = rootJson.getJSONObject(0).getString("Orders");
                                    DocNextPathOrder = rootJson.getJSONObject(0).getString("Orders");
                                    // NodeName is filled only when there is exactly one node. With
                                    // several nodes it stays empty, and onClick demands "请选择下一步骤"
                                    // until one is picked.
                                    if (rootJson.length() == 1) {
                                        String NextUserName = rootJson.getJSONObject(0).getString("NodeName");
                                        NodeName.setText(NextUserName);
                                    }
                                    // DocumentPathIds and NodeNames are parallel to rootJson, so a
                                    // dialog position maps straight back to a node.
                                    DocumentPathIds = new String[rootJson.length()];
                                    NodeNames = new String[rootJson.length()];
                                    docNextUser();
                                    for (int i = 0; i < rootJson.length(); i++) {
                                        DocumentPathIds[i] = rootJson.getJSONObject(i).getString("DocumentPathId");
                                        NodeNames[i] = rootJson.getJSONObject(i).getString("NodeName");
                                    }

                                } else {
                                    // Single path: names and ids arrive as comma lists, for
                                    // example "A,B" and "1,2"; the first pair A/1 is preselected.
                                    // flag false makes the approver dialog single-choice.
                                    flag = false;
                                    UserName = jsonObject.getString("PathNextUserName").toString()
                                            .split(",");
                                    UserId = jsonObject.getString("PathNextUserId").toString().split(",");

                                    if (UserName.length >= 1) {
                                        uname = UserName[0];

                                        uid = UserId[0];

                                        PathNextUserName.setText("" + UserName[0]);

                                    }

                                }
                            }


                        } catch (JSONException e) {

                            // Any JSON failure, including a missing key, falls back to an
                            // end-of-flow state. The non-empty uname "完成" passes the handler
                            // check, so submission is still allowed.
                            e.printStackTrace();
                            NodeName.setText("结束");
                            PathNextUserName.setText("完成");
                            uname = "完成";
                            uid = "0";
                            Orders = "1";

                        }

                    }

                    @Override
                    public void onFailure(final Throwable error) {
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(final String url) {
                    }


                });

    }

    /**
     * Loads the candidate approvers for the node in Orders and rebuilds UserId, UserName and
     * selected at the response length. One candidate is auto-selected and the row locked. Several
     * under Conditions "与" are all joined, with check marks from isCheck. Otherwise the choice is
     * cleared so the user must pick.
     */
    public void docNextUser() {
        RequestParams params = new RequestParams();
        params.put("method", "docNextUser");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("DocumentNo", DocumentNo);
        params.put("orders", Orders);

        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(final String url) {

                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    /**
                     * 执行异步请求成功，处理返回数据
                     */
                    public void onSuccess(final JSONObject jsonObject) {
                        KitLog.e(jsonObject.toString());
                        try {
                            // The displayed node name decides whether the chosen names are shown:
                            // with several nodes and none picked yet, uname/uid are set but the
                            // label stays blank.
                            String nodeName = NodeName.getText().toString();
                            if ("0".equals(jsonObject.getString("Status"))) {
                                showToast(jsonObject.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                arrayJson = jsonObject.getJSONArray("data");

                                UserId = new String[arrayJson.length()];
                                UserName = new String[arrayJson.length()];
                                selected = new boolean[arrayJson.length()];
                                if (arrayJson.length() == 1) {

                                    if (!RegexValidateUtil.isNull(nodeName)) {
                                        PathNextUserName.setText("" + arrayJson.getJSONObject(0).getString("RealName"));
                                    }

                                    uid = arrayJson.getJSONObject(0).getString("UserId");
                                    uname = arrayJson.getJSONObject(0).getString("RealName");
                                    // With a single candidate the row is not clickable, because
                                    // there is nothing to choose.
                                    pathLayout.setClickable(false);
                                } else {
                                    // An empty "data" array is excluded, so zero candidates fall
                                    // to the else branch. That leaves UserName empty, and tapping
                                    // the row then offers the phone book.
                                    if ("与".equals(jsonObject.getString("Conditions")) && !jsonObject.getString("data").equals("[]")) {

                                        StringBuilder result = new StringBuilder();
                                        StringBuilder r = new StringBuilder();
                                        for (int i = 0; i < arrayJson.length(); i++) {
                                            result.append(arrayJson.getJSONObject(i).getString("RealName") + ",");
                                            r.append(arrayJson.getJSONObject(i).getString("UserId") + ",");
                                            UserName[i] = arrayJson.getJSONObject(i).getString("RealName");
                                            UserId[i] = arrayJson.getJSONObject(i).getString("UserId");
                                            // Pre-checked candidates are added to list so the
                                            // multi-choice dialog starts with them. list is
                                            // cleared when another node is chosen.
                                            if (isCheck()) {
                                                selected[i] = true;
                                                Map<String, String> map = new HashMap<String, String>();
                                                map.put("id", UserId[i]);
                                                map.put("name", UserName[i]);
                                                list.add(map);
                                            }

                                        }

                                        if (!RegexValidateUtil.isNull(nodeName)) {
                                            // substring drops the trailing comma, for example
                                            // "A,B," becomes "A,B".
                                            PathNextUserName.setText("" + result.toString().substring(0, result.toString().length() - 1));
                                        }
                                        // uname/uid take every candidate here, whatever isCheck
                                        // decided for the check marks.
                                        uname = result.toString().substring(0, result.toString().length() - 1);
                                        uid = r.toString().substring(0, r.toString().length() - 1);
                                        pathLayout.setClickable(true);
                                    } else {
                                        pathLayout.setClickable(true);
                                        for (int i = 0; i < arrayJson.length(); i++) {
                                            UserId[i] = arrayJson.getJSONObject(i).getString("UserId");
                                            UserName[i] = arrayJson.getJSONObject(i).getString("RealName");
                                            selected[i] = false;
                                        }
                                        // Several candidates without "与": nothing is preselected,
                                        // so the handler check in onClick blocks submission until
                                        // a pick.
                                        uid = "";
                                        uname = "";
                                        PathNextUserName.setText("");
                                    }


                                }

                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(final Throwable error) {
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(final String url) {

                    }


                });

    }

    /**
     * 判断下一步是否选中
     */
    private boolean isCheck() {
        // A candidate is pre-checked when the node's order equals the current DocumentPathOrder.
        // Otherwise it is unchecked only when isDefaultCheck is "1"; for example DocumentPathOrder
        // "2", Orders "3" and isDefaultCheck "1" gives false.
        if (DocumentPathOrder.equals(Orders)) {
            return true;
        }
        if ("1".equals(isDefaultCheck)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 审核提交
     */
    public void DocumentAgreeSubmit() {
        // params (method, credentials, typeVer) is always appended to the request URL; req carries
        // the content fields; upload carries the files for the default mode.
        RequestParams params = new RequestParams();
        params.put("method", method);
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        RequestParams req = new RequestParams();
        String CommentsStr = null;
        // "post" sends the raw comment in req; the other modes send the UTF-8 URL-encoded form,
        // falling back to the raw text if encoding fails.
        try {
            CommentsStr = URLEncoder.encode(Comments.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommentsStr = Comments.getText().toString();
        }
        if ("post".equals(CommentsType)) {
            req.put("Comments", Comments.getText().toString());// 意见
        } else {
            req.put("Comments", CommentsStr);// 意见
        }

        req.put("InformUserName", informUserName);// 抄送人的姓名(多个用","号分割)
        req.put("InformUserId", informUserId);// 抄送人id(多个用","号分割)
        // "退回" sends uid as ReturnPathOrders, the id chosen as return target, and drops the cc
        // fields.
        if (Flag.equals("退回")) {
            req.put("DocNo", DocumentNo);
            req.put("id", id);
            req.put("ReturnPathOrders", uid);// id //标识
            req.put("DocumentPathOrder", DocumentPathOrder);
            req.put("DocumentNo", DocumentNo);
            req.put("Flag", Flag);
            req.remove("InformUserName");
            req.remove("InformUserId");
        } else if (Flag.equals("转办")) {

            req.put("id", id);
            req.put("TargetUserId", uid);

            req.put("DocPathOrder", getIntent().getStringExtra("DocumentPathOrder"));
            req.put("DocNo", DocumentNo);

        } else if (Flag.equals("完成")) {
            req.put("id", id);
            req.put("NextUserName", uname);
            req.put("NextUserId", uid);
            req.put("DocumentPathOrder", DocumentPathOrder);
            req.put("DocumentNo", DocumentNo);
            req.put("Flag", Flag);
            req.put("DocNextPathOrder", DocNextPathOrder);
        } else if (Flag.equals("不同意") || "拒绝".equals(Flag)) {
            req.put("id", id);
            req.put("NextUserName", uname);
            req.put("NextUserId", uid);
            req.put("DocumentPathOrder", DocumentPathOrder);
            req.put("DocumentNo", DocumentNo);
            req.put("Flag", Flag);
        } else if (Flag.equals("加签")) {
            req.put("actType", "AddSign");
            req.put("TargetUserId", uid);
            req.put("DocPathOrder", getIntent().getStringExtra("DocumentPathOrder"));
            req.put("DocNo", DocumentNo);
        } else {
            req.put("id", id);
            req.put("NextUserName", uname);
            req.put("NextUserId", uid);
            req.put("DocumentPathOrder", DocumentPathOrder);
            req.put("DocumentNo", DocumentNo);
            req.put("Flag", Flag);
            req.put("DocNextPathOrder", DocNextPathOrder);
        }
        // Pictures are numbered from 1, so two photos become Pic1 and Pic2. They always go into
        // upload, and into req only for "post".
        RequestParams upload = new RequestParams();
        try {
            if (uploads.size() > 0) {
                int count = 1;
                for (Upload up : uploads) {
                    upload.put("Pic" + count, new File(up.filePath));
                    if ("post".equals(CommentsType)) {
                        req.put("Pic" + count, new File(up.filePath));

                    }
                    count++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        KitLog.e(UserInfoManager.getInstance().requestUrl());
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
            /**
             * 执行异步请求成功，处理返回数据
             */
            public void onSuccess(final JSONObject jsonObject) {

                try {
                    showToast(jsonObject.getString("Message"));
                    // Status "0" shows the server message and keeps the screen open. onFinish
                    // re-enables the button, so the user can retry.
                    if ("0".equals(jsonObject.getString("Status"))) {
                        return;
                    }
                    // The listed Flags return result 200 to the caller. Others, such as "批示" or
                    // "签发", open the pending list and close any live list and detail screens
                    // before this one finishes.
                    if ("同意".equals(Flag) || "退回".equals(Flag) || "不同意".equals(Flag) || Flag.equals("拒绝") || "完成".equals(Flag)
                            || "转办".equals(Flag) || "加签".equals(Flag)) {
                        setResult(200);
                    } else {
                        startActivity(new Intent(AgreeActivity.this, DocumentActivity.class).putExtra("type", 0)
                                .putExtra("title", "待我审批"));
                        if (DocumentActivity.documentActivity != null) {
                            DocumentActivity.documentActivity.finish();
                        }
                        if (DocumentDetailActivity.documentDetailActivity != null) {
                            DocumentDetailActivity.documentDetailActivity.finish();
                        }

                    }
                    finish();

                } catch (JSONException e) {
                }

            }

            @Override
            public void onStart(String url) {
                MyLogger.showloge("=======" + url);
                // Shows progress for the submit; the dialog is removed in onFailure and onFinish.
                showProgressDialog();
            }

            @Override
            public void onFailure(Throwable error) {
                KitLog.e(error.getMessage());
                showToast(error.getMessage());
                removeProgressDialog();
            }

            public void onFinish(String url) {
                // Re-enables btnOk, which onClick disabled to stop a double submit.
                removeProgressDialog();
                btnOk.setClickable(true);
            }

        };

        // Three transports. "post" sends req as the body, with pictures included. "get" sends req
        // as the query. The default puts both params and req in the URL and posts upload, the
        // pictures only, as the body.
        if ("post".equals(CommentsType)) {

            // post 回调
            KitLog.e("POST");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl());
            KitLog.e("参数:" + req);
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params.toString(), req, responseHandler);

        } else if ("get".equals(CommentsType)) {
            // get 回调
            KitLog.e("GET");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl() + req.toString());
            KitLog.e("参数:" + upload);
            HttpUtil.get(UserInfoManager.getInstance().requestUrl() + params.toString(), req, responseHandler);
        } else {
            // 默认直接 post带参数 回调
            KitLog.e("POST默认");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl() + "&" + req.toString());
            KitLog.e("参数:" + upload);
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params.toString() + "&" + req.toString(), upload, responseHandler);
        }


    }


    /**
     * Check marks for the multi-choice approver dialog, parallel to UserName and rebuilt by
     * docNextUser.
     */
    boolean[] selected;//下一步同意
    /**
     * Set by DocumentAgree and read by docNextUser, isCheck and every submit branch.
     */
    String DocumentNo, DocumentPathOrder;

    /**
     * Node names for the next-node dialog, and node ids, both parallel to rootJson.
     */
    String[] NodeNames = null;
    String[] DocumentPathIds = null;

    @Override
    /**
     * 弹回监听
     */
    public void doBack(View view) {
        // Leaves without submitting; no result is set.
        finish();

    }

    @Override
    /**
     * 点击监听
     */
    public void onClick(View v) {
        // The submit checks run in order: a non-empty comment; then "不同意"/"拒绝" go straight to a
        // confirmation and skip the remaining checks; then a next node must be shown when its row
        // is visible; then uname must be non-empty.
        switch (v.getId()) {
            case R.id.btnOk:// 提交
                // Only an exactly empty string is rejected; text made of spaces passes.
                if ("".equals(Comments.getText().toString())) {
                    showToast("请输入审批意见！");
                } else if (Flag.equals("不同意") || Flag.equals("拒绝")) {
                    showDialog("温馨提示", "提交后流程将【停止】流转并设为【作废】状态，如果对流程有异议，请点击【退回】操作", (dialog, which) -> {
                        btnOk.setClickable(false);
                        DocumentAgreeSubmit();
                    });
                } else if (nextLayout.getVisibility() == View.VISIBLE && RegexValidateUtil.isNull(NodeName.getText().toString())) {
                    showToast("请选择下一步骤");
                } else if ("".equals(uname)) {
                    if (Flag.equals("转办")) {
                        showToast("请选择转交人！");
                    } else if (Flag.equals("加签")) {
                        showToast("请选择加签人！");
                    } else {
                        showToast("请选择下一步处理人！");
                    }
                } else {
                    btnOk.setClickable(false);
                    DocumentAgreeSubmit();
                }

                break;
            case R.id.nextLayout:// 下一步名称
                new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(NodeNames, checkedNext, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Switching nodes updates both order fields and clears the
                                // multi-selection. docNextUser then reloads the candidates for the
                                // new node.
                                checkedNext = which;
                                NodeName.setText("" + NodeNames[which]);
                                try {
                                    Orders = rootJson.getJSONObject(which).getString("Orders");
                                    DocNextPathOrder = rootJson.getJSONObject(which).getString("Orders");
                                    list.clear();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();

                                docNextUser();
                            }

                        })

                        .show();

                break;

            case R.id.pathLayout:// 下一步审批人
                // The handler row picks by case: "转办"/"加签" open the phone book; an empty candidate
                // list offers the phone book; flag true gives a multi-choice dialog; otherwise a
                // single-choice dialog.
                if (Flag.equals("转办") || Flag.equals("加签")) {
                    // 转办或加签，跳转通讯录
                    PhoneBookUI.startPhoneBook(AgreeActivity.this, clist,2,true,true,1002);
                } else if (UserName == null || UserName.length == 0) {
                    // 无审批人
                    String[] NodeName = new String[]{"请选择审批人"};
                    new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(NodeName, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhoneBookUI.startPhoneBook(AgreeActivity.this, clist,2,true,true,1002);
                                    dialog.dismiss();
                                }

                            })

                            .show();
                } else if (flag) {
                    // 加载多选
                    new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                            .setMultiChoiceItems(UserName, selected, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean b) {
                                    // HashMap equality compares entries, so contains/remove find
                                    // an earlier map with the same id and name even though a new
                                    // instance is built on each tap.
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("id", UserId[which]);
                                    map.put("name", UserName[which]);
                                    selected[which] = b;
                                    if (b) {
                                        //判断是否重复
                                        if (!list.contains(map)) {
                                            list.add(map);
                                        }

                                    } else {
                                        if (list.contains(map)) {
                                            list.remove(map);
                                        }

                                    }
                                }

                            }).setPositiveButton("确定", (dialog, which) -> {
                        // Confirm joins the selected maps in the order they were picked, for
                        // example names "A,B" and ids "3,5"; an empty selection clears uname, uid
                        // and the label.
                        if (list.size() != 0) {
                            StringBuilder result = new StringBuilder();
                            StringBuilder r = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                result.append(list.get(i).get("name") + ",");
                                r.append(list.get(i).get("id") + ",");
                            }

                            PathNextUserName.setText("" + result.toString().substring(0, result.toString().length() - 1));
                            uname = result.toString().substring(0, result.toString().length() - 1);
                            uid = r.toString().substring(0, r.toString().length() - 1);
                        } else {
                            PathNextUserName.setText("");
                            uname = "";
                            uid = "";
                        }
                    }).setNegativeButton("取消", (dialog, which) -> {
                    }).show();


                } else {
                    // 单选
                    new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(UserName, checkedItem, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Single choice stores the position so the dialog reopens on
                                    // the same approver.
                                    checkedItem = which;
                                    uid = UserId[which];
                                    uname = UserName[which];
                                    PathNextUserName.setText("" + UserName[which]);
                                    dialog.dismiss();
                                }

                            })

                            .show();
                }

                break;

            case R.id.cc_layout:// 抄送人
                // Opens the phone book for cc recipients; the result returns under 1003.
                PhoneBookUI.startPhoneBook(AgreeActivity.this, cclist,2,true,true,1003);
                break;

            case R.id.choose:// 选择意见
                // Loads the phrases with isShow true, so the dialog opens when the list is
                // non-empty.
                checkIdea(null, true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        KitLog.e(requestCode + "===");
        // Results from the phone book carry "phoneCallback". 1002 sets the next handler (or
        // transfer/sign target), 1003 sets cc, and 1001 a single handler; the photo code feeds the
        // compressor.
        switch (requestCode) {
            case 1002:// 下一步选人
                if (data != null) {
                    clist = data.getParcelableArrayListExtra("phoneCallback");
                    StringBuilder result = new StringBuilder();
                    StringBuilder r = new StringBuilder();
                    // Names and ids are joined with commas and the trailing comma is cut, as in
                    // docNextUser.
                    for (int i = 0; i < clist.size(); i++) {
                        result.append(clist.get(i).RealName + ",");
                        r.append(clist.get(i).UserId + ",");
                    }

                    PathNextUserName.setText("" + result.toString().substring(0, result.toString().length() - 1));
                    uname = result.toString().substring(0, result.toString().length() - 1);
                    uid = r.toString().substring(0, r.toString().length() - 1);
                }
                break;
            case 1003:// 抄送
                if (data != null) {
                    cclist = data.getParcelableArrayListExtra("phoneCallback");
                    StringBuilder result = new StringBuilder();
                    StringBuilder r = new StringBuilder();
                    for (int i = 0; i < cclist.size(); i++) {
                        result.append(cclist.get(i).RealName + ",");
                        r.append(cclist.get(i).UserId + ",");
                    }
                    ccUser.setText("" + result.toString().substring(0, result.toString().length() - 1));
                    informUserName = result.toString().substring(0, result.toString().length() - 1);
                    informUserId = r.toString().substring(0, r.toString().length() - 1);
                }
                break;
            case 1001:// 单人选择
                if (data != null) {
                    final PhoneBookBean.DataBean dataBean = data.getParcelableExtra("phoneCallback");
                    PathNextUserName.setText(dataBean.RealName);
                    uid = dataBean.UserId;
                    uname = dataBean.RealName;
                }
                break;

            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<Uri> pathList = Matisse.obtainResult(data);
                    if (pathList != null && pathList.size() > 0) {
                        // Each picked URI is resolved to a file path through the app's
                        // FileProvider authority and compressed asynchronously.
                        for (Uri uri : pathList) {
                            String filePath = Tools.getUriToFilePath(AgreeActivity.this, "com.pelsano.activity.FileProvider", uri);
                            KitLog.e(filePath);
                            tiny(filePath);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses with RGB_565 and a size option of 100. On success it appends the output file to
     * uploads and hands the whole list to the adapter; a failed compression is dropped without
     * notice.
     */
    private void tiny(String filePath) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.size=100f;
        Tiny.getInstance().source(filePath).asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                if (isSuccess) {
                    KitLog.e(outfile);
                    uploads.add(new Upload(outfile));
                    picAdapter.addPic(uploads);
                }
            }
        });
    }

    /**
     * Lists ideaBeans in the phrase dialog; tapping a row closes the dialog and copies that phrase
     * into the comment box.
     */
    private class IdeaAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with no parent, so the row's layout params from the XML root are not
            // applied.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idea, null);
            return new BaseViewHolder(itemView, AgreeActivity.this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final IdeaBean.DataBean dataBean = ideaBeans.get(position);
            holder.setText(R.id.item_idea_content, dataBean.Comments);
            holder.setOnClickListener(R.id.item_idea_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    Comments.setText(dataBean.Comments);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list so the adapter reports zero rows.
            return ideaBeans == null ? 0 : ideaBeans.size();
        }
    }
}

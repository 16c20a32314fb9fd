/*
 * Runs the approval screen for a government document, where the action passed in the intent extra
 * "Flag" (agree, sign, disagree, refuse, return, add-sign, transfer and others) is carried out
 * with a comment, next handlers, copy recipients and photos. On start it picks the request method
 * from Flag and prefills the comment. It then asks the server for the document's path with
 * GovAgree; when that reply has a data array of next steps it chains to docNextUser to load that
 * step's candidates. It also loads saved comment phrases. Picks made in dialogs and in the phone
 * book screen (results 1001, 1002, 1003 and 3001 for photos) all write into shared fields such as
 * uname, uid, Orders and informUserId. DocumentAgreeSubmit reads those fields and sends them by
 * POST or GET, depending on CommentsType.
 */
package com.pelsano.activity.gov;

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
import com.dorroro.bean.IdeaBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.Upload;
import com.dorroro.callback.HttpCallback;
import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.Permission;
import com.dorroro.ui.PhoneBookUI;
import com.dorroro.utils.MatisseTools;
import com.dorroro.utils.Tools;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.BaseViewHolder;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.zhihu.matisse.Matisse;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import io.reactivex.functions.Consumer;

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
 * Screen for one approval action; it implements OnClickListener itself, so the OK button, the step
 * selector, the handler selector and the copy-recipient row all go to the single onClick switch.
 */
public class GovernmentAgreeActivity extends TopActivity implements View.OnClickListener {

    @BindView(R.id.add_rv)
    RecyclerView addRv;
    @BindView(R.id.cc_user)
    TextView ccUser;
    @BindView(R.id.cc_layout)
    LinearLayout ccLayout;
    @BindView(R.id.idea_layout)
    RelativeLayout ideaLayout;

    /**
     * Images to upload; DocumentAgreeSubmit sends them as Pic1..PicN. The picker callback rebuilds
     * this list from the adapter, and tiny appends each compressed file to it.
     */
    private List<Upload> uploads;
    private AddPicAdapter picAdapter;
    /**
     * Saved comment phrases shown by IdeaAdapter; the contents are replaced whenever a
     * DocumentPhrase reply carries data.
     */
    private List<IdeaBean.DataBean> ideaBeans;

    private EditText Comments;
    private TextView btnOk;
    private TextView next_user;
    private TextView NodeName;
    private TextView PathNextUserName;
    private LinearLayout pathLayout;
    private LinearLayout nextLayout;
    private TextView action;
    String id;
    /**
     * Flag is the action label from the intent; DocumentNo and DocumentPathOrder come from the
     * GovNo and GovPathOrder keys of the GovAgree reply, so they stay null until that reply has
     * been parsed.
     */
    String Flag, DocumentNo, DocumentPathOrder;
    AlertDialog alertDialog;
    SharedPreferences sharedPreferences;
    /**
     * Comma-separated copy-recipient names and ids, in matching order; prefilled from the GovAgree
     * reply, replaced by the 1003 phone book result, and sent on submit except when returning.
     */
    String informUserName, informUserId;
    /**
     * Chosen in initData; DocumentAgreeSubmit overwrites the "method" parameter in every branch
     * except "完成", which is the only one that sends this value.
     */
    String method;
    /**
     * uname and uid hold the chosen next handler or handlers as comma-joined strings, names and
     * ids in the same order; an empty uname blocks submission for every action except disagree and
     * refuse.
     */
    String uname = "";
    String uid;
    /**
     * Candidate names and ids as parallel arrays, so index i in one matches index i in the other;
     * null until a candidate list has been parsed.
     */
    String[] UserName = null, UserId = null;
    /**
     * Index of the last single-choice pick, so the dialog reopens with that row checked.
     */
    int checkedItem = 0;
    /**
     * Index of the chosen next step in rootJson and NodeNames; it defaults to 0, which matches the
     * step that DocumentAgree selects first.
     */
    int checkedNext = 0;
    JSONArray arrayJson;
    /**
     * Both hold the "Orders" value of the chosen next step and are always set together; Orders is
     * sent to govNextUser, DocNextPathOrder is submitted as GovNextPathOrder.
     */
    String Orders = "", DocNextPathOrder = "";
    JSONArray rootJson;
    /**
     * Last multi-pick from the phone book (request 1002), passed back in so the next opening
     * starts with those contacts selected.
     */
    ArrayList<PhoneBookBean.DataBean> clist = null;
    String[] DocumentPathIds = null;
    String[] NodeNames = null;
    /**
     * True when GovAgree returned a step list, which switches the handler dialog to multiple
     * choice; false makes it a single choice from PathNextUserName.
     */
    boolean flag = false;
    /**
     * Multi-choice selection as id/name maps; insertion order decides the order of the joined
     * uname and uid strings.
     */
    private List<Map<String, String>> list = null;
    /**
     * Checked state for each candidate, parallel to UserName; the multi-choice dialog changes it
     * in place.
     */
    boolean[] selected;
    ArrayList<PhoneBookBean.DataBean> cclist = null;
    /**
     * Transport choice read from the GovAgree reply: "post", "get", or anything else for the
     * default POST with the fields in the URL.
     */
    String CommentsType = "";
    /**
     * When "1", candidates of an all-must-approve step are preselected only for the document's own
     * path order; see isCheck.
     */
    String isDefaultCheck = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agree);
        ButterKnife.bind(this);
        // Registers the screen with the application so that SysApplication.exit(), called on a
        // session failure, can close it too.
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        uploads = new ArrayList<>();
        ideaBeans = new ArrayList<>();
        list = new ArrayList<>();
        // The "userinfo" preferences supply the UserId and Key pair that every request in this
        // screen sends.
        sharedPreferences = getSharedPreferences("userinfo",
                MODE_PRIVATE);

        TextView headTitle = ((TextView) findViewById(R.id.head_title));
        headTitle.setText("公文审批");

        id = getIntent().getStringExtra("id");

        Flag = getIntent().getStringExtra("Flag");

        Comments = ( EditText ) findViewById(R.id.Comments);
        btnOk = ( TextView ) findViewById(R.id.btnOk);
        next_user = ( TextView ) findViewById(R.id.next_user);
        NodeName = ( TextView ) findViewById(R.id.NodeName);
        PathNextUserName = ( TextView ) findViewById(R.id.PathNextUserName);
        action = ( TextView ) findViewById(R.id.action);
        action.setText(Flag);

        // 退回、加签、转办、拒绝、不同意不预填意见
        if (!"退回".equals(Flag) && !"加签".equals(Flag) && !"转办".equals(Flag)
                && !"拒绝".equals(Flag) && !"不同意".equals(Flag)) {
            // Prefill rules: "批示" prefills "同意", "同意" and "签发" prefill themselves, and any other
            // label gets "已" in front, so Flag "完成" yields "已完成".
            if ("批示".equals(Flag)) {
                Comments.setText("同意");
            } else if ("同意".equals(Flag) || "签发".equals(Flag)) {
                Comments.setText(Flag);
            } else {
                Comments.setText("已" + Flag);
            }
        }
        // Moves the cursor past any prefilled text so typing appends to it.
        Comments.setSelection(Comments.getText().toString().length());

        pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
        nextLayout = (LinearLayout) findViewById(R.id.nextLayout);

        pathLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);

        btnOk.setOnClickListener(this);

        // Disagree and refuse hide the handler row because those submissions need no next handler;
        // transfer and add-sign relabel the row, since their handler comes from the phone book.
        if (Flag.equals("不同意") || Flag.equals("拒绝")) {
            method = "GovNotAgreeSubmit";
            pathLayout.setVisibility(View.GONE);
        } else {
            if (Flag.equals("转办")) {
                method = "Govturndo";
                next_user.setText("请选择转交人：");
            } else if ("加签".equals(Flag)) {
                method = "docturndo";
                next_user.setText("请选择加签人：");
            } else {
                method = "GovAgreeSubmit";
            }
        }
        // 获取通知公告路劲信息
        DocumentAgree(id);
        // 获取当前审批意见
        checkIdea(null, false);

        // The adapter's icon click opens the camera or gallery picker, but only after the camera
        // and storage permission is granted.
        picAdapter = new AddPicAdapter(this);
        picAdapter.setItemIconOnclick(new AddPicAdapter.ItemIconOnclick() {
            @Override
            public void onClick(final Upload upload) {
                requestTakePhoto().subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // Rebuilds uploads from what the adapter shows, minus the tapped item,
                            // so the picker result is appended to a list that matches the screen.
                            uploads.clear();
                            uploads.addAll(picAdapter.getPicList());
                            uploads.remove(upload);
                            // Request 3001 comes back in onActivityResult; the limit keeps the
                            // total at ten, so with three images shown up to seven more can be
                            // picked.
                            MatisseTools.takePicture(GovernmentAgreeActivity.this, 3001,
                                    10 - picAdapter.getPicList().size());
                        } else {
                            DialogUtil.showPermissionDeniedDialog(GovernmentAgreeActivity.this,
                                    "拍照|文件存储"
                            );
                        }
                    }
                });
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addRv.setLayoutManager(layoutManager);
        addRv.setAdapter(picAdapter);

    }

    @OnClick(R.id.idea_layout)
    void choose() {
        // show=true makes the phrase reply open the selection dialog instead of only refreshing
        // the list.
        checkIdea(null, true);
    }

    @OnClick(R.id.idea_save)
    void save() {
        // Blank text is refused; otherwise the text is handed to IdeaBean.addIdea with the list,
        // then sent with Add=1 so the server stores it and returns the updated phrases.
        if (RegexValidateUtil.isNull(Comments.getText().toString())) {
            showToast("请输入保存意见");
        } else {
            String save = Comments.getText().toString();
            IdeaBean.addIdea(ideaBeans, save);
            checkIdea(save, false);
        }
    }

    @OnClick(R.id.idea_edit)
    void edit() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_idea, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit);

        // The edit box is prefilled with whatever IdeaBean.editIdea derives from the current
        // phrase list; confirming sends the edited text to DocumentPhraseEdit.
        editText.setText(IdeaBean.editIdea(ideaBeans));
        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editIdea(editText.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 审批意见
     */
    private void checkIdea(final String s, final boolean show) {
        // One request serves both loading and saving: with s empty it only fetches the phrases,
        // and with s set it adds Add=1 and the text.
        RequestParams params = new RequestParams();
        params.put("method", "DocumentPhrase");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        if (!RegexValidateUtil.isNull(s)) {
            params.put("Add", "1");
            params.put("Comments", s);
        }

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<IdeaBean>(this) {
            @Override
            public void onSuccess(IdeaBean response) {
                // The phrase area and the photo strip become visible on any successful reply, even
                // one with no data.
                ideaLayout.setVisibility(View.VISIBLE);
                addRv.setVisibility(View.VISIBLE);
                if (!RegexValidateUtil.isNull(s))
                    showToast("审批意见已保存");
                // An empty reply leaves the previous phrases in place.
                if (response == null || response.data() == null) {
                    return;
                }
                ideaBeans.clear();
                ideaBeans.addAll(response.data);
                // Silent refreshes stop here; only a user tap goes on to the dialog.
                if (!show) return;
                if (ideaBeans.size() == 0) {
                    showToast("没有审批意见");
                    return;
                }
                // The dialog is built once and cached in alertDialog; later taps refresh its
                // adapter from ideaBeans and show it again, so its view must stay the one holding
                // idea_rv.
                if (alertDialog == null) {
                    View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
                    IdeaAdapter adapter = new IdeaAdapter();
                    RecyclerView rv = (RecyclerView) view.findViewById(R.id.idea_rv);
                    rv.setLayoutManager(new LinearLayoutManager(GovernmentAgreeActivity.this));
                    rv.setAdapter(adapter);
                    view.findViewById(R.id.idea_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog = showDialog(view);
                } else {
                    ((RecyclerView) alertDialog.findViewById(R.id.idea_rv)).getAdapter().notifyDataSetChanged();
                    alertDialog.show();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    /**
     * 编辑修改审批意见
     */
    private void editIdea(final String s) {
        // Comments is omitted when the edited text is empty; the server's Message is shown as the
        // result.
        RequestParams params = new RequestParams();
        params.put("method", "DocumentPhraseEdit");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        if (!RegexValidateUtil.isNull(s)) {
            params.put("Comments", s);
        }

        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<IdeaBean>(this) {
            @Override
            public void onSuccess(IdeaBean response) {
                showToast(response.Message);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                showToast(error);
            }
        });
    }

    /*
     * 获取审批通知公告路径信息
     */
    public void DocumentAgree(String id) {
        RequestParams params = new RequestParams();
        params.put("method", "GovAgree");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        // The base address comes from the stored networkAddr preference, while the phrase and
        // submit requests use UserInfoManager's requestUrl.
        String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr");
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    KitLog.e(response.toString());
                    // Status "0" means the session is not valid: the message is shown, login opens
                    // and the app exits; the method does not return here, so parsing goes on.
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        SysApplication.getInstance().exit();
                    }

                    if (response.has("CommentsType")) {
                        CommentsType = response.getString("CommentsType");
                    }

                    // Both keys are required; if either is missing the JSONException branch below
                    // treats the document as finished.
                    DocumentNo = response.getString("GovNo");
                    DocumentPathOrder = response.getString("GovPathOrder");

                    if (response.has("isDefaultCheck")) {
                        isDefaultCheck = response.getString("isDefaultCheck");
                    }

                    // 抄送
                    if (!"加签".equals(Flag) && !"退回".equals(Flag) && !"不同意".equals(Flag) && !"拒绝".equals(Flag) && response.has("InformUserName")) {
                        ccLayout.setVisibility(View.VISIBLE);
                        ccLayout.setOnClickListener(GovernmentAgreeActivity.this);
                        informUserName = response.getString("InformUserName");
                        String split[] = informUserName.split(",");
                        ccUser.setText(informUserName);
                        if (response.has("InformUserId")) {
                            informUserId = response.getString("InformUserId");
                            String splitId[] = informUserId.split(",");
                            if (splitId != null && splitId.length > 0) {
                                cclist = new ArrayList<>();
                                for (int i = 0; i < Math.min(split.length, splitId.length); i++) {
                                    PhoneBookBean.DataBean bean = new PhoneBookBean.DataBean(splitId[i], split[i]);
                                    if (!cclist.contains(bean)) {
                                        cclist.add(bean);
                                    }
                                }
                            }
                        }
                    } else {
                        ccLayout.setVisibility(View.GONE);
                    }

                    // Transfer and add-sign pick their target from the phone book, so the
                    // next-step data is not read for them.
                    if (!Flag.equals("转办") && !Flag.equals("加签")) {
                        if (response.has("data")) {
                            flag = true;
                            nextLayout.setVisibility(Flag.equals("不同意") || Flag.equals("拒绝") ? View.GONE : View.VISIBLE);
                            rootJson = response.getJSONArray("data");
                            // The first step is the default choice, which matches checkedNext
                            // starting at 0.
                            Orders = rootJson.getJSONObject(0).getString("Orders");
                            DocNextPathOrder = rootJson.getJSONObject(0).getString("Orders");
                            // With several steps the node name stays blank until the user picks
                            // one, and docNextUser then does not show the preselected names.
                            if (rootJson.length() == 1) {
                                NodeName.setText(rootJson.getJSONObject(0).getString("NodeName"));
                            }
                            // 环节
                            DocumentPathIds = new String[rootJson.length()];
                            NodeNames = new String[rootJson.length()];
                            for (int i = 0; i < rootJson.length(); i++) {
                                DocumentPathIds[i] = rootJson.getJSONObject(i).getString("GovPathId");
                                NodeNames[i] = rootJson.getJSONObject(i).getString("NodeName");
                            }
                            // 获取审批人员
                            docNextUser();
                        } else {
                            // There is no data array here, so every candidate of a "与" step is
                            // taken from the PathNextUserName/PathNextUserId lists.
                            if ("与".equals(response.getString("Conditions"))) {
                                // The whole comma-joined strings become the handler, and the row
                                // is made unclickable so the user cannot narrow the list.
                                uname = response.getString("PathNextUserName");
                                uid = response.getString("PathNextUserId");
                                PathNextUserName.setText(uname);
                                pathLayout.setClickable(false);
                            } else {
                                // Any other condition is a single choice, and the first candidate
                                // is preselected except when returning; an empty name string still
                                // splits into one empty entry, so uname becomes "" and submission
                                // stays blocked.
                                flag = false;
                                UserName = response.getString("PathNextUserName").toString().split(",");
                                UserId = response.getString("PathNextUserId").toString().split(",");
                                if (UserName.length >= 1 && !"退回".equals(Flag)) {
                                    uname = UserName[0];
                                    uid = UserId[0];
                                    PathNextUserName.setText("" + UserName[0]);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    NodeName.setText("结束");
                    PathNextUserName.setText("完成");
                    uname = "完成";
                    uid = "0";
                    Orders = "1";
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showToast("您的网络不给力呀");
            }

            @Override
            public void onFinish(String url) {
            }
        });
    }

    /*
     * 获取通知公告下一处理人
     */
    public void docNextUser() {
        // Loads the candidates for the step given by Orders; it is called after GovAgree and again
        // each time a different step is chosen.
        RequestParams params = new RequestParams();
        params.put("method", "govNextUser");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("GovNo", DocumentNo);
        params.put("orders", Orders);
        String url = SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr");
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                MyLogger.showloge("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    KitLog.e(response.toString());
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        SysApplication.getInstance().exit();
                    } else {
                        // The arrays are sized to the new candidate list, which drops the names
                        // and checks of any earlier step.
                        arrayJson = response.getJSONArray("data");// 审核人员
                        UserId = new String[arrayJson.length()];
                        UserName = new String[arrayJson.length()];
                        selected = new boolean[arrayJson.length()];
                        // A single candidate is assigned automatically and the row is locked;
                        // UserName and UserId stay unfilled in this case.
                        if (arrayJson.length() == 1) {
                            PathNextUserName.setText("" + arrayJson.getJSONObject(0).getString("RealName"));
                            uid = arrayJson.getJSONObject(0).getString("UserId");
                            uname = arrayJson.getJSONObject(0).getString("RealName");
                            pathLayout.setClickable(false);
                        } else {
                            // For an all-must-approve step with candidates, every name and id is
                            // joined into uname and uid; when isCheck holds, each is also marked
                            // checked and added to list for the multi-choice dialog.
                            if ("与".equals(response.getString("Conditions")) && !response.getString("data").equals("[]")) {
                                StringBuilder builder = new StringBuilder();
                                StringBuilder builder2 = new StringBuilder();
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    builder.append(arrayJson.getJSONObject(i).getString("RealName") + ",");
                                    builder2.append(arrayJson.getJSONObject(i).getString("UserId") + ",");
                                    UserName[i] = arrayJson.getJSONObject(i).getString("RealName");
                                    UserId[i] = arrayJson.getJSONObject(i).getString("UserId");
                                    if (isCheck()) {
                                        selected[i] = true;
                                        Map<String, String> mMap = new HashMap<String, String>();
                                        mMap.put("id", UserId[i]);
                                        mMap.put("name", UserName[i]);
                                        list.add(mMap);
                                    }
                                }
                                // The joined names are shown only when a node name is displayed
                                // and isCheck holds, but uname and uid are set to every candidate
                                // either way; candidates A and B with ids 1 and 2 give uname "A,B"
                                // and uid "1,2".
                                if (!RegexValidateUtil.isNull(NodeName.getText().toString()) && isCheck())
                                    PathNextUserName.setText("" + builder.toString().substring(0, builder.toString().length() - 1));
                                uname = builder.toString().substring(0, builder.toString().length() - 1);
                                uid = builder2.toString().substring(0, builder2.toString().length() - 1);
                                pathLayout.setClickable(true);
                            } else {
                                // For other conditions, or an empty list, nothing is preselected
                                // and the user must pick from the dialog before submitting.
                                pathLayout.setClickable(true);
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    UserId[i] = arrayJson.getJSONObject(i).getString("UserId");
                                    UserName[i] = arrayJson.getJSONObject(i).getString("RealName");
                                    selected[i] = false;
                                }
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
            public void onFailure(Throwable error) {
                showToast("您的网络不给力呀");
            }

            @Override
            public void onFinish(String url) {
            }
        });
    }

    /**
     * Preselect when the document's own path order equals the chosen step's order, or when
     * isDefaultCheck is anything but "1"; for example isDefaultCheck "1" with GovPathOrder "3" and
     * Orders "4" gives false, and isDefaultCheck "0" always gives true.
     */
    private boolean isCheck() {
        return DocumentPathOrder.equals(Orders) || !"1".equals(isDefaultCheck);
    }

    /**
     * 通知公告处理提交
     */
    public void DocumentAgreeSubmit() {

        // params becomes the query part of the URL; the "method" set here is overwritten by every
        // action branch except "完成".
        RequestParams params = new RequestParams();
        params.put("method", method);
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        //新增版本号
        params.put("typeVer", "1");

        //拆分参数
        RequestParams formParams = new RequestParams();
        // The comment is URL-encoded for the transports that put it into the URL; the "post"
        // transport sends the raw text in the form body.
        String encode = "";
        try {
            encode = URLEncoder.encode(Comments.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encode = Comments.getText().toString();
        }
        if ("post".equals(CommentsType)) {
            formParams.put("Comments", Comments.getText().toString());
        } else {
            formParams.put("Comments", encode);

        }
        // Copy recipients go with every action, and only the return branch removes them again.
        formParams.put("InformUserName", informUserName);
        formParams.put("InformUserId", informUserId);

        // Return sends the chosen handler's id as "id" rather than the document id, and sends no
        // next-handler fields.
        if ("退回".equals(Flag)) {
            params.put("method", "govReturnSubmit");
            formParams.put("id", uid);
            formParams.put("GovNo", DocumentNo);

            formParams.remove("InformUserName");
            formParams.remove("InformUserId");
        } else if ("加签".equals(Flag)) {
            params.put("method", "govturndo");
            formParams.put("TargetUserId", uid);
            formParams.put("GovPathOrder", getIntent().getStringExtra("DocumentPathOrder"));
            formParams.put("GovNo", DocumentNo);
            formParams.put("actType", "AddSign");//加签标识
        } else if (Flag.equals("转办")) {
            params.put("method", "govturndo");
            formParams.put("TargetUserId", uid);
            formParams.put("GovPathOrder", getIntent().getStringExtra("DocumentPathOrder"));
            formParams.put("GovNo", DocumentNo);
        } else if (Flag.equals("完成")) {
            formParams.put("id", id);
            formParams.put("NextUserName", uname);
            formParams.put("NextUserId", uid);
            formParams.put("govPathOrder", DocumentPathOrder);
            formParams.put("GovNo", DocumentNo);
            formParams.put("Flag", Flag);
            formParams.put("GovNextPathOrder", DocNextPathOrder);
        } else if (Flag.equals("不同意") || "拒绝".equals(Flag)) {
            params.put("method", "govNotAgreeSubmit");
            formParams.put("id", id);
            formParams.put("NextUserName", uname);
            formParams.put("NextUserId", uid);
            formParams.put("GovPathOrder", DocumentPathOrder);
            formParams.put("GovNo", DocumentNo);
            formParams.put("Flag", Flag);
        } else {
            params.put("method", "govAgreeSubmit");
            formParams.put("id", id);
            formParams.put("NextUserName", uname);
            formParams.put("NextUserId", uid);
            formParams.put("govPathOrder", DocumentPathOrder);
            formParams.put("GovNo", DocumentNo);
            formParams.put("Flag", Flag);
            formParams.put("GovNextPathOrder", DocNextPathOrder);
        }
        // params1 holds the image files as a separate body used only by the default transport;
        // with "post" the same files also go into formParams.
        RequestParams params1 = new RequestParams();

        try {
            if (uploads.size() > 0) {
                // Files are numbered from 1, so three images become Pic1, Pic2 and Pic3.
                int i = 1;

                for (Upload upload : uploads) {
                    params1.put("Pic" + i, new File(upload.filePath));
                    if ("post".equals(CommentsType)) {
                        formParams.put("Pic" + i, new File(upload.filePath));
                    }
                    i++;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        KitLog.e(UserInfoManager.getInstance().requestUrl());

        // Shared by all three transports: any status other than "0" counts as success and reopens
        // the to-do list; onFinish re-enables the OK button that onClick disabled.
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e(url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    showToast(response.getString("Message"));
                    if (!"0".equals(response.getString("Status"))) {
                        // Opens the to-do document list (type 0) and closes the detail and list
                        // screens through their static references before closing this one, so
                        // going back does not return to the finished document.
                        startActivity(new Intent(GovernmentAgreeActivity.this,
                                GovernmentActivity.class).putExtra("type", 0).putExtra("title", "待办公文"));
                        try {
                            if (GovernmentDetailUI.governmentDetailUI != null)
                                GovernmentDetailUI.governmentDetailUI.finish();
                            if (GovernmentActivity.GovActivity != null)
                                GovernmentActivity.GovActivity.finish();
                            if (GovernmentDetailActivity.governmentDetailActivity != null)
                                GovernmentDetailActivity.governmentDetailActivity.finish();
                            finish();
                        } catch (Exception e) {
                        }
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                KitLog.e(error.getMessage());
                removeProgressDialog();
                showToast(error.getMessage());
            }

            @Override
            public void onFinish(String url) {
                removeProgressDialog();
                btnOk.setClickable(true);
            }
        };
        // "post" sends the query in the URL and formParams with files as the body; "get" puts
        // formParams in the query and sends no files; anything else appends both parameter sets to
        // the URL and posts the files in params1.
        if ("post".equals(CommentsType)) {
            KitLog.e("POST");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl());
            KitLog.e("url:" + formParams);
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params.toString(), formParams, mJsonHttpResponseHandler);
        } else if ("get".equals(CommentsType)) {
            KitLog.e("GET");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl() + formParams.toString());
            KitLog.e("url:" + params1);
            HttpUtil.get(UserInfoManager.getInstance().requestUrl() + params.toString(), formParams, mJsonHttpResponseHandler);
        } else {
            KitLog.e("POST默认");
            KitLog.e("url:" + UserInfoManager.getInstance().requestUrl() + "&" + formParams.toString());
            KitLog.e("url:" + params1);
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params.toString() + "&" + formParams.toString(), params1, mJsonHttpResponseHandler);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KitLog.e(requestCode);
        // A null result, such as a cancelled picker, is ignored for every request code.
        if (data != null) {
            StringBuilder builder = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            switch (requestCode) {
                // Each picked Uri is turned into a file path through the app's FileProvider
                // authority and then compressed; files are added only when compression calls back.
                case 3001:
                    if (resultCode == RESULT_OK) {
                        List<Uri> result = Matisse.obtainResult(data);
                        if (result != null && result.size() > 0) {
                            for (Uri uri : result) {
                                String path = Tools.getUriToFilePath(this,
                                        "com.pelsano.activity.FileProvider", uri);
                                KitLog.e(path);
                                tiny(path);
                            }
                        }
                    }
                    break;
                // Single contact pick: replaces the next handler with that one contact.
                case 1001:
                    PhoneBookBean.DataBean data1 = data.getParcelableExtra("phoneCallback");
                    PathNextUserName.setText(data1.RealName);
                    uid = data1.UserId;
                    uname = data1.RealName;
                    break;
                // Multi-pick from the phone book for transfer, add-sign or a missing candidate
                // list; the contacts are joined in order and replace uname and uid, and clist
                // keeps them for the next opening.
                case 1002:
                    clist = data.getParcelableArrayListExtra("phoneCallback");
                    for (int i = 0; i < clist.size(); i++) {
                        builder.append(clist.get(i).RealName + ",");
                        builder2.append(clist.get(i).UserId + ",");
                    }
                    PathNextUserName.setText("" + builder.toString().substring(0, builder.toString().length() - 1));
                    uname = builder.toString().substring(0, builder.toString().length() - 1);
                    uid = builder2.toString().substring(0, builder2.toString().length() - 1);
                    break;
                // Copy recipients from the phone book replace the prefilled ones, and cclist is
                // kept so the next opening starts with them selected.
                case 1003://抄送人

                    if (data != null) {
                        cclist = data.getParcelableArrayListExtra("phoneCallback");
                        for (int i = 0; i < cclist.size(); i++) {
                            builder.append(cclist.get(i).RealName + ",");
                            builder2.append(cclist.get(i).UserId + ",");
                        }
                        ccUser.setText("" + builder.toString().substring(0, builder.toString().length() - 1));
                        informUserName = builder.toString().substring(0, builder.toString().length() - 1);
                        informUserId = builder2.toString().substring(0, builder2.toString().length() - 1);
                    }
                    break;
            }
        }
    }

    /**
     * Compresses asynchronously to an RGB_565 file with the given size option; only successful
     * results are added, and the adapter then receives the whole uploads list.
     */
    private void tiny(String file) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = Bitmap.Config.RGB_565;
        options.size = 100.0f;
        Tiny.getInstance().source(file).asFile().withOptions(options).compress(new
                FileCallback() {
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

    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        String[] UserNames;
        switch (v.getId()) {
            case R.id.btnOk:
                // An empty comment is refused for every action before anything else is checked.
                if ("".equals(Comments.getText().toString())) {
                    showToast("请输入审批意见！");
                } else {
                    // Disagree and refuse ask for confirmation first, because submitting stops the
                    // flow; no handler is needed, and the button is disabled until the request
                    // finishes.
                    if (Flag.equals("不同意") || Flag.equals("拒绝")) {
                        showDialog("温馨提示", "提交后流程将【停止】流转并设为【作废】状态，如果对流程有异议，请点击【退回】操作", (dialog, which) -> {
                            btnOk.setClickable(false);
                            // 不同意不必选人
                            DocumentAgreeSubmit();
                        });
                        return;
                    }

                    if ("".equals(Comments.getText().toString())) {
                        showToast("请输入审批意见！");
                    } else {
                        // The two checks both run: transfer shows only "请选择转交人！", add-sign shows
                        // only "请选择加签人！", and every other action shows "请选择审批人！" followed by
                        // "请选择下一步处理人！".
                        if ("".equals(uname)) {
                            if (Flag.equals("转办")) {
                                showToast("请选择转交人！");
                            } else if (!Flag.equals("加签")) {
                                showToast("请选择审批人！");
                            }

                            if (Flag.equals("加签")) {
                                showToast("请选择加签人！");
                            } else if (!Flag.equals("转办")) {
                                showToast("请选择下一步处理人！");
                            }
                        } else {
                            // Disabled so a second tap cannot submit twice; the handler's onFinish
                            // re-enables it.
                            btnOk.setClickable(false);
                            // 确认下一审批人
                            DocumentAgreeSubmit();
                        }
                    }
                }
                break;
            // Opens the phone book with the current copy recipients preselected; the result comes
            // back as request 1003.
            case R.id.cc_layout://抄送人
                PhoneBookUI.startPhoneBook(this, cclist, 2, true, true, 1003);

                break;
            // Choosing a step updates Orders and DocNextPathOrder from rootJson, clears the
            // earlier multi-selection and reloads that step's candidates.
            case R.id.nextLayout:
                // 下一步处理人员
                new AlertDialog.Builder(this)
                        .setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(NodeNames, checkedNext,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        checkedNext = which;
                                        NodeName.setText("" + NodeNames[which]);
                                        try {
                                            Orders = rootJson.getJSONObject(which)
                                                    .getString("Orders");
                                            DocNextPathOrder = rootJson.getJSONObject(which)
                                                    .getString("Orders");

                                            list.clear();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        dialog.dismiss();
                                        // 获得审核人员
                                        docNextUser();
                                    }
                                }).show();
                break;
            // Transfer and add-sign always pick from the phone book; other actions use the parsed
            // candidates, or a one-item prompt leading to the phone book when there are none.
            case R.id.pathLayout:
                // 下一步处理人
                if (Flag.equals("转办")) {
                    PhoneBookUI.startPhoneBook(this, clist, 2, true, true, 1002);
                } else if (Flag.equals("加签")) {
                    PhoneBookUI.startPhoneBook(this, clist, 2, true, true, 1002);
                } else {
                    UserNames = UserName;
                    if (UserNames == null || UserNames.length == 0) {
                        String[] str = {"请选择审批人"};
                        new AlertDialog.Builder(this)
                                .setTitle("请选择")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setSingleChoiceItems(str, 0,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                PhoneBookUI.startPhoneBook(GovernmentAgreeActivity.this, clist, 2, true, true, 1002);
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else {
                        // flag selects multiple choice, which is used for a step list from
                        // GovAgree, over single choice from PathNextUserName.
                        if (flag) {
                            new AlertDialog.Builder(this)
                                    .setTitle("请选择")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMultiChoiceItems(UserNames, selected, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            // Maps with equal id and name compare equal, so
                                            // contains and remove find an entry built on an
                                            // earlier tap.
                                            Map<String, String> mMap = new HashMap<String, String>();
                                            mMap.put("id", UserId[which]);
                                            mMap.put("name", UserName[which]);
                                            selected[which] = isChecked;
                                            if (isChecked) {
                                                if (!list.contains(mMap)) {
                                                    list.add(mMap);
                                                }
                                            } else {
                                                if (list.contains(mMap)) {
                                                    list.remove(mMap);
                                                }
                                            }
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming joins the selection in the order it was made; an
                                    // empty selection clears the handler, which then blocks
                                    // submission.
                                    if (list.size() != 0) {
                                        StringBuilder builder = new StringBuilder();
                                        StringBuilder builder2 = new StringBuilder();
                                        for (int j = 0; j < list.size(); j++) {
                                            builder.append(list.get(j).get("name") + ",");
                                            builder2.append(list.get(j).get("id") + ",");
                                        }
                                        PathNextUserName.setText("" + builder.toString().substring(0, builder.toString().length() - 1));
                                        uname = builder.toString().substring(0, builder.toString().length() - 1);
                                        uid = builder2.toString().substring(0, builder2.toString().length() - 1);
                                    } else {
                                        PathNextUserName.setText("");
                                        uname = "";
                                        uid = "";
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog: the checks and list entries
                                // already changed by taps stay as they are, while uname and uid
                                // keep their old values.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setTitle("请选择")
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setSingleChoiceItems(UserNames, checkedItem,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // A single pick replaces the handler with that one
                                                    // candidate and remembers the index for the next
                                                    // time the dialog opens.
                                                    checkedItem = which;
                                                    uid = UserId[which];
                                                    uname = UserName[which];
                                                    PathNextUserName
                                                            .setText("" + UserName[which]);
                                                    dialog.dismiss();
                                                }
                                            }).show();
                        }

                    }
                }
                break;
        }
    }

    /**
     * 审批意见适配器
     */
    private class IdeaAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idea, null);
            return new BaseViewHolder(view, GovernmentAgreeActivity.this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            final IdeaBean.DataBean ideaBean = ideaBeans.get(position);
            holder.setText(R.id.item_idea_content, ideaBean.Comments);
            holder.setOnClickListener(R.id.item_idea_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    Comments.setText(ideaBean.Comments);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads ideaBeans directly, so the count follows whatever checkIdea last put into the
            // list.
            return ideaBeans == null ? 0 : ideaBeans.size();
        }
    }
}

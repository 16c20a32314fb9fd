/*
 * Handles a document approval step chosen by the Flag extra. On start it calls DocumentReturn to
 * fetch the document number, the current path order and the steps the document can go back to. The
 * user picks one of those steps and enters comments. ReturnPath and ReturnPathOrders are split
 * into the parallel arrays UserName and UserId, so the index picked in the dialog selects both the
 * shown name and the uid sent. DocumentReturnSubmit then sends the choice by POST or GET according
 * to CommentsType, and on success either sets result 200 or reopens the document list.
 */
package com.pelsano.activity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.RegexValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档-->> 退回
 *
 */
public class ReturnActivity extends TopActivity implements View.OnClickListener {
    private TextView btnOk;
    private TextView PathNextUserName;
    private EditText Comments;
    private LinearLayout pathLayout;
    /**
     * Parallel arrays, matched by index; both stay null until DocumentReturn succeeds.
     */
    String[] UserName = null;
    String[] UserId = null;
    String uname = "";
    /**
     * Order value of the chosen step, set automatically for a single step or from the dialog.
     */
    String uid;
    String Flag;
    String DocumentNo;
    String id;
    String DocumentPathOrder;
    /**
     * Requests use GET unless the server returns CommentsType, and only the exact value "post"
     * switches to POST.
     */
    String CommentsType = "get";
    private TextView action;
    /**
     * -1 leaves the dialog with no preselected item; it becomes 0 when only one step exists, and
     * then the dialog's pick.
     */
    int checkedItem = -1;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_return1);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("流程审批");
        id = getIntent().getStringExtra("id");
        Flag = getIntent().getStringExtra("Flag");
        Comments = (EditText) findViewById(R.id.Comments);
        btnOk = (TextView) findViewById(R.id.btnOk);
        PathNextUserName = (TextView) findViewById(R.id.PathNextUserName);
        action = (TextView) findViewById(R.id.action);
        action.setText(Flag);
        // The Flag text doubles as the action label and the default comment, and the cursor is
        // placed at its end.
        Comments.setText(Flag);
        Comments.setSelection(Comments.getText().toString().length());
        pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
        pathLayout.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // Step data is requested as soon as the screen opens, so the picker has choices before the
        // user taps it.
        DocumentReturn(id);
    }

    public void DocumentReturn(String id) {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentReturn");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String spid) {
                System.out.println("===" + spid);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    KitLog.e(json.toString());
                    String Status = json.getString("Status");
                    // Status "0" shows the message, starts LoginActivity and calls SysApplication
                    // exit.
                    if ("0".equals(Status)) {
                        //验证连接
                        showToast(json.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    }
                    if (json.has("CommentsType")) {
                        CommentsType = json.getString("CommentsType");
                    }
                    DocumentNo = json.getString("DocumentNo");//返回的数据
                    DocumentPathOrder = json.getString("DocumentPathOrder");//返回的数据
                    // Example: ReturnPath "A,B" and ReturnPathOrders "3,1" give names [A, B] and
                    // ids [3, 1], so picking B sends uid 1.
                    UserName = json.getString("ReturnPath").toString().split(",");
                    UserId = json.getString("ReturnPathOrders").toString().split(",");
                    // With exactly one step, it is selected and shown without the dialog.
                    if (UserName.length == 1) {
                        uname = UserName[0];
                        uid = UserId[0];
                        PathNextUserName.setText("" + UserName[0]);
                        checkedItem = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing field, such as DocumentNo or ReturnPath, ends parsing here with
                    // a failure toast.
                    showToast("失败！");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showToast(error.getMessage());
            }

            @Override
            public void onFinish(String url) {
            }
        });
    }

    /**
     * Builds two parameter sets. params holds the method and credentials and is appended to
     * requestUrl through its string form, while pp holds the document fields sent with the
     * request.
     */
    public void DocumentReturnSubmit() {
        RequestParams params = new RequestParams();
        params.put("method", "DocumentReturnSubmit");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        RequestParams pp = new RequestParams();
        pp.put("id", id);
        // Sends the order value of the chosen step, not its displayed name.
        pp.put("ReturnPathOrders", uid);//返回的数据
        pp.put("DocumentPathOrder", DocumentPathOrder);//返回的数据
        pp.put("DocumentNo", DocumentNo);//返回的数据
        pp.put("Comments", Comments.getText().toString());
        pp.put("Flag", Flag);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onStart(String s) {
                System.out.println("===" + s);
                showProgressDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    KitLog.e(response.toString());
                    showToast(response.getString("Message"));
                    String Status = response.getString("Status");
                    // Any status other than "0" counts as success.
                    if (!"0".equals(Status)) {
                        // For these two Flag values the caller gets result 200. Other flags start
                        // DocumentActivity with type 0 and finish the open list and detail screens
                        // through their static references.
                        if ("同意".equals(Flag) || "退回".equals(Flag)) {
                            setResult(200);
                        } else {
                            startActivity(new Intent(ReturnActivity.this, DocumentActivity.class).putExtra("type", 0).putExtra("title", "待我审批"));
                            DocumentActivity.documentActivity.finish();
                            DocumentDetailActivity.documentDetailActivity.finish();
                        }
                        finish();
                    } else {
                        // On status "0" the message has already been shown, and the button is
                        // enabled again so the user can retry.
                        btnOk.setClickable(true);
                    }
                } catch (JSONException je) {
                    showToast("失败！");
                    // A response without Message or Status also re-enables the button.
                    btnOk.setClickable(true);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                showToast(throwable.getMessage());
                removeProgressDialog();
                // Re-enables the button that onClick disabled, so a failed request can be resent.
                btnOk.setClickable(true);
            }

            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }
        };

        // CommentsType comes from the DocumentReturn response, so the method used depends on that
        // earlier call.
        if ("post".equals(CommentsType)) {
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params, pp, jsonHttpResponseHandler);
        } else {
            HttpUtil.get(UserInfoManager.getInstance().requestUrl() + params, pp, jsonHttpResponseHandler);
        }
    }


    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.btnOk:
                // Checks run in order: empty comments, then no step chosen. Only after both pass
                // is the button disabled, which blocks repeat submits until a response re-enables
                // it or the screen closes.
                if ("".equals(Comments.getText().toString())) {
                    showToast("请输入审批意见！");
                } else if (RegexValidateUtil.isNull(PathNextUserName.getText().toString())) {
                    showToast("请选择退回步骤名称！");
                } else {
                    btnOk.setClickable(false);
                    DocumentReturnSubmit();
                }
                break;
            case R.id.pathLayout:
                // Lists the step names with checkedItem preselected. Choosing one updates uid,
                // uname and the label, then closes the dialog.
                new AlertDialog.Builder(this).setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(UserName, checkedItem,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        checkedItem = which;
                                        uid = UserId[which];//返回的数据
                                        uname = UserName[which];//返回的数据
                                        PathNextUserName.setText("" + UserName[which]);
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
        }
    }
}

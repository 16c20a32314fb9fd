/*
 * Sends a document back to an earlier approval step. On creation it reads id and Flag from the
 * intent and prefills the comment box with Flag. It then requests GovReturn, whose reply supplies
 * the document number, the path order and the return steps as two comma-separated lists of names
 * and ids. The user picks a step in a single-choice dialog built from UserName. The OK button
 * checks the comment and the step, disables itself and calls DocumentReturnSubmit, which sends
 * GovReturnSubmit by GET or POST depending on the CommentsType received earlier. Success opens the
 * pending list and closes the related screens; a failure re-enables the button.
 */
package com.pelsano.activity.gov;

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
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentReturnActivity extends TopActivity implements View.OnClickListener {
    /**
     * 退回公文页
     */
    SharedPreferences sharedPreferences;
    /*
    用于显示步骤的
     */
    String[] UserName = null;
    /**
     * Step ids, matched to UserName by index and sent as ReturnPathOrders; both arrays stay null
     * until the GovReturn reply is parsed.
     */
    String[] UserId = null;
    /**
     * GovNo from the GovReturn reply, echoed back unchanged as GovNo on submit.
     */
    String DocumentNo;
    /*
        选中步骤后取出Id
     */
    String uid;
    /**
     * Name of the chosen step; while it is empty, btnOk refuses to submit, so a step must be
     * picked in the dialog or set automatically when there is only one.
     */
    String uname = "";
    /*
    选中的对象
     */
    int checkedItem = -1;
    String id;
    /**
     * Extra from the intent: shown in the action label, used as the initial comment text, and sent
     * back as Flag on submit.
     */
    String Flag;
    /**
     * GovPathOrder from the GovReturn reply, sent back as GovPathOrder on submit.
     */
    String DocumentPathOrder;
    /**
     * Only the exact value "post" switches submission to POST; any other value, or no CommentsType
     * in the reply, keeps GET.
     */
    String CommentsType = "get";
    private TextView action;
    private TextView btnOk;
    private EditText Comments;
    private LinearLayout pathLayout;
    private TextView PathNextUserName;//审批步骤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_return1);
        // Registered with SysApplication, whose exit() is called below when the server rejects the
        // session.
        SysApplication.getInstance().addActivity(this);
        initData();
    }


    public void initData() {
        // The "userinfo" preferences supply UserId and Key for both requests.
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.head_title)).setText("公文退回");
        id = getIntent().getStringExtra("id");
        Flag = getIntent().getStringExtra("Flag");
        Comments = (EditText) findViewById(R.id.Comments);
        btnOk = (TextView) findViewById(R.id.btnOk);
        PathNextUserName = (TextView) findViewById(R.id.PathNextUserName);
        action = (TextView) findViewById(R.id.action);
        action.setText(Flag);
        Comments.setText(Flag);
        // Puts the cursor after the prefilled Flag text so typing appends to it.
        Comments.setSelection(Comments.getText().toString().length());
        pathLayout = (LinearLayout) findViewById(R.id.pathLayout);
        pathLayout.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // Loads the steps at once; the reply fills DocumentNo, DocumentPathOrder and the step
        // arrays that submission and the dialog read.
        DocumentReturn(id);
    }


    /**
     * Builds the GovReturn query from the stored UserId and Key plus the document id, and sends it
     * by GET to the networkAddr saved under "userinfo".
     */
    public void DocumentReturn(String id) {
        RequestParams params = new RequestParams();
        params.put("method", "GovReturn");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", id);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                System.out.println("===" + url);
            }

            @Override
            public void onFinish(String url) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    KitLog.e(response.toString());
                    // Status "0" is treated as a rejected session: show the server message, open
                    // LoginActivity and exit the application.
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    }
                    if (response.has("CommentsType")) {
                        CommentsType = response.getString("CommentsType");
                    }
                    DocumentNo = response.getString("GovNo");
                    DocumentPathOrder = response.getString("GovPathOrder");

                    // The two lists are split in parallel; for example, ReturnPath "A,B,C" with
                    // ReturnPathOrders "3,2,1" means that choosing B sends uid "2".
                    UserName = response.getString("ReturnPath").toString().split(",");
                    UserId = response.getString("ReturnPathOrders").toString().split(",");
                    /*
                    判断步骤数量
                     */
                    if (UserName.length == 1) {
                        uname = UserName[0];
                        uid = UserId[0];
                        checkedItem = 0;
                        PathNextUserName.setText("" + UserName[0]);
                    }
                } catch (JSONException e) {
                    // Any missing key lands here; fields assigned before the failing key keep
                    // their new values, and only UserName is reset.
                    e.printStackTrace();
                    UserName = null;
                }

            }

            @Override
            public void onFailure(Throwable error) {
                showToast(error.getMessage());
            }

        });
    }

    /**
     * params (method, credentials, typeVer) is concatenated onto requestUrl() as a string, while
     * params1 carries the document fields as the request's own parameters.
     */
    public void DocumentReturnSubmit() {
        RequestParams params = new RequestParams();
        params.put("method", "GovReturnSubmit");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        RequestParams params1 = new RequestParams();
        params1.put("id", id);
        // uid is the id of the step chosen in the dialog or set automatically.
        params1.put("ReturnPathOrders", uid);
        params1.put("GovPathOrder", DocumentPathOrder);
        params1.put("GovNo", DocumentNo);
        params1.put("Comments", Comments.getText().toString());
        params1.put("Flag", Flag);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onStart(String url) {
                System.out.println("===" + url);
            }

            @Override
            public void onFinish(String url) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    showToast(response.getString("Message"));
                    // Any Status other than "0" counts as success.
                    if (!"0".equals(response.getString("Status"))) {
                        // Opens the pending list with type 0, the same target as btn1 on
                        // ManGovernmentActivity.
                        startActivity(new Intent(GovernmentReturnActivity.this, GovernmentActivity.class).putExtra("type", 0).putExtra("title", "待办公文"));
                        // Exceptions from finishing the other screens are ignored; this screen
                        // closes in any case.
                        try {
                            // Static references to other open screens; the null checks skip
                            // screens that are not currently alive.
                            if (GovernmentDetailUI.governmentDetailUI != null)
                                GovernmentDetailUI.governmentDetailUI.finish();
                            if (GovernmentActivity.GovActivity != null)
                                GovernmentActivity.GovActivity.finish();
                            if (GovernmentDetailActivity.governmentDetailActivity != null)
                                GovernmentDetailActivity.governmentDetailActivity.finish();
                            finish();
                        } catch (java.lang.Exception e) {
                        }
                        finish();
                    } else {
                        // Status "0" here means the server refused; its message was already shown,
                        // so the button is re-enabled for a retry.
                        btnOk.setClickable(true);
                    }
                } catch (JSONException e) {
                    // Reached when the reply lacks Message or Status; the button is re-enabled.
                    showToast("失败！");
                    btnOk.setClickable(true);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showToast(error.getMessage());
                // A network failure also re-enables the button, which was disabled before sending.
                btnOk.setClickable(true);
            }

        };
        // CommentsType comes from the earlier GovReturn reply, so GET is used if that reply has
        // not arrived.
        if ("post".equals(CommentsType)) {
            HttpUtil.post(UserInfoManager.getInstance().requestUrl() + params, params1, jsonHttpResponseHandler);
        } else {
            HttpUtil.get(UserInfoManager.getInstance().requestUrl() + params, params1, jsonHttpResponseHandler);
        }

    }

    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pathLayout:
                // The dialog lists UserName; a tap copies the entries at the same index from both
                // arrays and closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(UserName, checkedItem, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                checkedItem = i;
                                uid = UserId[i];
                                uname = UserName[i];
                                PathNextUserName.setText("" + UserName[i]);
                                dialogInterface.dismiss();
                            }
                        }).show();
                break;
            case R.id.btnOk:
                // The comment must be non-empty and a step chosen. Disabling the button blocks
                // repeat submits until a reply or failure re-enables it.
                if ("".equals(Comments.getText().toString())) {
                    showToast("请输入审批意见！");
                } else if ("".equals(uname)) {
                    showToast("请选择退回步骤名称！");
                } else {
                    btnOk.setClickable(false);
                    DocumentReturnSubmit();
                }

                break;
            default:
                break;
        }

    }
}

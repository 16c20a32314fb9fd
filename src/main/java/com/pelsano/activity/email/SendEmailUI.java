/*
 * Composes a forward, reply or reply-all for one mail, chosen by the "emailType" extra (1, 2 or
 * 3), with the mail id in "emailId". onCreate sets the title for the mode and calls getEmail,
 * which uses the mailinfo method to prefill the subject and, for the two reply modes, the
 * recipient names. People picked in PhoneBookUI come back through onActivityResult, which stores
 * the display names as the view's text and the comma-joined UserIds as its tag. The send button
 * validates the fields and dispatches on emailType to sendEmail, replyEmail or replyAllEmail. Each
 * of these closes the screen when the server answers with a Status other than "0".
 */
package com.pelsano.activity.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送邮箱，分别为转发，回复，回复全部
 */
public class SendEmailUI extends TopActivity {

    @BindView(R.id.head_title)
    TextView head_title;
    @BindView(R.id.head_right)
    TextView head_right;
    @BindView(R.id.email_receipt_img)
    ImageView email_receipt_img;
    @BindView(R.id.email_receipt_people)
    TextView email_receipt_people;
    @BindView(R.id.email_cc_people)
    TextView email_cc_people;
    @BindView(R.id.email_receipt_theme)
    TextView email_receipt_theme;
    @BindView(R.id.email_content)
    EditText email_content;
    SharedPreferences sharedPreferences;
    /**
     * This value is also the default passed to getIntExtra, so a launch without an "emailType"
     * extra behaves as forward.
     */
    private int emailType = 1;//默认为转发
    private String filesId;
    /**
     * Last selections returned by the picker, passed back to PhoneBookUI on the next open; each
     * stays null until its first result arrives.
     */
    ArrayList<PhoneBookBean.DataBean> reList = null;
    ArrayList<PhoneBookBean.DataBean> ccList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_send_email);
        ButterKnife.bind(this);
        sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        emailType = intent.getIntExtra("emailType", emailType);
        filesId = intent.getStringExtra("emailId");
        KitLog.e("===========" + filesId);
        head_right.setVisibility(View.VISIBLE);
        head_right.setText("发送");
        // Only forward shows the recipient picker icon; the replies keep the addressee that
        // getEmail fills in. An emailType outside 1 to 3 leaves the title as the layout sets it
        // and the icon's visibility unchanged.
        switch (emailType) {
            case 1://转发
                head_title.setText("转发");
                email_receipt_img.setVisibility(View.VISIBLE);
                break;
            case 2://回复
                head_title.setText("回复");
                email_receipt_img.setVisibility(View.GONE);
                break;
            case 3://回复全部
                head_title.setText("回复全部");
                email_receipt_img.setVisibility(View.GONE);
                break;
        }
        // Runs after the mode is set, because the response handler picks its fields by emailType.
        getEmail();
    }

    @Override
    public void doBack(View view) {
        finish();
    }


    @OnClick(R.id.head_right)
    void send() {
        // Every mode requires recipient text, checked by RegexValidateUtil.isNull. In forward mode
        // only a picker result sets that text; in the reply modes getEmail sets it.
        if (RegexValidateUtil.isNull(email_receipt_people.getText().toString())) {
            showToast("请选择收件人");
            return;
        }
        if (RegexValidateUtil.isNull(email_content.getText().toString())) {
            if (emailType == 1) {
                showToast("请编辑转发内容");
            } else {
                showToast("请编辑回复内容");
            }
            return;
        }
        // Any exception thrown while building or sending the request is printed and swallowed,
        // leaving the screen open.
        try {
            switch (emailType) {
                case 1://转发
                    sendEmail();
                    break;
                case 2://回复
                    replyEmail();
                    break;
                case 3://回复全部
                    replyAllEmail();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 回复
     */
    private void replyEmail(){
        // Reply sends no recipient fields, only the mail id, the possibly edited subject, the
        // content and the carbon-copy names and ids.
        RequestParams params = new RequestParams();
        params.put("method", "MailReply");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "2");
        params.put("id", filesId);
        params.put("title", email_receipt_theme.getText().toString());
        params.put("Content", email_content.getText().toString());
        // The cc tag is read only when the cc text is non-empty. In this class that text is set
        // only in onActivityResult, together with its tag.
        if (!RegexValidateUtil.isNull(email_cc_people.getText().toString())) {
            params.put("CarbonUser", email_cc_people.getText().toString());
            params.put("CarbonUserId", email_cc_people.getTag().toString());
        } else {
            // Empty strings are still sent, so the request always carries both carbon-copy keys.
            params.put("CarbonUser", "");
            params.put("CarbonUserId", "");
        }
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                     // Status "0" shows the server's message and keeps the form open for another
                     // try; any other status counts as sent and closes the screen.
                     if ("0".equals(response.getString("Status"))) {
                       showToast(response.getString("Message"));
                     }else {
                         showToast("邮件已回复");
                         finish();
                     }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();

            }

            // The dialog is closed here and in onFailure, so it goes away whether the request
            // succeeded or failed.
            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }
        });
    }



    /**
     * 回复全部
     */
    private void replyAllEmail(){
        RequestParams params = new RequestParams();
        // Same request and handling as replyEmail; only the method name differs.
        params.put("method", "MailReplyAll");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "2");
        params.put("id", filesId);
        params.put("title", email_receipt_theme.getText().toString());
        params.put("Content", email_content.getText().toString());
        if (!RegexValidateUtil.isNull(email_cc_people.getText().toString())) {
            params.put("CarbonUser", email_cc_people.getText().toString());
            params.put("CarbonUserId", email_cc_people.getTag().toString());
        } else {
            params.put("CarbonUser", "");
            params.put("CarbonUserId", "");
        }
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                    }else {
                        showToast("邮件已回复");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();

            }

            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }
        });
    }








    /**
     * 转发
     */
    private void sendEmail() {
        RequestParams params = new RequestParams();
        // Forward is the only mode that sends explicit recipients: ReceiveUser carries the
        // comma-joined names and ReceiveUserId the comma-joined UserIds.
        params.put("method", "MailForward");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", filesId);
        params.put("typeVer", "2");
        params.put("title", email_receipt_theme.getText().toString());
        params.put("Content", email_content.getText().toString());
        params.put("ReceiveUser", email_receipt_people.getText().toString());
        // In this class the recipient tag and text are set together only in onActivityResult, and
        // forward mode gets no prefilled recipient text, so passing send()'s check means the tag
        // was set.
        params.put("ReceiveUserId", email_receipt_people.getTag().toString());
        if (!RegexValidateUtil.isNull(email_cc_people.getText().toString())) {
            params.put("CarbonUser", email_cc_people.getText().toString());
            params.put("CarbonUserId", email_cc_people.getTag().toString());
        } else {
            params.put("CarbonUser", "");
            params.put("CarbonUserId", "");
        }
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                    // Both outcomes show the server's own message; only a Status other than "0"
                    // closes the screen.
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                    } else {
                        showToast(response.getString("Message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();
            }

            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }
        });
    }

    /**
     * Request codes 201 and 202 route each picker's result to its branch in onActivityResult; the
     * previous list for that field is passed along.
     */
    @OnClick({R.id.email_receipt_img, R.id.email_cc_img})
    void receipt(View view) {
        if (view.getId() == R.id.email_receipt_img) {
            PhoneBookUI.startPhoneBook(this, reList, 2, true, true, 201);
        }
        if (view.getId() == R.id.email_cc_img) {
            PhoneBookUI.startPhoneBook(this, ccList, 2, true, true, 202);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode, so any result carrying an Intent
        // replaces the selection.
        if (data != null) {
            if (requestCode == 201) {
                reList = data.getParcelableArrayListExtra("phoneCallback");
                StringBuilder re1 = new StringBuilder();
                StringBuilder re2 = new StringBuilder();
                // Names and UserIds are appended in the same order, so the nth name matches the
                // nth id. For example, picks A and B with ids 5 and 9 build "A,B," and "5,9,", and
                // the substring cuts the trailing comma to give "A,B" and "5,9".
                for (int i = 0; i < reList.size(); i++) {
                    re1.append(reList.get(i).RealName + ",");
                    re2.append(reList.get(i).UserId + ",");
                }
                email_receipt_people.setText(re1.toString().substring(0, re1.toString().length() - 1));
                email_receipt_people.setTag(re2.toString().substring(0, re2.toString().length() - 1));
            }
            if (requestCode == 202) {
                ccList = data.getParcelableArrayListExtra("phoneCallback");
                StringBuilder re1 = new StringBuilder();
                StringBuilder re2 = new StringBuilder();
                for (int i = 0; i < ccList.size(); i++) {
                    re1.append(ccList.get(i).RealName + ",");
                    re2.append(ccList.get(i).UserId + ",");
                }
                // Same join as for the recipients, stored on the cc view for the three send
                // methods to read.
                email_cc_people.setText(re1.toString().substring(0, re1.toString().length() - 1));
                email_cc_people.setTag(re2.toString().substring(0, re2.toString().length() - 1));
            }
        }
    }

    /**
     * 获取邮件信息（是转发，还是回复，还是回复全部）
     */
    private void getEmail() {
        // Loads the original mail to prefill the form; the mode decides which response fields are
        // used.
        RequestParams params = new RequestParams();
        params.put("method", "mailinfo");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("id", filesId);
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(String url) {
                showProgressDialog();
                KitLog.e("===" + url);
            }

            @Override
            public void onSuccess(JSONObject response) {
                KitLog.e(response.toString());
                try {
                    // Unlike the send handlers, Status "0" here leaves the form: LoginActivity is
                    // opened and the app exits through SysApplication.
                    if ("0".equals(response.getString("Status"))) {
                        showToast(response.getString("Message"));
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        SysApplication.getInstance().exit();
                    } else {
                        // Forward takes its subject from FwdTitle; both reply modes take it from
                        // RecTitle.
                        if (emailType == 1) {
                            email_receipt_theme.setText(response.getString("FwdTitle"));
                        } else {
                            email_receipt_theme.setText(response.getString("RecTitle"));
                        }
                        // Reply addresses the mail's EditUserName and reply-all its Receive field;
                        // forward leaves the recipients for the picker. Only the text is set, with
                        // no tag, because the reply requests send no recipient ids.
                        if (emailType == 2) {
                            email_receipt_people.setText(response.getString("EditUserName"));
                        } else if (emailType == 3) {
                            email_receipt_people.setText(response.getString("Receive"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                removeProgressDialog();

            }

            // Closes the dialog opened in onStart whether or not the lookup worked.
            @Override
            public void onFinish(String url) {
                removeProgressDialog();
            }
        });
    }

}

/*
 * Change-password dialog. Submit checks the three fields in order, then posts "personalpwd" with
 * the old password and both new entries. It closes on success and stays open on failure.
 */
package com.dorroro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.abs.kit.KitLog;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.CommenBean;
import com.dorroro.callback.HttpCallback;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.RegexValidateUtil;

public class AmendPwdUI extends MpBaseUI {
    @Override
    protected boolean isBindBar() {
        return false;
    }

    EditText oldPwd;
    EditText newOld;
    EditText reNewOld;
    Button   btnSubmit;
    Button btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog-styled activity does not close when touched outside, so typed passwords are
        // not lost by accident.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.ui_amend_pwd);
        oldPwd = (EditText) findViewById(R.id.et_old_pwd);
        newOld = (EditText) findViewById(R.id.et_new_pwd);
        reNewOld = (EditText) findViewById(R.id.et_re_pwd);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order: empty old password, empty new password, then a mismatch. Because the
     * new password is non-empty and must equal the repeat, the repeat can't be empty either.
     * Example: "abc" and "abd" show the mismatch toast, and no request is sent.
     */
    private void submit() {
        String s1 = oldPwd.getText().toString();
        String s2 = newOld.getText().toString();
        String s3 = reNewOld.getText().toString();
        if (RegexValidateUtil.isNull(s1)) {
            showToast("请输入原密码");
            return;
        }
        if (RegexValidateUtil.isNull(s2)) {
            showToast("请输入新密码");
            return;
        }
        if (!s2.equals(s3)) {
            showToast("两次输入的密码不一致");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("method", "personalpwd");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("PassOld", s1);
        params.put("PassNew1", s2);
        // Both new entries are sent even though they were already checked to be equal.
        params.put("PassNew2", s3);
        HttpUtil.post(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<CommenBean>(this) {

            @Override
            public void onSuccess(CommenBean phoneBookBean) {
                KitLog.e(phoneBookBean.Message);
                showToast(phoneBookBean.Message);
                finish();
            }


            // After the base handling, the server's message is shown. finish() is not called, so
            // the user can correct the fields and retry.
            @Override
            public void onFailure(int error_code, String msg) {
                super.onFailure(error_code, msg);
                showToast(msg);
            }
        });

    }
}

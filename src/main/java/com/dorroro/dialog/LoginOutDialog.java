package com.dorroro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.pelsano.activity.R;

/**
 * Log-out confirmation with a "keep this account" box. Confirming closes the dialog and reports
 * whether the box was checked; cancelling only closes it.
 */
public class LoginOutDialog extends Dialog {

    private OnLoginOutClick loginOutClick;

    public LoginOutDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_out_dialog);
        final CheckBox keep = (CheckBox) findViewById(R.id.login_out_keep);
        findViewById(R.id.login_out_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.login_out_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (loginOutClick != null) {
                    loginOutClick.onClick(keep.isChecked());
                }
            }
        });
    }

    public void setLoginOutClick(OnLoginOutClick loginOutClick) {
        this.loginOutClick = loginOutClick;
    }

    public interface OnLoginOutClick {
        /**
         * @param isCheck true when the account is to be kept in the saved-account list
         */
        void onClick(boolean isCheck);
    }
}

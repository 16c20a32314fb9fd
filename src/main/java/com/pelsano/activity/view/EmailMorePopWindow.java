package com.pelsano.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelsano.activity.R;

/**
 * Menu of an opened e-mail: forward, reply, reply to all. A choice is reported to OnPopItemClick
 * with index 1 (forward), 2 (reply) or 3 (reply to all).
 */
public class EmailMorePopWindow extends PopupWindow implements View.OnClickListener {
    private OnPopItemClick popClick;

    public EmailMorePopWindow(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_email_more, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击窗口外边窗口消失
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.findViewById(R.id.email_more_forward).setOnClickListener(this);
        contentView.findViewById(R.id.email_more_reply).setOnClickListener(this);
        contentView.findViewById(R.id.email_more_reply_all).setOnClickListener(this);
    }

    public void setPopClick(OnPopItemClick popClick) {
        this.popClick = popClick;
    }

    /**
     * Shows the menu below parent, or hides it when it is showing.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int index = v.getId() == R.id.email_more_forward ? 1 : v.getId() == R.id.email_more_reply ? 2 : 3;
        popClick.itmClick(this, index);
    }

    public interface OnPopItemClick {
        void itmClick(PopupWindow popupWindow, int index);
    }
}

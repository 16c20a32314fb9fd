package com.dorroro.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelsano.activity.R;

/**
 * Read-state filter drop-down (re_all, re_read, re_no_read, re_end). A tap closes it and passes
 * the tapped row to the caller's listener, which tells the rows apart by id.
 */
public class AllPopWindow extends PopupWindow {

    public AllPopWindow(Activity context, final View.OnClickListener onClickListener) {
        View view = context.getLayoutInflater().inflate(R.layout.all_pop_window, null);
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.AnimationPreview);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickListener.onClick(v);
            }
        };
        view.findViewById(R.id.re_all).setOnClickListener(click);
        view.findViewById(R.id.re_read).setOnClickListener(click);
        view.findViewById(R.id.re_no_read).setOnClickListener(click);
        view.findViewById(R.id.re_end).setOnClickListener(click);
    }

    /**
     * Shows the menu below parent, or closes it when it is already showing.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent, 0, 0);
        } else {
            dismiss();
        }
    }
}

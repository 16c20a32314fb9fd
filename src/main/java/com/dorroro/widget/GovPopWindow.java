package com.dorroro.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsano.activity.R;
import com.pelsano.activity.gov.GovernmentActivity;

/**
 * "更多" menu of the official-document hub: one row per document box, each opening the box list
 * (GovernmentActivity) with that box's type and title.
 */
public class GovPopWindow extends PopupWindow {

    private static final String[] TITLES = {"待办公文", "已办公文", "拟文记录", "草稿箱", "抄送我的"};

    public GovPopWindow(final Activity context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        int rowHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            final int type = i;
            TextView row = new TextView(context);
            row.setText(TITLES[i]);
            row.setTextColor(0xFF333333);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    context.startActivity(new Intent(context, GovernmentActivity.class)
                            .putExtra("type", type).putExtra("title", TITLES[type]));
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(rowHeight * 3, rowHeight));
        }
        setContentView(layout);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.AnimationPreview);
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

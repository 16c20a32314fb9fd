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

/**
 * A drop-down menu below a title-bar button, closed by a tap outside it; the menus of the hubs and lists.
 */
public class DropDownPopWindow extends PopupWindow {

    /** Shows content as the menu. */
    protected void menu(View content) {
        setContentView(content);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.AnimationPreview);
    }

    /** One row per box, each opening the box list target with that box's type (its index) and title. */
    protected void boxes(final Activity context, final Class<?> target, final String[] titles) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        int rowHeight = (int) (44 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            final int type = i;
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setTextColor(0xFF333333);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    context.startActivity(new Intent(context, target)
                            .putExtra("type", type).putExtra("title", titles[type]));
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(rowHeight * 3, rowHeight));
        }
        menu(layout);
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

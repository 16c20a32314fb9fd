package com.dorroro.widget;

import android.app.Activity;
import android.view.View;

import com.pelsano.activity.R;

/**
 * Read-state filter drop-down (re_all, re_read, re_no_read, re_end). A tap closes it and passes
 * the tapped row to the caller's listener, which tells the rows apart by id.
 */
public class AllPopWindow extends DropDownPopWindow {

    public AllPopWindow(Activity context, final View.OnClickListener onClickListener) {
        View view = context.getLayoutInflater().inflate(R.layout.all_pop_window, null);
        menu(view);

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
}

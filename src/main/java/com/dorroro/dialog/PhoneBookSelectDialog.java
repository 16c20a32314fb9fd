/*
 * Shows the caller's selection list in a full-width dialog anchored to the bottom of the window,
 * with a title and a close control. The constructor stores the list reference instead of copying
 * it, and show() makes the adapter redraw. The caller can therefore add or remove entries between
 * showings, and the dialog lists them. A tap on a row goes straight to the caller's listener,
 * which gets the adapter position and can index the same list with it.
 */
package com.dorroro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.pelsano.activity.R;

import java.util.ArrayList;

/**
 * Bottom sheet listing the people picked so far. It keeps the caller's list, so each show()
 * lists the current selection.
 */
public class PhoneBookSelectDialog extends Dialog {

    private final ArrayList<PhoneBookBean.DataBean> list;
    private final String title;
    private final AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Built in onCreate; Dialog.show() runs onCreate on first use before returning, so the adapter
     * exists by the time show() refreshes it.
     */
    private SelectAdapter adapter;

    public PhoneBookSelectDialog(Context context, int themeResId, AdapterView.OnItemClickListener onItemClickListener,
                                 ArrayList<PhoneBookBean.DataBean> list, String title) {
        super(context, themeResId);
        this.onItemClickListener = onItemClickListener;
        this.list = list;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_book_select_dialog);
        Window window = getWindow();
        // Set after setContentView so the window spans the full width and is only as tall as its
        // content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.phone_select_title)).setText(title);
        findViewById(R.id.phone_select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listView = (ListView) findViewById(R.id.phone_select_list);
        adapter = new SelectAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void show() {
        super.show();
        // The refresh comes after super.show() because the first show() is what runs onCreate and
        // creates the adapter.
        adapter.notifyDataSetChanged();
    }

    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty sheet instead of failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public PhoneBookBean.DataBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the platform two-line row; a recycled row is reused as it is, since every
                // field it shows is reset below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            PhoneBookBean.DataBean item = getItem(position);
            TextView name = (TextView) convertView.findViewById(android.R.id.text1);
            TextView info = (TextView) convertView.findViewById(android.R.id.text2);
            name.setTextColor(0xFF222222);
            info.setTextColor(0xFF888888);
            name.setText(item.RealName);
            // A missing department or duty becomes empty text; for example, DeptName null and
            // DutyName "Manager" give " Manager" with a leading space.
            info.setText((item.DeptName == null ? "" : item.DeptName) + " " + (item.DutyName == null ? "" : item.DutyName));
            return convertView;
        }
    }
}

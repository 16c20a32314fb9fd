/*
 * Shows the names in a list in a dialog that is pinned to the bottom edge. A tap on a row closes
 * the dialog and then passes the tap to the listener; the cancel button only closes it. The window
 * gravity and size are set in onCreate, after setContentView, so they are in place when the dialog
 * first appears.
 */
package com.pelsano.activity.imageloader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.activity.R;

import java.util.List;

/**
 * Choice list at the bottom of the screen, with 取消 under it. A tap on a name closes the dialog
 * and passes the tap to SelectDialogListener (position 0 for the first name).
 */
public class SelectDialog extends Dialog {

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final SelectDialogListener listener;
    private final List<String> names;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.listener = listener;
        this.names = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView; Android throws if content is
        // added first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_dialog);
        ListView list = (ListView) findViewById(R.id.select_dialog_list);
        // simple_list_item_1 rows are a single TextView, which is why the cast in getView holds.
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Centring and text colour are set on every row, new or reused.
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(0xFF333333);
                return text;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss comes first, so a listener that opens another dialog or screen does so
                // with this one already closing.
                dismiss();
                // The listener is not checked for null; a null listener throws on the first tap.
                listener.onItemClick(parent, view, position, id);
            }
        });
        findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and content height make a bottom sheet only as tall as its rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}

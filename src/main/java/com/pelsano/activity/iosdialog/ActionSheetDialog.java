/*
 * Builds a bottom sheet in a plain Dialog: builder inflates the layout and creates the dialog,
 * addSheetItem appends a text row to the item container, and show displays it. builder must be
 * called first, since the other methods use the dialog and container it creates and throw
 * NullPointerException without them. Each item's index is the container's child count when it is
 * added, so indexes run 0, 1, 2 in call order.
 */
package com.pelsano.activity.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.activity.R;

/**
 * Menu sliding up from the bottom of the screen: one line per added item, and 取消 under them.
 * Built as new ActionSheetDialog(context).builder(), then setCancelable/setCanceledOnTouchOutside,
 * addSheetItem for each item, and show(). A tap on an item closes the menu and calls the item's
 * listener with its index (0 for the first item added).
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * The only colour on offer; its ARGB value becomes the item text colour.
         */
        Blue(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    /**
     * Holds the item rows; its child count gives each new item its index.
     */
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated with a null parent, so the root's XML layout params are not applied; the window
        // layout below sets the sheet's size.
        View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_dialog, null);
        items = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        dialog = new Dialog(context);
        // Must come before setContentView, or the Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        view.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Read before addView, so the first item gets 0, and with two items already added the next
        // one gets 2.
        final int which = items.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        // The unit is sp, TextView's default for setTextSize.
        item.setTextSize(17);
        item.setTextColor(color.color);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // dismiss comes first; the listener gets the index captured when the item was
                // added, not one looked up at click time.
                listener.onClick(which);
            }
        });
        // 48 dp in pixels, cut down to a whole number by the cast: density 2.0 gives 96 px, and
        // 1.5 gives 72 px.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return this;
    }

    public void show() {
        dialog.show();
    }
}

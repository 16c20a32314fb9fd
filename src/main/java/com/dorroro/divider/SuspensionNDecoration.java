/*
 * Reserves titleHeight above each row that has a non-null title and paints the title there in
 * onDraw, beneath the row content. onDrawOver then paints the first visible row's title on top, at
 * the top edge of the list. Sizes come from screen density: 30dp bands, a 10dp text inset and 14sp
 * text. Positions outside the list, including NO_POSITION (-1), get no title.
 */
package com.dorroro.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.dorroro.bean.OrganizationProduct;

import java.util.List;

/**
 * Section titles of the organisation list: each row is one section (Classify) and gets its title
 * in a band above it; the title of the section at the top stays pinned there until the next
 * section's band pushes it out. Reads the caller's list, so refilling it in place is enough.
 */
public class SuspensionNDecoration extends RecyclerView.ItemDecoration {

    private final List<OrganizationProduct.Classify> classifies;
    private final int titleHeight;
    private final int textMargin;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuspensionNDecoration(Context context, List<OrganizationProduct.Classify> classifies) {
        this.classifies = classifies;
        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 3 gives a 90 px band and a 30 px margin; the int cast drops any
        // fraction.
        titleHeight = (int) (30 * density);
        textMargin = (int) (10 * density);
        bgPaint.setColor(0xFFF0F0F0);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    private String titleAt(int position) {
        // The range check covers NO_POSITION (-1) and any position past the end of the list.
        return position >= 0 && position < classifies.size() ? classifies.get(position).title : null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (titleAt(parent.getChildAdapterPosition(view)) != null) {
            outRect.top = titleHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            String title = titleAt(parent.getChildAdapterPosition(child));
            if (title != null) {
                // Paints into the gap that getItemOffsets left directly above the child.
                drawTitle(c, parent, child.getTop() - titleHeight, title);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        String title = titleAt(parent.getChildAdapterPosition(first));
        if (title == null) {
            return;
        }
        // Example: titleHeight 90 and first child bottom 200 keep top at 0; a bottom of 50 gives
        // -40, so the band slides up as the section leaves. Only the first child matters, since
        // each row is its own section.
        int top = Math.min(0, first.getBottom() - titleHeight);
        drawTitle(c, parent, top, title);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String title) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, top + titleHeight, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Same centring as the sticky headers: the baseline is top plus half of (height minus
        // fm.bottom minus fm.top).
        c.drawText(title, left + textMargin, top + (titleHeight - fm.bottom - fm.top) / 2f, textPaint);
    }
}

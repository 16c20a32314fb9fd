/*
 * Adds drawn headers to the grouping in BaseDecoration. onDrawOver runs after the rows are drawn,
 * so each band it paints sits on top of row content. It paints a band with the group name for each
 * visible row that starts a group, and for the first visible row wherever it falls in its group.
 * Each band is recorded in mHeaderRects so a tap can find it. The Builder writes fields directly,
 * and build() returns that same instance, so setters called after build() still change it.
 */
package com.dorroro.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Text group headers whose current header stays pinned at the top of the list until the next
 * group's header pushes it out. Built with Builder.init(GroupListener)...build().
 */
public class StickyDecoration extends BaseDecoration {

    private final GroupListener mGroupListener;
    private final Paint mGroupPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextSideMargin;

    private StickyDecoration(GroupListener groupListener) {
        mGroupListener = groupListener;
    }

    @Override
    public String getGroupName(int position) {
        return mGroupListener.getGroupName(position);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Cleared each frame so taps match only the headers drawn now, not bands of rows that have
        // scrolled away.
        mHeaderRects.clear();
        mGroupPaint.setColor(mGroupBackground);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The adapter's item count bounds the look-ahead at position + 1.
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = getGroupName(position);
            // The first visible child always gets a header, even in the middle of a group; that is
            // what pins the current group's name at the top.
            if (name == null || (i != 0 && !isFirstInGroup(position))) {
                continue;
            }
            // The first visible row's header is pinned at the top; the last row of a group pushes
            // it up as it scrolls away.
            int bottom = Math.max(mGroupHeight, child.getTop());
            // Example: mGroupHeight 40, first child with top -100 and bottom 25, next row in
            // another group; max gives 40, 25 is smaller, so the band spans -15 to 25 and slides
            // out.
            if (position + 1 < itemCount && !name.equals(getGroupName(position + 1)) && child.getBottom() < bottom) {
                bottom = child.getBottom();
            }
            // For a pinned header this gives 0 to mGroupHeight; for a later group's first row, the
            // band fills the gap that getItemOffsets left above it.
            int top = bottom - mGroupHeight;
            c.drawRect(left, top, right, bottom, mGroupPaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // fm.top is negative and fm.bottom positive, so this baseline puts the middle of the
            // glyph box at the middle of the band.
            float baseline = top + (mGroupHeight - fm.bottom - fm.top) / 2f;
            c.drawText(name, left + mTextSideMargin, baseline, mTextPaint);
            // Keyed by adapter position; a tap inside this rect reports that position to the click
            // listener.
            mHeaderRects.put(position, new Rect(left, top, right, bottom));
        }
    }

    public interface GroupListener {
        /**
         * The group of the row at position, or null when there is none.
         */
        String getGroupName(int position);
    }

    public static class Builder {
        private final StickyDecoration mDecoration;

        private Builder(GroupListener listener) {
            mDecoration = new StickyDecoration(listener);
        }

        /**
         * The only way to create an instance; values left unset stay 0, so without setGroupHeight
         * the headers take no space.
         */
        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupBackground(int color) {
            mDecoration.mGroupBackground = color;
            return this;
        }

        public Builder setGroupHeight(int height) {
            mDecoration.mGroupHeight = height;
            return this;
        }

        public Builder setDivideColor(int color) {
            mDecoration.mDivideColor = color;
            return this;
        }

        public Builder setDivideHeight(int height) {
            mDecoration.mDivideHeight = height;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            mDecoration.mTextPaint.setColor(color);
            return this;
        }

        public Builder setGroupTextSize(int size) {
            mDecoration.mTextPaint.setTextSize(size);
            return this;
        }

        public Builder setTextSideMargin(int margin) {
            mDecoration.mTextSideMargin = margin;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            mDecoration.mOnGroupClickListener = listener;
            return this;
        }

        public StickyDecoration build() {
            return mDecoration;
        }
    }
}

package com.dorroro.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Groups consecutive rows that share a group name: the first row of a group gets a header band
 * of mGroupHeight above it, the other rows a divider of mDivideHeight. Subclasses draw the
 * headers (recording where, so a tap on a header reaches the OnGroupClickListener).
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {

    protected int mGroupHeight;
    protected int mGroupBackground = 0xFFF0F0F0;
    protected int mDivideColor = 0xFFF0F0F0;
    protected int mDivideHeight;
    protected OnGroupClickListener mOnGroupClickListener;
    protected final Paint mDividePaint = new Paint();
    /** header band drawn last frame, by adapter position of the row it belongs to */
    protected final SparseArray<Rect> mHeaderRects = new SparseArray<>();
    private boolean mTouchAttached;

    /**
     * The group of the row at position, or null when there is none.
     */
    public abstract String getGroupName(int position);

    protected boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = getGroupName(position);
        return name != null && !name.equals(getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || getGroupName(position) == null) {
            return;
        }
        outRect.top = isFirstInGroup(position) ? mGroupHeight : mDivideHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        mDividePaint.setColor(mDivideColor);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || getGroupName(position) == null || isFirstInGroup(position)) {
                continue;
            }
            c.drawRect(left, child.getTop() - mDivideHeight, right, child.getTop(), mDividePaint);
        }
        attachClick(parent);
    }

    private void attachClick(RecyclerView parent) {
        if (mTouchAttached || mOnGroupClickListener == null) {
            return;
        }
        mTouchAttached = true;
        final GestureDetector detector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < mHeaderRects.size(); i++) {
                    if (mHeaderRects.valueAt(i).contains((int) e.getX(), (int) e.getY())) {
                        mOnGroupClickListener.onClick(mHeaderRects.keyAt(i), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return detector.onTouchEvent(e);
            }
        });
    }

    public interface OnGroupClickListener {
        /**
         * @param position adapter position of the row the tapped header belongs to
         * @param id       id of the tapped view inside the header (0: the header itself)
         */
        void onClick(int position, int id);
    }
}

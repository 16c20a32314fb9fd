package com.pelsano.activity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Sideways-scrolling bar of column tabs. The left and right shades show only while there are tabs
 * hidden beyond that edge.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
    private View content;
    private ImageView leftShade;
    private ImageView rightShade;

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * content is the row of tabs inside this view; leftShade and rightShade are the edge shades.
     * The remaining arguments are the caller's screen, its width and the surrounding column bar.
     */
    public void setParam(Activity activity, int screenWidth, View content, ImageView leftShade,
                         ImageView rightShade, View moreColumns, View column) {
        this.content = content;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        updateShades();
    }

    private void updateShades() {
        if (content == null) {
            return;
        }
        leftShade.setVisibility(getScrollX() > 0 ? VISIBLE : GONE);
        rightShade.setVisibility(content.getWidth() > getScrollX() + getWidth() ? VISIBLE : GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades();
    }
}

/*
 * Decides whether to take over a drag by comparing how far it has moved sideways with how far it
 * has moved vertically.
 */
package com.pelsano.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly sideways drags to its children (e.g. the banner pager), so only
 * mostly vertical drags scroll it.
 */
public class ScrollViewExtend extends ScrollView {
    private float lastX, lastY, xDistance, yDistance;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Absolute steps since ACTION_DOWN are summed, so back-and-forth movement adds up
                // rather than cancelling out.
                xDistance += Math.abs(ev.getX() - lastX);
                yDistance += Math.abs(ev.getY() - lastY);
                lastX = ev.getX();
                lastY = ev.getY();
                // While sideways movement leads, for example 40 across against 10 down, the drag
                // is never intercepted and stays with the child. Otherwise ScrollView's own rule
                // decides.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

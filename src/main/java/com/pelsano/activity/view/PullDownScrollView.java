package com.pelsano.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container whose content can be pulled down to refresh. The header comes from
 * setPullDownElastic and sits above the content; pulling it fully into view and letting go calls
 * RefreshListener.onRefresh, and finishRefresh hides it again.
 */
public class PullDownScrollView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener;
    private PullDownElasticImp elastic;

    public PullDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullDownElastic(PullDownElasticImp elastic) {
        this.elastic = elastic;
        addView(elastic.view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Hides the header; text (e.g. the update time) is shown in it on the next pull. */
    public void finishRefresh(String text) {
        elastic.finish(text);
    }

    /** The content is at its top when none of it can scroll further up. */
    private boolean atTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != elastic.view && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (elastic.onTouch(ev, refreshListener != null && atTop())) {
            case PullDownElasticImp.START:
                // The content stops handling this gesture (no click, no scroll).
                int action = ev.getAction();
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                ev.setAction(action);
                return true;
            case PullDownElasticImp.PULLING:
                return true;
            case PullDownElasticImp.REFRESH:
                refreshListener.onRefresh();
                return true;
            default:
                return super.dispatchTouchEvent(ev);
        }
    }
}

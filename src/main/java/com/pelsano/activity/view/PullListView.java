package com.pelsano.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh. Its first header (position 0) is the pull header, so the rows
 * start at position 1. While refreshing is enabled (setonRefreshListener(listener, true)) and the
 * list is at its top, pulling the header fully into view and letting go calls
 * OnRefreshListener.onRefresh; onRefreshComplete hides the header again. Loading further pages is
 * left to the screens' own OnScrollListener.
 */
public class PullListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final PullDownElasticImp header;
    private OnRefreshListener refreshListener;
    private boolean isRefreshable;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullDownElasticImp(context);
        addHeaderView(header.view, null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener, boolean isRefreshable) {
        this.refreshListener = refreshListener;
        this.isRefreshable = isRefreshable;
    }

    public void onRefreshComplete() {
        header.finish(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean canPull = isRefreshable && refreshListener != null && !canScrollList(-1);
        switch (header.onTouch(ev, canPull)) {
            case PullDownElasticImp.START:
                // The list stops handling this gesture (no item click, no scroll).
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

package com.pelsano.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pull-down header of PullDownScrollView and PullListView. It hides above the content (negative
 * top padding), follows the finger at half speed while pulled, says whether letting go refreshes,
 * and stays fully shown while the refresh runs. It also tracks the pull gesture for its host.
 */
public class PullDownElasticImp {
    /** onTouch results for the host view. */
    static final int PASS = 0, PULLING = 1, START = 2, REFRESH = 3;

    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    final TextView view;
    private final int touchSlop;
    private int state = DONE;
    private String lastUpdate = "";
    private float downY;
    private boolean pulling;

    public PullDownElasticImp(Context context) {
        view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setLines(2);
        view.setTextColor(0xFF666666);
        view.setPadding(0, 0, 0, (int) (8 * context.getResources().getDisplayMetrics().density));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hide();
    }

    /** Height of the fully shown header. */
    private int height() {
        int top = view.getPaddingTop();
        view.setPadding(0, 0, 0, view.getPaddingBottom());
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.setPadding(0, top, 0, view.getPaddingBottom());
        return view.getMeasuredHeight();
    }

    private void setState(int state, int topPadding) {
        this.state = state;
        String tip = state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新";
        view.setText(lastUpdate.length() == 0 ? tip : tip + "\n" + lastUpdate);
        view.setPadding(0, topPadding, 0, view.getPaddingBottom());
    }

    void hide() {
        setState(DONE, -height());
    }

    boolean isRefreshing() {
        return state == REFRESHING;
    }

    /** Ends a refresh; text (may be null) is shown under the tip from then on. */
    void finish(String text) {
        if (text != null) {
            lastUpdate = text;
        }
        hide();
    }

    /**
     * Feeds a touch event that reaches the host. canPull says whether the host's content is at its
     * top. Returns PASS when the host handles the event itself, START when a pull begins (the host
     * cancels its own handling), PULLING while the pull goes on, and REFRESH when the header was let
     * go fully shown (the host then calls its listener).
     */
    int onTouch(MotionEvent ev, boolean canPull) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return PASS;
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ((ev.getY() - downY) / 2);
                if (!pulling) {
                    if (!canPull || state == REFRESHING || ev.getY() - downY <= touchSlop) {
                        return PASS;
                    }
                    pulling = true;
                    movePull(pulled);
                    return START;
                }
                movePull(pulled);
                return PULLING;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    return PASS;
                }
                pulling = false;
                if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(REFRESHING, 0);
                    return REFRESH;
                }
                hide();
                return PULLING;
            default:
                return pulling ? PULLING : PASS;
        }
    }

    private void movePull(int pulled) {
        int h = height();
        pulled = Math.max(pulled, 0);
        setState(pulled >= h ? RELEASE : PULL, pulled - h);
    }
}

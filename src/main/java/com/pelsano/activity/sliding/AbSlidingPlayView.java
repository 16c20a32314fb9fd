/*
 * The pages list holds the pages; the PagerAdapter reads it for the ViewPager, and each page has a
 * dot in pageLine at the same index, which onPageSelected recolours. The constructor puts the
 * pager and the page line into the frame with super.addView, while the overridden addView(View)
 * and removeAllViews work on pages only. Auto-play is a Runnable posted on this view that posts
 * itself again every PLAY_DELAY ms.
 */
package com.pelsano.activity.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel. addView adds a page and removeAllViews removes every page; startPlay turns to
 * the next page every few seconds (after the last comes the first) until stopPlay. A row of dots
 * along the bottom (the page line) marks the page shown.
 */
public class AbSlidingPlayView extends FrameLayout {
    /**
     * Milliseconds between page turns; also the wait before the first turn after startPlay.
     */
    private static final long PLAY_DELAY = 4000;

    private final List<View> pages = new ArrayList<View>();
    private final ViewPager pager;
    private final LinearLayout pageLine;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Lets notifyDataSetChanged drop pages no longer in the list (POSITION_NONE), while
            // pages still present keep their place.
            int position = pages.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }
    };

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                // Wraps to the first page: with 3 pages, item 2 goes to (2 + 1) % 3 = 0. With one
                // page or none nothing turns, but the Runnable still posts itself again, so play
                // goes on once pages are added.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, PLAY_DELAY);
        }
    };

    public AbSlidingPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markPage(position);
            }
        });
        super.addView(pager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageLine = new LinearLayout(context);
        int pad = dp(6);
        pageLine.setPadding(pad, pad, pad, pad);
        super.addView(pageLine, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    private int dp(int dp) {
        // Truncates, e.g. at density 1.5, 6 dp gives 9 px and 3 dp gives 4 (4.5 cut).
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** Adds a page (and its dot) after the others. */
    @Override
    public void addView(View page) {
        pages.add(page);
        View dot = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
        params.leftMargin = params.rightMargin = dp(3);
        pageLine.addView(dot, params);
        adapter.notifyDataSetChanged();
        // Recolours all dots, so the new one gets the inactive colour and the current page keeps
        // the white one.
        markPage(pager.getCurrentItem());
    }

    /** Removes every page. */
    @Override
    public void removeAllViews() {
        pages.clear();
        pageLine.removeAllViews();
        // Pages no longer in the list leave the pager here, because getItemPosition now reports
        // them missing.
        adapter.notifyDataSetChanged();
    }

    /** Places the page line at the bottom, left, centre or right as gravity says. */
    public void setPageLineHorizontalGravity(int gravity) {
        LayoutParams params = (LayoutParams) pageLine.getLayoutParams();
        // Keeps BOTTOM and replaces only the horizontal part, e.g. Gravity.CENTER_HORIZONTAL
        // centres the dots.
        params.gravity = Gravity.BOTTOM | gravity;
        pageLine.setLayoutParams(params);
    }

    public void startPlay() {
        // Removing first keeps repeated startPlay calls from running two timers at once.
        removeCallbacks(playNext);
        postDelayed(playNext, PLAY_DELAY);
    }

    public void stopPlay() {
        removeCallbacks(playNext);
    }

    private void markPage(int position) {
        for (int i = 0; i < pageLine.getChildCount(); i++) {
            // A new oval for each dot on every call: white for the current page, and black at
            // alpha 0x80 (about half) for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80000000);
            pageLine.getChildAt(i).setBackground(dot);
        }
    }
}

/*
 * Builds the bar in code: three TextViews and a one-pixel line are added to this FrameLayout, all
 * sized and coloured from a TitleBarLightStyle created in the constructor. The attrs reach only
 * FrameLayout itself. The left and right views sit at the start and end edges, and the title is
 * centred on the whole bar, not between the buttons. Each child's click comes back to this class,
 * which routes it to the single listener set with setOnTitleBarListener.
 */
package com.dorroro.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Title bar: a left button (back icon and/or text), a centred title and a right button, with a
 * line underneath, drawn in the TitleBarLightStyle colours. Taps go to the OnTitleBarListener.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private final View lineView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ITitleBarStyle style = new TitleBarLightStyle();
        // A style height of zero or less falls back to 48dp. The same height is given to each text
        // view, so their text centres vertically in the bar.
        int height = style.getTitleBarHeight() > 0 ? style.getTitleBarHeight() : dp(48);
        int padding = dp(12);

        leftView = new TextView(context);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(padding, 0, padding, 0);
        leftView.setCompoundDrawablePadding(dp(4));
        leftView.setTextColor(style.getLeftViewColor());
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getLeftViewSize());
        leftView.setBackgroundResource(style.getLeftViewBackground());
        // The style's back icon shows until a screen sets another left icon (or none).
        leftView.setCompoundDrawablesWithIntrinsicBounds(style.getBackIconResource(), 0, 0, 0);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setTextColor(style.getTitleViewColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getTitleViewSize());
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.setPadding(padding, 0, padding, 0);
        rightView.setCompoundDrawablePadding(dp(4));
        rightView.setTextColor(style.getRightViewColor());
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.getRightViewSize());
        rightView.setBackgroundResource(style.getRightViewBackground());
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        lineView = new View(context);
        lineView.setBackgroundColor(style.getLineBackgroundColor());
        lineView.setVisibility(style.getLineVisibility() ? VISIBLE : GONE);
        // The line is one pixel tall whatever the screen density, and it spans the full width at
        // the bottom edge.
        addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));

        setBackgroundColor(style.getBackgroundColor());
        setMinimumHeight(height);

        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    /**
     * Converts dp to pixels for the current display and truncates the result: at density 2.75,
     * 12dp gives 33px and 4dp gives 11px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored. The views are told apart by identity, not by id.
        if (listener == null) {
            return;
        }
        if (v == leftView) {
            listener.onLeftClick(v);
        } else if (v == titleView) {
            listener.onTitleClick(v);
        } else if (v == rightView) {
            listener.onRightClick(v);
        }
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftTitle(CharSequence text) {
        leftView.setText(text);
    }

    public void setRightTitle(CharSequence text) {
        rightView.setText(text);
    }

    /**
     * A null drawable removes the left icon, including the style's back icon set in the
     * constructor.
     */
    public void setLeftIcon(Drawable drawable) {
        leftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightIcon(Drawable drawable) {
        // The icon is placed at the end of the right view's text.
        rightView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}

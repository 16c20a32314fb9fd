/*
 * Splits its height into 27 equal cells, one per character of LETTERS, and draws each letter
 * centred in its cell. Touch down and move map the finger's y to a cell, highlight that cell and
 * notify the listener only when the cell changes. Lifting or cancelling clears the highlight.
 * touchedIndex is the state shared between touch handling and drawing.
 */
package com.dorroro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index ("#", A-Z) beside the phone book. Touching or sliding over a letter hands
 * it to the OnGetLetterListener, once per letter change.
 */
public class RepertoryView extends View {

    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGetLetterListener onGetLetterListener;
    private int touchedIndex = -1;

    public RepertoryView(Context context) {
        this(context, null);
    }

    public RepertoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepertoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnGetLetterListener(OnGetLetterListener onGetLetterListener) {
        this.onGetLetterListener = onGetLetterListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // FontMetrics top is negative and bottom is positive, so subtracting both centres the
        // glyph box vertically within the cell.
        float baselineOffset = (cellHeight - fm.bottom - fm.top) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? 0xFF18B4ED : 0xFF666666);
            canvas.drawText(String.valueOf(LETTERS[i]), x, cellHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales y to a cell index. At height 540 each cell is 20px, so y = 45 gives 2.25,
                // which is cell 2, the letter 'B'. Clamping keeps a finger that slides above or
                // below the view on the first or last letter.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Only a change of cell notifies the listener, so sliding within one cell fires
                // once.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (onGetLetterListener != null) {
                        // The listener's return value is not used here.
                        onGetLetterListener.OnGetLetter(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for the down event keeps the later move and up events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 lets the next touch on the same letter notify the listener
                // again.
                touchedIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnGetLetterListener {
        /**
         * @return true when the list moved to the letter
         */
        boolean OnGetLetter(char letter);
    }
}

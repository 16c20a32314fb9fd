/*
 * Stand-in for the WheelPicker library's WheelView (com.zyyoona7.wheel.WheelView), which no
 * registry serves: a NumberPicker wheel that shows each item's toString() and answers which item
 * is selected. Inflated from layouts, so it keeps the (Context, AttributeSet) constructor.
 */
package com.zyyoona7.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends NumberPicker {

    private final List<T> data = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are picked by turning the wheel, not typed in.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setData(new ArrayList<T>());
    }

    public void setData(List<T> items) {
        data.clear();
        data.addAll(items);
        String[] texts = new String[Math.max(1, data.size())];
        texts[0] = "";
        for (int i = 0; i < data.size(); i++) {
            texts[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(false);
    }

    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(getValue());
    }

    public int getSelectedItemPosition() {
        return getValue();
    }
}

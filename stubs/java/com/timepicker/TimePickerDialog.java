/*
 * Stand-in for the wheel time picker library (com.timepicker.TimePickerDialog), which no registry
 * serves. A support DialogFragment with a title bar (cancel, title, sure) over one NumberPicker per
 * column; every column is limited so the picked time stays within the min/max millis, and "sure"
 * hands the picked time to the OnDateSetListener.
 */
package com.timepicker;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.timepicker.data.Type;
import com.timepicker.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private Builder config = new Builder();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private Calendar selected;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getActivity());
        bar.setBackgroundColor(config.themeColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText(config.cancelText);
        TextView title = barText(config.titleText);
        title.setGravity(Gravity.CENTER);
        TextView sure = barText(config.sureText);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(getActivity());
        columns.setGravity(Gravity.CENTER);
        String[] units = {config.yearText, config.monthText, config.dayText, config.hourText, config.minuteText};
        for (int i = 0; i < FIELDS.length; i++) {
            pickers[i] = null;
            if (i == 0 && config.type != Type.ALL) {
                continue;
            }
            final int index = i;
            NumberPicker picker = new NumberPicker(getActivity());
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Wheel text color and size are set only on Android 10 (API 29) and later, because
            // NumberPicker has no setTextColor or setTextSize before that. On older devices, the
            // selector color and text size from the Builder are ignored here. The library's own
            // wheel view takes them on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(config.selectorColor);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        config.textSize, getResources().getDisplayMetrics()));
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    select(index, newVal);
                }
            });
            pickers[i] = picker;
            columns.addView(picker);
            TextView unit = new TextView(getActivity());
            unit.setText(units[i]);
            // The normal color is used only for the unit labels beside each column. It never
            // reaches the unselected wheel items, which the library colors with it.
            unit.setTextColor(config.normalColor);
            columns.addView(unit);
        }
        root.addView(columns);

        selected = Calendar.getInstance();
        selected.setTimeInMillis(config.currentMillis);
        refresh();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.callBack != null) {
                    config.callBack.onDateSet(TimePickerDialog.this, selected.getTimeInMillis());
                }
                dismiss();
            }
        });

        dialog.setContentView(root);
        return dialog;
    }

    private TextView barText(String text) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /** A column moved: set that field (months show 1..12), keeping the day inside the month. */
    private void select(int index, int value) {
        int field = FIELDS[index];
        if (field == Calendar.MONTH) {
            value -= 1;
        }
        if (field == Calendar.DAY_OF_MONTH) {
            selected.set(field, value);
        } else {
            int day = selected.get(Calendar.DAY_OF_MONTH);
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(field, value);
            selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        refresh();
    }

    /**
     * Keeps the selection within min/max and gives each column the range left open by the columns
     * before it: a column is bounded by the min (max) value only while all earlier columns sit on
     * the min (max) value.
     */
    private void refresh() {
        long millis = Math.max(config.minMillis, Math.min(config.maxMillis, selected.getTimeInMillis()));
        selected.setTimeInMillis(millis);
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(config.minMillis);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(config.maxMillis);
        boolean atMin = true;
        boolean atMax = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int value = selected.get(field);
            int low = atMin ? min.get(field) : selected.getActualMinimum(field);
            int high = atMax ? max.get(field) : selected.getActualMaximum(field);
            NumberPicker picker = pickers[i];
            if (picker != null) {
                int shown = field == Calendar.MONTH ? 1 : 0;
                picker.setMinValue(0); // widened first, so the old max never lies below the new min
                picker.setMaxValue(high + shown);
                picker.setMinValue(low + shown);
                picker.setValue(value + shown);
                picker.setWrapSelectorWheel(config.cyclic);
            }
            atMin = atMin && value == low;
            atMax = atMax && value == high;
        }
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelText = "Cancel";
        private String sureText = "Sure";
        private String titleText = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        private String hourText = "";
        private String minuteText = "";
        private boolean cyclic = true;
        private long currentMillis = System.currentTimeMillis();
        private long minMillis = 0;
        private long maxMillis = currentMillis + 315360000000L;
        private int themeColor = 0xFF3F51B5;
        private Type type = Type.ALL;
        private int normalColor = Color.GRAY;
        private int selectorColor = Color.BLACK;
        private int textSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            sureText = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            titleText = text;
            return this;
        }

        public Builder setYearText(String text) {
            yearText = text;
            return this;
        }

        public Builder setMonthText(String text) {
            monthText = text;
            return this;
        }

        public Builder setDayText(String text) {
            dayText = text;
            return this;
        }

        public Builder setHourText(String text) {
            hourText = text;
            return this;
        }

        public Builder setMinuteText(String text) {
            minuteText = text;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            minMillis = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            maxMillis = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            currentMillis = millis;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            normalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            selectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            textSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}

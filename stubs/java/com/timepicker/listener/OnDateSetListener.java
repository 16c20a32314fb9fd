/*
 * Stand-in for the time picker library's listener (com.timepicker.listener.OnDateSetListener).
 */
package com.timepicker.listener;

import com.timepicker.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}

/*
 * setType, setLineSpacingMultiplier and isCyclic return without effect here, whereas the library
 * uses them to pick the shown fields, item spacing and wheel looping.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Stand-in for the picker library (not served): builds a date picker over DatePickerDialog.
 */
public class TimePickerBuilder {

    final Context context;
    final OnTimeSelectListener listener;
    String cancelText;
    String submitText;
    String titleText;
    Calendar startDate;
    Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        titleText = text;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        startDate = start;
        endDate = end;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, cancelText, submitText, titleText, startDate, endDate);
    }
}

/*
 * Unlike the library's wheels, a platform DatePickerDialog opens on today here, so only a day is
 * picked, whatever type the builder was given.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for the picker library (not served): a DatePickerDialog that reports the chosen day at
 * 00:00:00.
 */
public class TimePickerView {

    private final DatePickerDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener, String cancelText, String submitText,
                          String titleText, Calendar startDate, Calendar endDate) {
        Calendar now = Calendar.getInstance();
        dialog = new DatePickerDialog(context, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(titleText);
        if (startDate != null) {
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, submitText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                DatePicker picker = dialog.getDatePicker();
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                listener.onTimeSelect(day.getTime(), picker);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public DatePickerDialog getDialog() {
        return dialog;
    }
}

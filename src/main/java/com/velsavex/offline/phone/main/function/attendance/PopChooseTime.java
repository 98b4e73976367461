/*
 * Shows a popup with an hour wheel and a minute wheel and reports the chosen hour and minute as
 * ints on confirm. Item i on each wheel is the value i, so the selected wheel position is stored
 * directly as the hour or minute. The caller's defaults are copied into the fields first and then
 * used to preselect the wheels.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.listener.OnChooseTimeListener;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.List;

public class PopChooseTime extends PopupWindow {

    private static final String TAG = "PopChooseTime";
    /**
     * These fields hold wheel positions, which equal the hour and minute values because both lists
     * start at 0. They keep the defaults until a wheel reports a selection.
     */
    private int chooseHour = 0;
    private int chooseMin = 0;

    public PopChooseTime(Context context, int defaultHour, int defaultMin, OnChooseTimeListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_time, null);
        chooseHour = defaultHour;
        chooseMin = defaultMin;
        WheelPicker wheelHour = contentView.findViewById(R.id.wheel_time_hour);
        WheelPicker wheelMin = contentView.findViewById(R.id.wheel_time_min);
        TextView txtConfirm = contentView.findViewById(R.id.txt_time_confirm);
        ImageView imgClose = contentView.findViewById(R.id.img_time_close);
        imgClose.setOnClickListener(v -> dismiss()); //关闭按钮点击
        txtConfirm.setOnClickListener(v -> {
            if (listener != null) {
                // The close button skips the listener entirely, so only confirm delivers a time.
                listener.onChooseTime(chooseHour, chooseMin);
            }
            dismiss();
        });

        // Labels are padded to two digits, for example 7 becomes "07" while 15 stays "15". The
        // numbers are carried by the position, so no label is ever parsed.
        List<String> hours = new ArrayList<>();
        List<String> mins = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        for (int i = 0; i < 60; i++) {
            mins.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        wheelHour.setData(hours);
        wheelMin.setData(mins);
        wheelHour.setOnItemSelectedListener((picker, data, position) -> chooseHour = position);
        wheelMin.setOnItemSelectedListener((picker, data, position) -> chooseMin = position);
        FaceLog.d(TAG, "chooseHour=" + chooseHour + " chooseMin=" + chooseMin);
        // With animation off the wheels jump straight to the defaults. The defaults need to lie in
        // 0–23 and 0–59 to match an existing item.
        wheelHour.setSelectedItemPosition(chooseHour, false);
        wheelMin.setSelectedItemPosition(chooseMin, false);

        setContentView(contentView);
        setHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics())));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }
}

/*
 * Shows a popup with a year wheel and a month wheel, where the months offered depend on the
 * selected year through the months map. Both wheels hold Integer values, and the fields record the
 * actual year and month rather than wheel positions. The selection starts at the first year and
 * its first month. It then changes through the item-selected listeners and through the year
 * wheel's change listener, which swaps the month list, and confirm reports both values.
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
import com.velsavex.offline.phone.listener.OnChooseMonthListener;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopChooseYearMonth extends PopupWindow {

    private static final String TAG = "PopChooseYearMonth";
    /**
     * Both fields stay 0 when years is empty, and confirm then reports 0 for year and month.
     */
    private int chooseYear = 0;
    private int chooseMonth = 0;

    public PopChooseYearMonth(Context context, List<Integer> years, HashMap<Integer, List<Integer>> months, OnChooseMonthListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_year_month, null);
        WheelPicker wheelYear = contentView.findViewById(R.id.wheel_time_year);
        WheelPicker wheelMonth = contentView.findViewById(R.id.wheel_time_month);
        TextView txtConfirm = contentView.findViewById(R.id.txt_time_confirm);
        ImageView imgClose = contentView.findViewById(R.id.img_time_close);
        imgClose.setOnClickListener(v -> dismiss()); //关闭按钮点击
        txtConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChooseYearMonth(chooseYear, chooseMonth);
            }
            FaceLog.d(TAG, "chooseYear=" + chooseYear + " chooseMonth=" + chooseMonth);
            dismiss();
        });

        wheelYear.setData(years);
        // An empty years list leaves both wheels empty. Otherwise the month wheel starts with the
        // first year's months.
        wheelMonth.setData(years.size() > 0 ? months.get(years.get(0)) : new ArrayList<>());
        // The defaults match the first items shown, so confirming without scrolling is correct.
        // For example, if the first year's months are [3, 4, 5], chooseMonth starts at 3.
        if (years.size() > 0) {
            chooseYear = years.get(0);
            chooseMonth = months.get(years.get(0)).get(0);
        }
        wheelYear.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                // Replaces the month items whenever a different year settles on the wheel, and
                // takes the month the wheel now shows.
                wheelMonth.setData(months.get(years.get(i)));
                // The month is read from the new list at the position the month wheel reports
                // after the swap. For example, if the new list is [1, 2] and that position is 1,
                // chooseMonth becomes 2.
                chooseMonth = months.get(years.get(i)).get(wheelMonth.getCurrentItemPosition());
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });
        // The data object is one of the Integer items given to setData, so casting it yields the
        // year or month value itself, not its index.
        wheelYear.setOnItemSelectedListener((picker, data, position) -> chooseYear = (int) data);
        wheelMonth.setOnItemSelectedListener((picker, data, position) -> chooseMonth = (int) data);

        setContentView(contentView);
        // The popup is 400 dp high, converted to pixels in the same way as the other pickers.
        setHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics())));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }
}

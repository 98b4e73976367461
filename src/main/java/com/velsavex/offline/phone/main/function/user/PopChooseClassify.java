/*
 * Builds a bottom popup with a wheel of classification names taken from the given list. Each wheel
 * value equals the position of the entry in the list, so confirming passes list.get(value) to the
 * listener and closes the popup.
 */
package com.velsavex.offline.phone.main.function.user;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.listener.OnChooseClassifyListener;
import com.velsavex.offline.phone.view.NumberPickerView;

import java.util.List;

/**
 * Bottom popup for picking one classification from a wheel. The chosen VelsavexClassify is passed
 * to the listener.
 */
public class PopChooseClassify extends PopupWindow {

    /**
     * chooseIndex preselects an entry only when it falls within the list. Otherwise the wheel
     * keeps its default value.
     */
    public PopChooseClassify(Context context, List<VelsavexClassify> list, int chooseIndex, OnChooseClassifyListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_classify, null);
        TextView txtChooseClassifyConfirm = contentView.findViewById(R.id.txt_choose_classify_confirm);
        ImageView imgClassifyClose = contentView.findViewById(R.id.img_classify_close);
        NumberPickerView pickerClassify = contentView.findViewById(R.id.picker_classify);
        imgClassifyClose.setOnClickListener(v -> {
            dismiss();
        });

        int length = list.size();
        String[] classifyArray = new String[list.size()];
        for (int i = 0; i < length; i++) {
            classifyArray[i] = list.get(i).getClassifyName();
        }
        // An empty list leaves the wheel unconfigured, and the confirm check below does nothing in
        // that case.
        if (classifyArray.length > 0) {
            pickerClassify.setDisplayedValues(classifyArray);
            // The range 0..length-1 matches list positions. With three classifications the values
            // are 0 to 2, so getValue() is always a valid index for list.get.
            pickerClassify.setMaxValue(length - 1);
            pickerClassify.setMinValue(0);
            if (chooseIndex >= 0 && classifyArray.length > chooseIndex) {
                pickerClassify.setValue(chooseIndex);
            }
        }
        txtChooseClassifyConfirm.setOnClickListener( v -> {
            // With no listener or no classification, confirm does nothing and the popup stays open.
            if (listener != null && !list.isEmpty()) {
                listener.onChoose(list.get(pickerClassify.getValue()));
                dismiss();
            }
        });
        setContentView(contentView);
        // The height is 375 dp converted to pixels with the device's display metrics.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375,
                context.getResources().getDisplayMetrics()));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key and touch focus from the window below it.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);

    }

}

package com.velsavex.offline.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The classify picker: a NumberPicker whose value is the index of the shown name. Values may be
 * set before the range.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(null);
        if (displayedValues != null && displayedValues.length > 0) {
            setMinValue(0);
            setMaxValue(displayedValues.length - 1);
        }
        super.setDisplayedValues(displayedValues);
    }
}

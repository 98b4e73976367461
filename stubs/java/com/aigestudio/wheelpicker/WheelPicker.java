/*
 * The library's own drawn wheel is replaced here by a platform NumberPicker, and onWheelScrolled,
 * which the library fires while the wheel moves, is never called.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker library (not served): a NumberPicker over the items, shown with
 * String.valueOf.
 */
public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelSelected(newVal);
                }
                if (onItemSelectedListener != null && newVal < data.size()) {
                    onItemSelectedListener.onItemSelected(WheelPicker.this, data.get(newVal), newVal);
                }
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelScrollStateChanged(scrollState);
                }
            }
        });
    }

    public void setData(List data) {
        this.data = data;
        int position = Math.min(getValue(), Math.max(0, data.size() - 1));
        String[] values = new String[Math.max(1, data.size())];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < data.size() ? String.valueOf(data.get(i)) : "";
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(position);
    }

    public List getData() {
        return data;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    /**
     * animated is ignored here and the value jumps at once, whereas the library scrolls smoothly
     * to the item when it is true.
     */
    public void setSelectedItemPosition(int position, boolean animated) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}

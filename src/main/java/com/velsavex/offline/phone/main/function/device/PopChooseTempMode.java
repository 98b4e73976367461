/*
 * Bottom popup offering four temperature modes, each with a row, a label and a check icon. Tapping
 * any of the three views for a mode stores it as the pending mChooseTempMode and moves the check
 * icon there, without reporting anything. Only the confirm button passes the pending mode to the
 * listener and then dismisses. The close button dismisses without reporting, so the caller's mode
 * stays as it was.
 */
package com.velsavex.offline.phone.main.function.device;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.listener.OnChooseTempModeListener;
import com.velsavex.offline.phone.statics.DetectTempMode;

public class PopChooseTempMode extends PopupWindow {
    /**
     * Receives the mode on confirm. It may be null, and then confirm only dismisses.
     */
    OnChooseTempModeListener onChooseTempModeListener;
    /**
     * Pending choice, starting at the caller's mode. If that value matches no case in setTempMode,
     * it stays unchanged until the user picks a mode, and confirming returns it as given.
     */
    int mChooseTempMode;
    private final ImageView iv_choose_temp_only_temp;
    private final ImageView iv_choose_temp_temp_detect;
    private final ImageView iv_choose_temp_detect_temp;
    private final ImageView iv_choose_temp_close;

    public PopChooseTempMode(Context context, int tempMode, OnChooseTempModeListener onChooseTempModeListener) {
        this.onChooseTempModeListener = onChooseTempModeListener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_temp_mode, null);

        LinearLayout ll_choose_temp_only_temp = contentView.findViewById(R.id.ll_choose_temp_only_temp);
        LinearLayout ll_choose_temp_temp_detect = contentView.findViewById(R.id.ll_choose_temp_temp_detect);
        LinearLayout ll_choose_temp_detect_temp = contentView.findViewById(R.id.ll_choose_temp_detect_temp);
        LinearLayout ll_choose_temp_close_temp = contentView.findViewById(R.id.ll_choose_temp_close_temp);

        TextView tv_choose_temp_only_temp = contentView.findViewById(R.id.tv_only_temp);
        TextView tv_choose_temp_temp_detect = contentView.findViewById(R.id.tv_temp_detect);
        TextView tv_choose_temp_detect_temp = contentView.findViewById(R.id.tv_detect_temp);
        TextView tv_choose_temp_close_temp = contentView.findViewById(R.id.tv_close_temp);

        iv_choose_temp_only_temp = contentView.findViewById(R.id.iv_choose_temp_only_temp);
        iv_choose_temp_temp_detect = contentView.findViewById(R.id.iv_choose_temp_temp_detect);
        iv_choose_temp_detect_temp = contentView.findViewById(R.id.iv_choose_temp_detect_temp);
        iv_choose_temp_close = contentView.findViewById(R.id.iv_choose_temp_close);

        // The icons must be looked up before this call, because setTempMode draws on them.
        mChooseTempMode = tempMode;
        setTempMode(mChooseTempMode);

        // The label, row and icon of each mode get the same handler, so a tap anywhere on that
        // entry selects it.
        tv_choose_temp_only_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_ONLY_TEMP;
            setCheck(iv_choose_temp_only_temp);

        });
        ll_choose_temp_only_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_ONLY_TEMP;
            setCheck(iv_choose_temp_only_temp);

        });
        iv_choose_temp_only_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_ONLY_TEMP;
            setCheck(iv_choose_temp_only_temp);
        });
        tv_choose_temp_temp_detect.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_AFTER_TEMP;
            setCheck(iv_choose_temp_temp_detect);

        });
        ll_choose_temp_temp_detect.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_AFTER_TEMP;
            setCheck(iv_choose_temp_temp_detect);

        });
        iv_choose_temp_temp_detect.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_AFTER_TEMP;

            setCheck(iv_choose_temp_temp_detect);

        });
        tv_choose_temp_detect_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_BEFORE_TEMP;
            setCheck(iv_choose_temp_detect_temp);

        });
        ll_choose_temp_detect_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_BEFORE_TEMP;
            setCheck(iv_choose_temp_detect_temp);

        });
        iv_choose_temp_detect_temp.setOnClickListener(view -> {
            mChooseTempMode = DetectTempMode.MODE_DETECT_BEFORE_TEMP;

            setCheck(iv_choose_temp_detect_temp);

        });
        // The value 3 is paired with the close icon here and in setTempMode.
        tv_choose_temp_close_temp.setOnClickListener(view -> {
            mChooseTempMode = 3;
            setCheck(iv_choose_temp_close);

        });
        ll_choose_temp_close_temp.setOnClickListener(view -> {
            mChooseTempMode = 3;
            setCheck(iv_choose_temp_close);

        });
        iv_choose_temp_close.setOnClickListener(view -> {
            mChooseTempMode = 3;

            setCheck(iv_choose_temp_close);
        });

        // Closing discards the pending choice, since the listener is called only from the confirm
        // button.
        contentView.findViewById(R.id.img_close).setOnClickListener(view -> {
            dismiss();
        });

        // The listener runs before dismiss, so the caller has its new mode when its dismiss
        // handler runs.
        contentView.findViewById(R.id.tv_certain).setOnClickListener(view -> {
            if (onChooseTempModeListener != null)
                onChooseTempModeListener.onTempModeChoose(mChooseTempMode);
            dismiss();
        });
        setContentView(contentView);
        // The height is given in dp and converted to pixels for this display.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 390, context.getResources().getDisplayMetrics()));
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }


    private void unCheckAll() {
        iv_choose_temp_only_temp.setImageResource(R.mipmap.icon_temp_mode_uncheck);
        iv_choose_temp_temp_detect.setImageResource(R.mipmap.icon_temp_mode_uncheck);
        iv_choose_temp_detect_temp.setImageResource(R.mipmap.icon_temp_mode_uncheck);
        iv_choose_temp_close.setImageResource(R.mipmap.icon_temp_mode_uncheck);
    }


    /**
     * Clears all four icons first, so exactly one shows the checked image afterwards.
     */
    private void setCheck(ImageView imageView) {
        unCheckAll();
        imageView.setImageResource(R.mipmap.icon_temp_mode_check);
    }


    /**
     * Draws the check for a given mode. A value with no matching case leaves every icon as the
     * layout defined it.
     */
    private void setTempMode(int tempMode) {
        switch (tempMode) {
            case DetectTempMode.MODE_ONLY_TEMP:
                setCheck(iv_choose_temp_only_temp);
                break;
            case DetectTempMode.MODE_DETECT_AFTER_TEMP:
                setCheck(iv_choose_temp_temp_detect);
                break;
            case 3:
                setCheck(iv_choose_temp_close);
                break;
            case DetectTempMode.MODE_DETECT_BEFORE_TEMP:
                setCheck(iv_choose_temp_detect_temp);
                break;
        }
    }
}

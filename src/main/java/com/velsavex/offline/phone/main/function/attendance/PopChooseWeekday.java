/*
 * Shows a popup with seven day rows that the user can switch on and off, and reports the resulting
 * day-to-flag map on confirm. Each row's tag carries its day number, 1 for Monday through 7 for
 * Sunday. The constructor copies the caller's map and paints each row's initial selected state
 * from it. onClick toggles a row and writes its new state under that day number, and confirm
 * passes the working map to the listener.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.listener.OnChooseWeekdayListener;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.HashMap;
import java.util.Map;

public class PopChooseWeekday extends PopupWindow implements View.OnClickListener {

    private static final String TAG = "PopChooseWeekday";
    /**
     * Working map from day number to selected flag. Because the caller's entries are copied in,
     * toggles do not change defaultWeekday itself.
     */
    private final HashMap<Integer, Boolean> newChoose = new HashMap<>();

    public PopChooseWeekday(Context context, HashMap<Integer, Boolean> defaultWeekday, OnChooseWeekdayListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_weekday, null);
        // The clear runs before the copy, so only the caller's entries are present at start.
        newChoose.clear();
        newChoose.putAll(defaultWeekday);
        TextView txtConfirm = contentView.findViewById(R.id.txt_weekday_confirm);        //确认按钮
        ImageView imgClose = contentView.findViewById(R.id.img_weekday_close);          //关闭按钮
        RelativeLayout layMon = contentView.findViewById(R.id.lay_monday);  //周一
        RelativeLayout layTue = contentView.findViewById(R.id.lay_tuesday);  //周二
        RelativeLayout layWed = contentView.findViewById(R.id.lay_wednesday);  //周三
        RelativeLayout layThu = contentView.findViewById(R.id.lay_thursday);  //周四
        RelativeLayout layFri = contentView.findViewById(R.id.lay_friday);  //周五
        RelativeLayout laySat = contentView.findViewById(R.id.lay_saturday);  //周六
        RelativeLayout laySun = contentView.findViewById(R.id.lay_sunday);  //周日

        // onClick reads these tags back as map keys, so each tag has to agree with the switch case
        // below that paints the same row.
        layMon.setTag(1);
        layTue.setTag(2);
        layWed.setTag(3);
        layThu.setTag(4);
        layFri.setTag(5);
        laySat.setTag(6);
        laySun.setTag(7);
        // Keys outside 1–7 match no case and paint nothing, but they are still in newChoose and go
        // back to the listener. A day missing from the map starts unselected and gets an entry
        // only once it is tapped.
        for (Map.Entry<Integer, Boolean> entry : defaultWeekday.entrySet()) {
            switch (entry.getKey()) {
                case 1:
                    layMon.setSelected(entry.getValue());
                    break;
                case 2:
                    layTue.setSelected(entry.getValue());
                    break;
                case 3:
                    layWed.setSelected(entry.getValue());
                    break;
                case 4:
                    layThu.setSelected(entry.getValue());
                    break;
                case 5:
                    layFri.setSelected(entry.getValue());
                    break;
                case 6:
                    laySat.setSelected(entry.getValue());
                    break;
                case 7:
                    laySun.setSelected(entry.getValue());
                    break;
            }
        }

        layMon.setOnClickListener(this);
        layTue.setOnClickListener(this);
        layWed.setOnClickListener(this);
        layThu.setOnClickListener(this);
        layFri.setOnClickListener(this);
        laySat.setOnClickListener(this);
        laySun.setOnClickListener(this);

        imgClose.setOnClickListener(v -> dismiss()); //关闭按钮点击
        // The listener receives newChoose itself rather than a copy. The close button dismisses
        // without reporting.
        txtConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChooseWeekday(newChoose);
            }
            dismiss();
        });

        setContentView(contentView);
        // Taller than the other pickers: 480 dp converted to pixels.
        setHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, context.getResources().getDisplayMetrics())));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }

    @Override
    public void onClick(View v) {
        // The view's selected state decides the new value, and the map follows it. For example,
        // tapping an unselected Wednesday stores 3 → true, and tapping it again stores 3 → false,
        // so the entry stays in the map with false.
        v.setSelected(!v.isSelected());
        // The cast unboxes the Integer tag set in the constructor.
        newChoose.put((int) v.getTag(), v.isSelected());
        FaceLog.d(TAG, newChoose.toString());
    }
}

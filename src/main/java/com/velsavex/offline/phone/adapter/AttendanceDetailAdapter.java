/*
 * Binds one person's attendance record per day into a list row. Day-off rows hide the whole
 * punch-data block and show only a grey day-off label. Other rows show an absence label, the
 * morning and afternoon punch times, and late or early-leave minutes. Each of these parts is shown
 * or hidden from the item's flags and values.
 */
package com.velsavex.offline.phone.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;

import java.util.List;

public class AttendanceDetailAdapter extends BaseQuickAdapter<PersonAttendanceDetailLog, BaseViewHolder> {


    public AttendanceDetailAdapter(int layoutResId, @Nullable List<PersonAttendanceDetailLog> data) {
        super(layoutResId, data);
    }

    /**
     * BRVAH calls this for every bound row, and rows are recycled. Each visibility and colour is
     * therefore set on both branches, so a row never keeps the look of the item it showed before.
     * In BRVAH, setGone(id, true) makes the view visible and false makes it gone.
     */
    @Override
    protected void convert(BaseViewHolder helper, PersonAttendanceDetailLog item) {
        helper.setText(R.id.txt_attendance_detail_date, item.getAttendance_date());
        // On a day off the punch-data layout is removed, and the absence text view is reused to
        // show the day-off label in opaque grey.
        boolean isDayOff = item.getIsDayOff();
        if (isDayOff){
            helper.setGone(R.id.lay_attendance_detail_data, false);
            helper.setGone(R.id.txt_attendance_detail_absence, true);
            helper.setText(R.id.txt_attendance_detail_absence, R.string.attendance_day_off);
            helper.setTextColor(R.id.txt_attendance_detail_absence, 0xff999999);
        } else {
            // On a working day the data layout is shown, and the absence label appears only when
            // the item is flagged absent. The label is drawn in opaque red.
            helper.setGone(R.id.lay_attendance_detail_data, true);
            helper.setGone(R.id.txt_attendance_detail_absence, item.getIs_absence());
            helper.setText(R.id.txt_attendance_detail_absence, R.string.attendance_absence);
            helper.setTextColor(R.id.txt_attendance_detail_absence, 0xffff5555);
            // The late and early-leave views are visible only for a positive number of minutes. A
            // zero or negative value hides them.
            helper.setGone(R.id.txt_attendance_detail_late_time, item.getAttendance_late_time()> 0);
            helper.setGone(R.id.txt_attendance_detail_early_time, item.getAttendance_early_leave() > 0);
            // An empty or null morning time counts as a missed punch: the label becomes the
            // start-time prefix plus the miss text, drawn in red. A real time is drawn in grey.
            if (TextUtils.isEmpty(item.getAttendance_morning())){
                helper.setText(R.id.txt_attendance_detail_start_time,
                        mContext.getString(R.string.attendance_real_start_time) +
                                mContext.getString(R.string.attendance_miss));
                helper.setTextColor(R.id.txt_attendance_detail_start_time, 0xffff5555);
            } else {
                helper.setText(R.id.txt_attendance_detail_start_time,
                        mContext.getString(R.string.attendance_real_start_time) +
                                item.getAttendance_morning());
                helper.setTextColor(R.id.txt_attendance_detail_start_time, 0xff999999);
            }
            // The afternoon punch follows the same rule as the morning one, using the end-time
            // prefix.
            if (TextUtils.isEmpty(item.getAttendance_afternoon())){
                helper.setText(R.id.txt_attendance_detail_end_time,
                        mContext.getString(R.string.attendance_real_end_time) +
                                mContext.getString(R.string.attendance_miss));
                helper.setTextColor(R.id.txt_attendance_detail_end_time, 0xffff5555);
            } else {
                helper.setText(R.id.txt_attendance_detail_end_time,
                        mContext.getString(R.string.attendance_real_end_time) +
                                item.getAttendance_afternoon());
                helper.setTextColor(R.id.txt_attendance_detail_end_time, 0xff999999);
            }
            // The text is set only when the view was made visible above. For 7 late minutes it
            // reads "(" + late label + "7" + minute label + ")".
            if (item.getAttendance_late_time()> 0){
                helper.setText(R.id.txt_attendance_detail_late_time,
                        "(" + mContext.getString(R.string.attendance_late) +
                                item.getAttendance_late_time() +
                                mContext.getString(R.string.attendance_min) + ")");
            }
            // This follows the same format as the late text. For example, 15 early minutes gives
            // "(" + early label + "15" + minute label + ")".
            if (item.getAttendance_early_leave()> 0){
                helper.setText(R.id.txt_attendance_detail_early_time,
                        "(" + mContext.getString(R.string.attendance_early) +
                                item.getAttendance_early_leave() +
                                mContext.getString(R.string.attendance_min) + ")");
            }

        }
    }
}

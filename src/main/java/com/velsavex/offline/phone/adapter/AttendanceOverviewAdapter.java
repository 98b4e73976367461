/*
 * Binds one person's attendance summary per list row: name, department and five counters. Each
 * counter is written as a localized label, the raw number and a unit string from resources.
 */
package com.velsavex.offline.phone.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;

import java.text.SimpleDateFormat;
import java.util.List;

public class AttendanceOverviewAdapter extends BaseQuickAdapter<PeopleAttendanceLog, BaseViewHolder> {

    private SimpleDateFormat simpleDateFormat;


    public AttendanceOverviewAdapter(int layoutResId, @Nullable List<PeopleAttendanceLog> data) {
        super(layoutResId, data);
    }

    /**
     * Each counter line is built as label + number + unit. For example, 20 normal days reads as
     * the normal label, then "20", then the day unit.
     */
    @Override
    protected void convert(BaseViewHolder helper, PeopleAttendanceLog item) {
        helper.setText(R.id.txt_attendance_overview_name, item.getUser_name());
        helper.setText(R.id.txt_attendance_overview_department, item.getUser_department_name());
        helper.setText(R.id.txt_attendance_overview_attendance,
                mContext.getString(R.string.attendance_normal) + item.getAttendance_day() +
                        mContext.getString(R.string.attendance_day));
        helper.setText(R.id.txt_attendance_overview_absence,
                mContext.getString(R.string.attendance_absence) + item.getAbsence_day() +
                        mContext.getString(R.string.attendance_day));
        // Late, early-leave and missed counts use the attendance_time unit string. Normal and
        // absence counts use the attendance_day unit.
        helper.setText(R.id.txt_attendance_overview_late,
                mContext.getString(R.string.attendance_late) + item.getLate_day() +
                        mContext.getString(R.string.attendance_time));
        helper.setText(R.id.txt_attendance_overview_early,
                mContext.getString(R.string.attendance_early) + item.getLeave_early_day() +
                        mContext.getString(R.string.attendance_time));
        helper.setText(R.id.txt_attendance_overview_miss,
                mContext.getString(R.string.attendance_miss) + item.getMissed_attendance() +
                        mContext.getString(R.string.attendance_time));
    }
}

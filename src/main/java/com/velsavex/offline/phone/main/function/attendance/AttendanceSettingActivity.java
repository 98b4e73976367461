/*
 * Edits and submits this manager's attendance setting: start and end times, weekdays, one device
 * and a set of departments. initData loads the first stored AttendanceSetting for
 * Constant.managerId, and initView parses it into the hour and minute fields, the weekday and
 * department maps, the labels and the joined id strings strWeekday and strDepartment. Each row
 * opens a popup, and its callback (onChooseTime, onChooseWeekday, onChooseDevice or
 * onChooseDepartment) rewrites those fields and labels. Confirm validates the form, replaces every
 * stored setting with the new one, arms a ten-second timeout and starts a sync. An
 * AttendanceSettingResultBean from EventBus cancels that timeout and reports the outcome.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.AttendanceSettingResultBean;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.AttendanceSettingDao;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexClassifyDao;
import com.velsavex.offline.phone.helper.AttendanceSyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnChooseDepartmentListener;
import com.velsavex.offline.phone.listener.OnChooseDeviceListener;
import com.velsavex.offline.phone.listener.OnChooseTimeListener;
import com.velsavex.offline.phone.listener.OnChooseWeekdayListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AttendanceSettingActivity extends BaseActivity implements View.OnClickListener
        , OnChooseTimeListener, OnChooseWeekdayListener, OnChooseDeviceListener, OnChooseDepartmentListener {
    /**
     * Message code for the submit timeout. sendAttendanceSetting posts it delayed and onGetMessage
     * removes it, so it only reaches CustomHandler when no result arrives within the delay.
     */
    private static final int SETTING_TIMEOUT = 100;
    private ImageView imgBack;
    private TextView txtClose, txtStartTime, txtEndTime, txtWeekday, txtDeviceName, txtDepartmentName, txtConfirm;
    private RelativeLayout layStartTime, layEndTime, layWeekday, layChooseDevice, layChooseDepartment;
    private PopChooseTime popChooseTime;
    private PopChooseDevice popChooseDevice;
    private PopChooseWeekday popChooseWeekday;
    //作息时间设置上下午标志
    private boolean isStartTime = true;
    private AttendanceSetting currentSetting;
    private BindDevice chooseDevice;
    /**
     * These hold the chosen times as parts of the day. They stay 0 until a stored time parses or
     * the time popup reports, so with nothing chosen start 00:00 equals end 00:00 and confirm
     * refuses it as a time error.
     */
    private int startTimeHour, startTimeMin, endTimeHour, endTimeMin;
    /**
     * Maps a weekday number to its selected flag. Number n names weekdays[n - 1], so 1 is Monday
     * and 7 is Sunday, and this map is the starting state handed to PopChooseWeekday.
     */
    private final HashMap<Integer, Boolean> mapWeekday = new HashMap<>();
    /**
     * Maps a classify id to its selected flag. Unticked entries may stay in the map as false, and
     * the label builders skip them.
     */
    private final HashMap<String, Boolean> chooseDepartment = new HashMap<>();
    private final int[] weekdays = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    private PopChooseDepartment popChooseDepartment;
    /**
     * Comma-joined weekday numbers and classify ids, for example "1,3,5". These are what
     * sendAttendanceSetting saves, while the labels only show names.
     */
    private StringBuilder strWeekday = new StringBuilder();
    private StringBuilder strDepartment = new StringBuilder();
    private CustomHandler mHandler;

    @Override
    public void initData() {
        // Only the first matching row is used. If there is none, currentSetting stays null and
        // initView leaves the form empty.
        List<AttendanceSetting> list = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao()
                .queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
        if (list != null && !list.isEmpty()) {
            currentSetting = list.get(0);
        }
        // Registered here and unregistered in onDestroy, so result events reach onGetMessage only
        // while this screen exists.
        EventBus.getDefault().register(this);
        mHandler = new CustomHandler(this);
    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.img_attendance_setting_back);
        txtClose = findViewById(R.id.txt_attendance_setting_close);
        txtStartTime = findViewById(R.id.txt_attendance_start_time);
        txtEndTime = findViewById(R.id.txt_attendance_end_time);
        txtWeekday = findViewById(R.id.txt_attendance_weekday);
        txtDeviceName = findViewById(R.id.txt_attendance_device_name);
        txtDepartmentName = findViewById(R.id.txt_attendance_department_name);
        txtConfirm = findViewById(R.id.txt_add_attendance_confirm);

        layStartTime = findViewById(R.id.lay_attendance_start_time);
        layEndTime = findViewById(R.id.lay_attendance_end_time);
        layWeekday = findViewById(R.id.lay_attendance_setting_day);
        layChooseDevice = findViewById(R.id.lay_attendance_setting_device);
        layChooseDepartment = findViewById(R.id.lay_attendance_setting_department);

        // The close action is shown only when a stored setting names a device, because the close
        // dialog works on that stored setting and device.
        if (currentSetting != null && currentSetting.getAttendanceDevice() != null) {
            txtClose.setVisibility(View.VISIBLE);
        } else {
            txtClose.setVisibility(View.GONE);
        }
        // Everything below reads currentSetting, so it relies on initData having already run.
        if (currentSetting != null) {
            String morningTime = currentSetting.getAttendanceMorning();
            txtStartTime.setText(morningTime);
            // "08:30" gives 8 and 30. A null or malformed value throws, and the exception is
            // ignored, so the fields keep 0 while the label still shows the stored text.
            try {
                startTimeHour = Integer.parseInt(morningTime.split(":")[0]);
                startTimeMin = Integer.parseInt(morningTime.split(":")[1]);
            } catch (Exception ignore) {

            }
            String afternoonTime = currentSetting.getAttendanceAfternoon();
            txtEndTime.setText(afternoonTime);
            try {
                endTimeHour = Integer.parseInt(afternoonTime.split(":")[0]);
                endTimeMin = Integer.parseInt(afternoonTime.split(":")[1]);
            } catch (Exception ignore) {

            }
            // The device name comes from this manager's BindDevice with the stored id. With no
            // match, chooseDevice stays null and the device label stays empty, so confirm reports
            // missing data.
            List<BindDevice> list = DaoUtils.getInstance().getDaoSession().getBindDeviceDao()
                    .queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId),
                            BindDeviceDao.Properties.DeviceID.eq(currentSetting.getAttendanceDevice())).list();
            if (list != null && !list.isEmpty()) {
                chooseDevice = list.get(0);
                txtDeviceName.setText(chooseDevice.getDeviceName());
            }

            String days = currentSetting.getAttendanceDays();
            // strWeekday starts as the stored string unchanged, so confirming without reopening
            // the weekday popup saves the same days.
            strWeekday.append(currentSetting.getAttendanceDays());
            if (days != null && days.split(",").length > 0) {
                StringBuilder date = new StringBuilder();
                String[] array = days.split(",");
                List<String> dayList = new ArrayList<>();
                Collections.addAll(dayList, array);
                // Sorts numerically so the label lists days in week order. A non-numeric entry
                // makes the comparator throw, and that exception is ignored.
                try {
                    //对Weekday进行对应的排序
                    Collections.sort(dayList, (o1, o2) ->
                            (Integer.valueOf(o1) - Integer.valueOf(o2)));
                } catch (Exception ignore) {

                }
                // Each day number n adds weekdays[n - 1] to the label and marks n in mapWeekday.
                // Any bad number throws, which ends the loop and leaves the weekday label unset.
                try {
                    for (String s : dayList) {
                        date.append(getString(weekdays[Integer.parseInt(s) - 1]));
                        date.append(",");
                        mapWeekday.put(Integer.parseInt(s), true);
                    }
                    if (date.length() > 0) {
                        date.deleteCharAt(date.length() - 1);
                    }
                    // The prefix text is removed from every day name and then written once in
                    // front of the joined list, so a shared prefix is not repeated per day.
                    String str = date.toString().replace("星期", "");
                    txtWeekday.setText("星期" + str);
                } catch (Exception ignore) {

                }

            }
            String departments = currentSetting.getAttendanceDepartments();
            // strDepartment also starts as the stored id string, so confirming without reopening
            // the popup keeps every stored id.
            strDepartment.append(currentSetting.getAttendanceDepartments());
            if (departments != null && departments.split(",").length > 0) {
                StringBuilder departmentName = new StringBuilder();
                String[] array = departments.split(",");
                // Each id is looked up in VelsavexClassify, one query per id. Ids with no match
                // are left out of the label and the map but stay in strDepartment.
                for (String s : array) {
                    List<VelsavexClassify> classifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao()
                            .queryBuilder().where(VelsavexClassifyDao.Properties.ClassifyId.eq(s)).list();
                    if (classifyList != null && !classifyList.isEmpty()) {
                        departmentName.append(classifyList.get(0).getClassifyName());
                        departmentName.append(",");
                        chooseDepartment.put(classifyList.get(0).getClassifyId(), true);
                    }
                }
                if (departmentName.length() > 0) {
                    departmentName.deleteCharAt(departmentName.length() - 1);
                }
                txtDepartmentName.setText(departmentName.toString());
            }
        }
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        txtClose.setOnClickListener(this);
        layStartTime.setOnClickListener(this);
        layEndTime.setOnClickListener(this);
        layWeekday.setOnClickListener(this);
        layChooseDevice.setOnClickListener(this);
        layChooseDepartment.setOnClickListener(this);
        txtConfirm.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout, so its toast cannot show after this screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_attendance_setting_back:
                finish();
                break;
            case R.id.txt_attendance_setting_close:
                showCloseDialog();
                break;
            case R.id.lay_attendance_start_time:
                // One onChooseTime callback serves both rows, and isStartTime tells it which pair
                // of fields and which label to write.
                isStartTime = true;
                showTimeDialog(startTimeHour, startTimeMin);
                break;
            case R.id.lay_attendance_end_time:
                isStartTime = false;
                showTimeDialog(endTimeHour, endTimeMin);
                break;
            case R.id.lay_attendance_setting_day:
                showWeekdayDialog();
                break;
            case R.id.lay_attendance_setting_device:
                showChooseDeviceDialog();
                break;
            case R.id.lay_attendance_setting_department:
                showChooseDepartmentDialog();
                break;
            case R.id.txt_add_attendance_confirm:
                // Times are compared as minutes of the day. 09:00 to 18:00 gives 540 < 1080 and
                // passes, while equal or reversed times are refused before any label is checked.
                if ((startTimeHour * 60 + startTimeMin) >= (endTimeHour * 60 + endTimeMin)) {
                    ToastUtils.show(R.string.attendance_time_error);
                    return;
                }
                // The labels are checked rather than the fields. A label is empty until its value
                // is loaded or chosen, and the weekday, device and department labels become empty
                // again when their selection is cleared.
                if (!TextUtils.isEmpty(txtStartTime.getText().toString())
                        && !TextUtils.isEmpty(txtEndTime.getText().toString())
                        && !TextUtils.isEmpty(txtWeekday.getText().toString())
                        && !TextUtils.isEmpty(txtDeviceName.getText().toString())
                        && !TextUtils.isEmpty(txtDepartmentName.getText().toString())) {
                    sendAttendanceSetting();
                } else {
                    ToastUtils.show(R.string.attendance_setting_data_null);
                }
                break;
        }
    }

    /**
     * Reads chooseDevice without a null check. onClick only calls this once the device label is
     * non-empty, and that label is only filled when chooseDevice is set.
     */
    private void sendAttendanceSetting() {
        AttendanceSetting attendanceSetting = new AttendanceSetting();
        attendanceSetting.setAttendanceDevice(chooseDevice.getDeviceID());
        attendanceSetting.setAttendanceMorning(txtStartTime.getText().toString());
        attendanceSetting.setAttendanceAfternoon(txtEndTime.getText().toString());
        attendanceSetting.setAttendanceDays(strWeekday.toString());
        attendanceSetting.setAttendanceDepartments(strDepartment.toString());
        attendanceSetting.setManagerId(Constant.managerId);
        // deleteAll removes the settings of every manager, not only Constant.managerId, so after
        // the insert the table holds just this one row.
        DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().deleteAll();
        DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().insert(attendanceSetting);
        // The timeout is armed before the sync starts, so a result delivered at once still finds a
        // message to remove. 10000 ms gives the ten-second window.
        mHandler.sendEmptyMessageDelayed(SETTING_TIMEOUT, 10000);
        AttendanceSyncHelper.getInstance().syncAttendanceSetting();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(AttendanceSettingResultBean bean) {
        mHandler.removeMessages(SETTING_TIMEOUT);
        if (bean.result == 0) {
            ToastUtils.show(getString(R.string.attendance_setting_success));
            finish();
        } else {
            ToastUtils.show("设置失败");
        }
    }

    @Override
    public void onChooseTime(int hour, int minute) {
        if (isStartTime) {
            startTimeHour = hour;
            startTimeMin = minute;
            txtStartTime.setText((startTimeHour < 10 ? ("0" + startTimeHour) : startTimeHour) +
                    ":" + (startTimeMin < 10 ? ("0" + startTimeMin) : startTimeMin));
        } else {
            endTimeHour = hour;
            endTimeMin = minute;
            txtEndTime.setText((endTimeHour < 10 ? ("0" + endTimeHour) : endTimeHour) +
                    ":" + (endTimeMin < 10 ? ("0" + endTimeMin) : endTimeMin));
        }
        if (!TextUtils.isEmpty(txtStartTime.getText().toString()) && !TextUtils.isEmpty(txtEndTime.getText().toString())) {
            if ((startTimeHour * 60 + startTimeMin) >= (endTimeHour * 60 + endTimeMin)) {
                ToastUtils.show(R.string.attendance_time_error);
            }
        }
    }

    @Override
    public void onChooseWeekday(HashMap<Integer, Boolean> chooseDay) {
        // The incoming map replaces the selection entirely, and mapWeekday is what the next
        // weekday popup starts from.
        mapWeekday.clear();
        mapWeekday.putAll(chooseDay);
        txtWeekday.setText("");
        strWeekday = new StringBuilder();
        StringBuilder weekday = new StringBuilder();
        List<Map.Entry<Integer, Boolean>> list = new ArrayList<>(chooseDay.entrySet());
        // Sorting by day number keeps both strings in week order. For example, {5=true, 1=true,
        // 3=false} gives strWeekday "1,5" and a label with Monday and Friday.
        Collections.sort(list, (o1, o2) -> o1.getKey() - o2.getKey());
        for (Map.Entry<Integer, Boolean> entry : list) {
            if (entry.getValue()) {
                weekday.append(getString(weekdays[entry.getKey() - 1]));
                weekday.append(",");
                strWeekday.append(entry.getKey());
                strWeekday.append(",");
            }
        }
        if (strWeekday.length() > 0) {
            strWeekday.deleteCharAt(strWeekday.length() - 1);
        }
        if (weekday.length() > 0) {
            weekday.deleteCharAt(weekday.length() - 1);
        }
        String str = weekday.toString().replace("星期", "");
        // With no day chosen the label stays empty, so confirm reports missing data.
        txtWeekday.setText(str.isEmpty() ? "" : "星期" + str);
    }

    @Override
    public void onChooseDevice(BindDevice bindDevice) {
        // A null device clears the selection and empties the label, which blocks confirm.
        chooseDevice = bindDevice;
        txtDeviceName.setText(bindDevice != null ? bindDevice.getDeviceName() : "");
    }

    @Override
    public void onChooseDepartment(HashMap<String, Boolean> chooseDepartment) {
        // The popup's map is copied into the existing field. Clearing it first drops any entry the
        // popup no longer holds.
        this.chooseDepartment.clear();
        this.chooseDepartment.putAll(chooseDepartment);
        txtDepartmentName.setText("");
        strDepartment = new StringBuilder();
        StringBuilder departmentName = new StringBuilder();
        // HashMap iteration has no fixed order, so ids and names come out in arbitrary order. Each
        // ticked id is looked up for its name and for the id stored in strDepartment.
        for (Map.Entry<String, Boolean> entry : this.chooseDepartment.entrySet()) {
            if (entry.getValue()) {
                List<VelsavexClassify> list = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao()
                        .queryBuilder().where(VelsavexClassifyDao.Properties.ClassifyId.eq(entry.getKey())).list();
                departmentName.append(list.get(0).getClassifyName());
                departmentName.append(",");
                strDepartment.append(list.get(0).getClassifyId());
                strDepartment.append(",");
            }
        }
        if (strDepartment.length() > 0) {
            strDepartment.deleteCharAt(strDepartment.length() - 1);
        }
        if (departmentName.length() > 0) {
            departmentName.deleteCharAt(departmentName.length() - 1);
        }
        txtDepartmentName.setText(departmentName.toString());
    }

    /**
     * Inflates a custom layout over a transparent window background, so only the layout's own
     * shape is visible.
     */
    private void showCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewAlertDialog = View.inflate(this, R.layout.dialog_close_attendance, null);
        TextView txtCancel = viewAlertDialog.findViewById(R.id.txt_dialog_cancel);
        TextView txtDialogConfirm = viewAlertDialog.findViewById(R.id.txt_dialog_confirm);
        builder.setView(viewAlertDialog);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtCancel.setOnClickListener(v -> dialog.dismiss());
        // Reads this manager's stored setting and removes it, then sends the close command only
        // if the setting's device is connected. When it is not connected, no command is sent.
        txtDialogConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // The setting is read before the delete, so its device id is still known for the close
            // command.
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession()
                    .getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao
                            .Properties.ManagerId.eq(Constant.managerId)).list();
            DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder()
                    .where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).buildDelete().executeDeleteWithoutDetachingEntities();
            if (settingList != null && !settingList.isEmpty()) {
                AttendanceSetting setting = settingList.get(0);
                if (CommunicationAgent.getInstance().isDeviceConnect(setting.getAttendanceDevice())) {
                    //发送关闭考勤命令
                    CommunicationAgent.getInstance().sendData(
                            CommandType.TYPE_CLOSE_ATTENDANCE, setting.getAttendanceDevice(), new JSONObject());
                }
            }
        });
    }

    private void showTimeDialog(int hour, int minute) {
        // Dims the activity while the popup is showing, and the dismiss listener restores full
        // alpha.
        setWindowAlpha(0.4f);
        // A popup is built only when none is open. The dismiss listener nulls the field, so the
        // next open builds a new popup with the current hour and minute.
        if (popChooseTime == null) {
            popChooseTime = new PopChooseTime(AttendanceSettingActivity.this, hour, minute, this);
        }
        popChooseTime.setOutsideTouchable(true);
        popChooseTime.setTouchable(true);
        popChooseTime.setBackgroundDrawable(new BitmapDrawable());
        popChooseTime.showAtLocation((View) findViewById(R.id.lay_attendance_setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseTime.setOnDismissListener(() -> {
            popChooseTime = null;
            setWindowAlpha(1.0f);
        });
    }

    private void showWeekdayDialog() {
        setWindowAlpha(0.4f);
        if (popChooseWeekday == null) {
            // Built from the current mapWeekday, so the popup opens with the present selection.
            popChooseWeekday = new PopChooseWeekday(AttendanceSettingActivity.this, mapWeekday, this);
        }
        popChooseWeekday.setOutsideTouchable(true);
        popChooseWeekday.setTouchable(true);
        popChooseWeekday.setBackgroundDrawable(new BitmapDrawable());
        popChooseWeekday.showAtLocation((View) findViewById(R.id.lay_attendance_setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseWeekday.setOnDismissListener(() -> {
            popChooseWeekday = null;
            setWindowAlpha(1.0f);
        });
    }

    private void showChooseDeviceDialog() {
        setWindowAlpha(0.4f);
        if (popChooseDevice == null) {
            // Starts from chooseDevice, which is null when no device has been loaded or chosen
            // yet.
            popChooseDevice = new PopChooseDevice(AttendanceSettingActivity.this, chooseDevice, this);
        }
        popChooseDevice.setOutsideTouchable(true);
        popChooseDevice.setTouchable(true);
        popChooseDevice.setBackgroundDrawable(new BitmapDrawable());
        popChooseDevice.showAtLocation((View) findViewById(R.id.lay_attendance_setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseDevice.setOnDismissListener(() -> {
            popChooseDevice = null;
            setWindowAlpha(1.0f);
        });
    }

    private void showChooseDepartmentDialog() {
        setWindowAlpha(0.4f);
        if (popChooseDepartment == null) {
            // The popup copies chooseDepartment into its own map, so ticking items changes nothing
            // here until its confirm calls onChooseDepartment.
            popChooseDepartment = new PopChooseDepartment(AttendanceSettingActivity.this, chooseDepartment, this);
        }
        popChooseDepartment.setOutsideTouchable(true);
        popChooseDepartment.setTouchable(true);
        popChooseDepartment.setBackgroundDrawable(new BitmapDrawable());
        popChooseDepartment.showAtLocation((View) findViewById(R.id.lay_attendance_setting_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseDepartment.setOnDismissListener(() -> {
            popChooseDepartment = null;
            setWindowAlpha(1.0f);
        });
    }

    /**
     * Static with a weak reference, so a pending timeout does not keep a finished activity alive.
     * It only shows the timeout toast, and only while the activity can still be reached.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<AttendanceSettingActivity> mTarget;

        private CustomHandler(AttendanceSettingActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AttendanceSettingActivity activity = mTarget.get();
            if (activity == null) {
                return;
            }
            ToastUtils.show(R.string.attendance_setting_timeout);
        }
    }


    @Override
    public int getContentView() {
        return R.layout.activity_attendance_setting;
    }
}

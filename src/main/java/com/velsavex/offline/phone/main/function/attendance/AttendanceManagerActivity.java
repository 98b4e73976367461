/*
 * Lists one monthly summary row per department member who has data under the manager's first
 * attendance setting. The user can pick a month, start a device sync, or open a person's detail
 * screen. refreshData runs on resume, on pull-to-refresh and after a sync result. It checks for a
 * setting, rebuilds the year/month index with getHasDataDate, and shows the newest month through
 * generateMonthAttendanceData. That method also records chooseYear and chooseMonth, which the sync
 * button and the detail screen use. A sync asks each bound device to sync, arms a 60-second
 * timeout on mHandler and requests attendance data; the result event cancels the timeout and
 * schedules the reload.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.AttendanceOverviewAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.AttendanceDataResultBean;
import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.AttendanceSettingDao;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.greendao.gen.PeopleAttendanceLogDao;
import com.velsavex.offline.phone.helper.AttendanceSyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnChooseMonthListener;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考勤管理页面
 */
public class AttendanceManagerActivity extends BaseActivity implements
        OnChooseMonthListener, OnRefreshLoadMoreListener
{
    private static final String TAG = "AttendanceManagActivity";
    private ImageView imgBack;
    private LinearLayout laySync, laySetting, layNotSet, layAttendanceList, layChooseTime, layEmpty;
    private TextView txtTime;
    /**
     * Shared with mAdapter and refilled in place by generateMonthAttendanceData. Item clicks index
     * into it by position, so it must stay in step with what the adapter shows.
     */
    private final List<PeopleAttendanceLog> attendanceOverviewData =
            new ArrayList<>();
    private RecyclerView listOverview;
    private AttendanceOverviewAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created lazily in showChooseTimeDialog and reset to null on dismiss, so each opening builds
     * a fresh popup.
     */
    private PopChooseYearMonth popChooseYearMonth;
    /**
     * First setting found for the manager, or null until refreshData finds one.
     * generateMonthAttendanceData returns early while it is null.
     */
    private AttendanceSetting attendanceSetting;

    /**
     * hasDataYear holds each year once, newest first. hasDataMonth maps each year to its months,
     * newest first. Both are filled by getHasDataDate and handed as live
     * collections to the month picker.
     */
    private final List<Integer> hasDataYear = new ArrayList<>();//有数据的年
    private final HashMap<Integer, List<Integer>> hasDataMonth =
            new HashMap<>();//有数据的月
    /**
     * The month currently shown, with the month zero-padded. Both are null until a month has been
     * generated, which is why the sync paths parse them inside try blocks.
     */
    private String chooseYear, chooseMonth;

    @Override
    public int getContentView()
    {
        return R.layout.activity_attendance_manager;
    }

    @Override
    public void initData()
    {
    }

    /**
     * 考勤记录完成显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(AttendanceDataResultBean bean)
    {
        Log.e(TAG, "onGetMessage syncCount : ");
        // Cancels the sync timeout, then shows success and reloads 2 seconds after the result
        // event, through message 1 of mHandler.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    /**
     * Handles two messages. Message 0 is the sync timeout toast, sent 60 seconds after a sync
     * starts. Message 1 shows the success toast and reloads the screen. The no-argument Handler
     * binds to the looper of the thread that builds the activity.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 0)
            {
                // Message 0 is only removed by onGetMessage, so this toast appears if no result
                // event arrives within the 60 seconds.
                ToastUtils.show(getString(R.string.update_overtime));
            } else if (msg.what == 1)
            {
                ToastUtils.show(getString(R.string.update_success));
                refreshData();
            }
        }
    };

    @Override
    public void initView()
    {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        imgBack = findViewById(R.id.img_attendance_manager_back);
        txtTime = findViewById(R.id.tv_attendance_time);
        laySync = findViewById(R.id.lay_attendance_sync);
        laySetting = findViewById(R.id.ll_attendance_settings);
        layNotSet = findViewById(R.id.ll_attendance_not_set);
        layAttendanceList = findViewById(R.id.lay_attendance_list);
        layChooseTime = findViewById(R.id.ll_attendance_time);
        layEmpty = findViewById(R.id.ll_attendance_data_empty);
        refreshLayout = findViewById(R.id.refresh_attendance);
        listOverview = findViewById(R.id.list_attendance_overview);
        mAdapter = new AttendanceOverviewAdapter(R.layout.item_attendance,
                attendanceOverviewData);
        listOverview.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        listOverview.setAdapter(mAdapter);
        // Only pull-to-refresh is used, and onLoadMore does nothing.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void initListener()
    {
        refreshLayout.setOnRefreshLoadMoreListener(this);
        imgBack.setOnClickListener(view -> finish());
        laySetting.setOnClickListener(view -> startActivity(new Intent(this,
                AttendanceSettingActivity.class)));
        layChooseTime.setOnClickListener(view -> showChooseTimeDialog());
        laySync.setOnClickListener(view ->
        {
            // Bound devices of the current manager, taken from Constant.managerId.
            List<BindDevice> bindDeviceList =
                    DaoUtils.getInstance().getDaoSession()
                            .getBindDeviceDao().queryBuilder()
                            .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId))
                            .list();

            for (BindDevice device : bindDeviceList)
            {
                // A sync message goes to every bound device, whether or not it is connected.
                DeviceMessageSyncHelper.getInstance().syncDeviceMessage(device);
            }

            // Stays true when no bound device is connected, including when the list is empty, and
            // in that case no data request is made.
            boolean isDeviceListEmpty = true;
            for (BindDevice device : bindDeviceList)
            {
                if (CommunicationAgent.getInstance().isDeviceConnect(device.getDeviceID()))
                {
                    isDeviceListEmpty = false;
                    break;
                }
            }

            if (isDeviceListEmpty)
            {
                ToastUtils.show(getString(R.string.no_device_to_update));
            } else
            {
                ToastUtils.show(getString(R.string.wait_sync));
                // The timeout is cancelled by onGetMessage when a result arrives first.
                mHandler.sendEmptyMessageDelayed(0, 60000);
                try
                {
                    AttendanceSyncHelper.getInstance().getAttendanceData(Integer.valueOf(chooseYear),
                            Integer.valueOf(chooseMonth));
                } catch (Exception e)
                {
                    // 有可能因为chooseYear这些属性未初始化，导致出现异常。就同步全部数据
                    AttendanceSyncHelper.getInstance().getAttendanceData();
                }
            }

        });

        mAdapter.setOnItemClickListener((adapter, view, position) ->
        {
            // Passes the tapped summary row with the shown year and month strings. The detail
            // screen builds its LIKE pattern from them and parses them in onResume.
            startActivity(new Intent(AttendanceManagerActivity.this,
                    AttendanceDetailActivity.class).putExtra("overview",
                    attendanceOverviewData.get(position)).putExtra("year",
                    chooseYear).putExtra("month", chooseMonth));
        });
        // Requests data for the chosen month as soon as the listeners are set. If chooseYear or
        // chooseMonth is still null, parsing throws, the exception is only printed, and nothing is
        // requested, unlike the sync button's fallback to all data.
        syncAttendanceData();
    }

    private void syncAttendanceData()
    {
        try
        {
            AttendanceSyncHelper.getInstance()
                    .getAttendanceData(Integer.valueOf(chooseYear),
                            Integer.valueOf(chooseMonth));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 数据的刷新通过生命周期onResume实现
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending timeout and reload messages, so neither fires after destruction and
        // touches the views.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void refreshData()
    {
        /**
         * 每次都需要检查是否有考勤的设置
         * 没有显示去设置页面按钮
         * 有 加载最近月的考勤记录
         */
        List<AttendanceSetting> attendanceSettings =
                DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
        if (attendanceSettings == null || attendanceSettings.isEmpty())
        {
            layNotSet.setVisibility(View.VISIBLE);
            layAttendanceList.setVisibility(View.GONE);
            layEmpty.setVisibility(View.GONE);
        } else
        {
            layNotSet.setVisibility(View.GONE);
            layEmpty.setVisibility(View.GONE);
            layAttendanceList.setVisibility(View.GONE);
            // Only the first setting for this manager is used. getHasDataDate and
            // generateMonthAttendanceData read its device and departments.
            attendanceSetting = attendanceSettings.get(0);
            // The year/month index is built anew on every refresh, so new months show.
            getHasDataDate();
            // Both are empty when the setting's device has no summary logs for this manager.
            if (hasDataYear.isEmpty() || hasDataMonth.isEmpty())
            {
                layEmpty.setVisibility(View.VISIBLE);
            } else
            {
                layAttendanceList.setVisibility(View.VISIBLE);
                //默认显示最新的考勤记录
                int year = hasDataYear.get(0);
                int month = hasDataMonth.get(year).get(0);
                String sMonth;
                // Pads to two digits, so 7 becomes "07" and 12 stays "12". This builds the
                // year-month key matched exactly below.
                if (month < 10)
                {
                    sMonth = "0" + month;
                } else
                {
                    sMonth = String.valueOf(month);
                }
                generateMonthAttendanceData(String.valueOf(year), sMonth);
            }
        }

        // Called on every path, so the pull-to-refresh spinner ends even when no setting exists.
        refreshLayout.finishRefresh();
    }

    /*
    获取所有数据库中有数据的年月回显
     */
    private void getHasDataDate()
    {

        // Cleared in place, not reassigned, because the month picker holds references to these
        // same collections.
        hasDataYear.clear();
        hasDataMonth.clear();
        // Temporary year-to-months map built during the scan, then copied into hasDataMonth in
        // descending key order.
        HashMap<Integer, List<Integer>> sortMonth = new HashMap<>();
        // Only logs of this manager from the setting's attendance device count.
        List<PeopleAttendanceLog> attendanceLogList =
                DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().queryBuilder().where(PeopleAttendanceLogDao.Properties.ManagerId.eq(Constant.managerId), PeopleAttendanceLogDao.Properties.DeviceId.eq(attendanceSetting.getAttendanceDevice())).list();
        FaceLog.d(TAG, "all attendance log size=" + attendanceLogList.size());
        int year, month;
        String date;
        for (PeopleAttendanceLog log : attendanceLogList)
        {
            date = log.getAttendance_date();
            // The text before the first "-" is the year and the text after it is the month, so a
            // month part "07" parses to 7. A date with no "-" or a non-numeric part throws here,
            // and nothing in this method catches it.
            year = Integer.parseInt(date.split("-")[0]);
            month = Integer.parseInt(date.split("-")[1]);
            // The contains check keeps each year in the list once.
            if (!hasDataYear.contains(year))
            {
                hasDataYear.add(year);
            }
            List<Integer> list;
            if (sortMonth.containsKey(year))
            {
                list = sortMonth.get(year);
            } else
            {
                list = new ArrayList<>();
            }
            if (!list.contains(month))
            {
                list.add(month);
            }
            // Sorting after each insert keeps every month list descending. For example, adding 3
            // to [7, 5] gives [7, 5, 3].
            Collections.sort(list, Collections.reverseOrder());
            sortMonth.put(year, list);
        }
        //对年月进行排序
        Collections.sort(hasDataYear, Collections.reverseOrder());
        List<Integer> sortKey = new ArrayList<>(sortMonth.keySet());
        Collections.sort(sortKey, Collections.reverseOrder());
        for (int key : sortKey)
        {
            hasDataMonth.put(key, sortMonth.get(key));
        }
        FaceLog.d(TAG, "getHasDataDate " + hasDataMonth.toString());
    }

    public void generateMonthAttendanceData(String year, String month)
    {
        // The list and the chosen month are reset before the null check, so they change even when
        // the method returns early.
        attendanceOverviewData.clear();
        chooseYear = year;
        chooseMonth = month;
        if (attendanceSetting == null)
        {
            return;
        }
        txtTime.setText(year + getString(R.string.attendance_year) + month + getString(R.string.attendance_month));
        String yearMonth = year + "-" + month;
        // Departments are stored as a comma-separated id list. For example, "3,5" gives two user
        // queries, one for classify id "3" and one for "5".
        String[] departmentIds = attendanceSetting.getAttendanceDepartments().split(",");
        List<VelsavexUser> departmentUserList = new ArrayList<>();
        for (String departmentId : departmentIds)
        {
            List<VelsavexUser> departmentUsers =
                    DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId), VelsavexUserDao.Properties.ClassifyId.eq(departmentId)).list();
            departmentUserList.addAll(departmentUsers);
        }
        // One query per user. Only the first matching summary is kept, and users with no row for
        // this month are left out.
        for (VelsavexUser velsavexUser : departmentUserList)
        {
            List<PeopleAttendanceLog> personAttendance =
                    DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().queryBuilder().where(PeopleAttendanceLogDao.Properties.ManagerId.eq(Constant.managerId), PeopleAttendanceLogDao.Properties.User_id.eq(velsavexUser.getPersonId()), PeopleAttendanceLogDao.Properties.Attendance_date.eq(yearMonth), PeopleAttendanceLogDao.Properties.DeviceId.eq(attendanceSetting.getAttendanceDevice())).list();
            if (personAttendance != null && !personAttendance.isEmpty())
            {
                attendanceOverviewData.add(personAttendance.get(0));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showChooseTimeDialog()
    {
        // Dims the window to 40% alpha while the popup is open; the dismiss listener restores it
        // to full.
        setWindowAlpha(0.4f);
        if (popChooseYearMonth == null)
        {
            // Receives the live year/month collections, and this activity as the listener, so a
            // pick comes back through onChooseYearMonth.
            popChooseYearMonth = new PopChooseYearMonth(this, hasDataYear, hasDataMonth, this);
        }
        //必须要设置两个属性，对话框才会消失
        popChooseYearMonth.setOutsideTouchable(true);
        popChooseYearMonth.setTouchable(true);
        popChooseYearMonth.setBackgroundDrawable(new BitmapDrawable());
        popChooseYearMonth.showAtLocation((View) findViewById(R.id.lay_attendance_manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dismissing clears the field, so the next tap builds a new popup with the current index.
        popChooseYearMonth.setOnDismissListener(() ->
        {
            popChooseYearMonth = null;
            setWindowAlpha(1.0f);
        });
    }

    @Override
    public void onChooseYearMonth(int year, int month)
    {
        // Same two-digit padding as refreshData, so a picked month yields the same key format.
        String sMonth;
        if (month < 10)
        {
            sMonth = "0" + month;
        } else
        {
            sMonth = String.valueOf(month);
        }
        generateMonthAttendanceData(String.valueOf(year), sMonth);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // refreshData also calls finishRefresh, which ends the pull gesture started here.
        refreshData();
    }
}

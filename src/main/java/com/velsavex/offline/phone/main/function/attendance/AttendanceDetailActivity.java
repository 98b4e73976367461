/*
 * Shows one person's attendance for a chosen month: summary counts from the PeopleAttendanceLog
 * passed in the intent, and a list of PersonAttendanceDetailLog rows read from the local greenDAO
 * database. initData reads the year, month and overview extras and loads the matching rows into
 * detailLogList, and initView hands that same list to the adapter. Each onResume asks
 * AttendanceSyncHelper for fresh detail records. Whenever an AttendanceDataResultBean is posted on
 * EventBus, the rows are reread into the same list and the adapter is notified. The activity is
 * registered with EventBus from initView until onDestroy.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.AttendanceDetailAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.AttendanceDataResultBean;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;
import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;
import com.velsavex.offline.phone.greendao.gen.PersonAttendanceDetailLogDao;
import com.velsavex.offline.phone.helper.AttendanceSyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttendanceDetailActivity extends BaseActivity {
    private static final String TAG = "AttendanceDetail";
    /**
     * Shared with mAdapter. It is cleared and refilled in place, never replaced, so the adapter
     * always sees the current rows.
     */
    private List<PersonAttendanceDetailLog> detailLogList = new ArrayList<>();
    private TextView txtAttendance, txtAbsence, txtLate, txtEarly, txtMiss;
    private TextView txtTitle;
    private ImageView imgBack;
    private RecyclerView listAttendanceDetail;
    private AttendanceDetailAdapter mAdapter;
    /**
     * Summary row from the "overview" extra. Its user id keys every detail query, and its counts
     * fill the header texts.
     */
    private PeopleAttendanceLog attendanceOverview;
    private String year;//选择的年
    private String month;//选择的月

    @Override
    public int getContentView() {
        return R.layout.activity_attendance_detail;
    }

    @Override
    public void initData() {
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        // The manager screen sends the month zero-padded, so month 7 arrives as "07" and the LIKE
        // pattern becomes "%<year>-07%". That pattern matches any attendance_date containing that
        // text.
        String likeWord = getIntent().getStringExtra("year") + "-" + getIntent().getStringExtra("month");
        FaceLog.e(TAG, "likeWord:" + likeWord);

        attendanceOverview = (PeopleAttendanceLog) getIntent().getSerializableExtra("overview");
        // The two where conditions are combined with AND, so only rows of this user in this month
        // are returned.
        List<PersonAttendanceDetailLog> logList = DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao()
                .queryBuilder()
                .where(PersonAttendanceDetailLogDao.Properties.User_id.eq(attendanceOverview.getUser_id()), PersonAttendanceDetailLogDao.Properties.Attendance_date.like("%" + likeWord + "%"))
                .list();
        for (PersonAttendanceDetailLog p : logList) {
            FaceLog.d(TAG, p.getAttendance_date() + " " + p.getManagerId() + "  " + p.getDeviceId());
        }
        // Added into the field list rather than assigned, so the adapter built in initView keeps
        // working on this object.
        detailLogList.addAll(logList);
        FaceLog.e(TAG, "detailLogList.size=" + detailLogList.size());
    }

    /**
     * 考勤记录完成显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(AttendanceDataResultBean bean) {
        // The subscription runs on the main thread, so the adapter can be notified directly. The
        // bean's contents are not read, and any posted result triggers a full reload.
        Log.e(TAG, "onGetMessage syncCount : ");
        refreshAttendanceDetail();
    }

    /**
     * Same query as initData, built from the stored year and month fields. Clearing first makes
     * the rows replace the old ones instead of being appended.
     */
    private void refreshAttendanceDetail() {
        detailLogList.clear();
        String likeWord = year + "-" + month;
        List<PersonAttendanceDetailLog> logList = DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao().queryBuilder()
                .where(PersonAttendanceDetailLogDao.Properties.User_id.eq(attendanceOverview.getUser_id()), PersonAttendanceDetailLogDao.Properties.Attendance_date.like("%" + likeWord + "%"))
                .list();
        for (PersonAttendanceDetailLog p : logList) {
            FaceLog.d(TAG, p.getAttendance_date() + " " + p.getManagerId() + "  " + p.getDeviceId());
        }
        detailLogList.addAll(logList);
        // Needs mAdapter, so this only works after initView has created it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this);
        imgBack = findViewById(R.id.img_attendance_detail_back);
        txtAttendance = findViewById(R.id.txt_attendance_detail_attendance);
        txtAbsence = findViewById(R.id.txt_attendance_detail_absence);
        txtLate = findViewById(R.id.txt_attendance_detail_late);
        txtEarly = findViewById(R.id.txt_attendance_detail_early);
        txtMiss = findViewById(R.id.txt_attendance_detail_miss);
        txtTitle = findViewById(R.id.tv_title);
        if (attendanceOverview != null) {
            txtTitle.setText("考勤详情(" + attendanceOverview.getUser_name() + ")");
        }
        listAttendanceDetail = findViewById(R.id.list_attendance_detail);
        // The adapter receives detailLogList itself, not a copy, which is why later refills only
        // need notifyDataSetChanged.
        mAdapter = new AttendanceDetailAdapter(R.layout.item_attendance_detail, detailLogList);
        listAttendanceDetail.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        listAttendanceDetail.setAdapter(mAdapter);

        // Attendance and absence are suffixed with the day unit string, while late, early and
        // missed below use the times unit.
        txtAttendance.setText(getString(R.string.attendance_normal) + attendanceOverview.getAttendance_day() + getString(R.string.attendance_day));
        txtAbsence.setText(getString(R.string.attendance_absence) + attendanceOverview.getAbsence_day() + getString(R.string.attendance_day));

        txtLate.setText(getString(R.string.attendance_late) + attendanceOverview.getLate_day() + getString(R.string.attendance_time));

        txtEarly.setText(getString(R.string.attendance_early) + attendanceOverview.getLeave_early_day() + getString(R.string.attendance_time));
        txtMiss.setText(getString(R.string.attendance_miss) + attendanceOverview.getMissed_attendance() + getString(R.string.attendance_time));
    }

    @Override
    protected void onResume() {
        // Runs on every resume. Integer.valueOf parses the year and month strings, so "07" becomes
        // 7 before the request is made for this user.
        super.onResume();
        /*
        获取考勤记录详情
         */
        AttendanceSyncHelper.getInstance().getAttendanceDetail(Integer.valueOf(year), Integer.valueOf(month), attendanceOverview.getUser_id());
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the current manager's detection records whose VisitorCode is empty, newest first, loaded
 * 20 at a time into a swipe list. initData loads the manager's bound devices so that each row can
 * show a device name instead of a raw ID. Each onResume starts an automatic refresh, which counts
 * the matching rows and reloads the first page, and it also asks LogSyncHelper to sync. onLoadMore
 * appends the next page, and loading more stays enabled only while the count is greater than the
 * rows loaded. The output button opens PopOutputTime and dims the window until that popup is
 * dismissed.
 */
package com.velsavex.offline.phone.main.function.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.LogSyncHelper;
import com.velsavex.offline.phone.main.function.user.AddUserActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 检测日志
 */
public class DetectLogActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener {

    private static final String TAG = "DetectLogActivity";
    /**
     * Used as the limit for both the first page and each later page; with 45 matching rows,
     * refresh loads 20, then two load-more calls bring 20 and then 5.
     */
    private static final int PAGE_SIZE = 20; // 每页加载20条

    // 数据源
    private final List<DetectLog> detectLogList = new ArrayList<>();

    // 列表
    private SmartRefreshLayout refreshLayout;
    private SwipeRecyclerView listDetectLog;
    private DetectListAdapter mAdapter;

    // 输出记录对话框
    private PopOutputTime popOutputTime;

    private ImageView imgBack;
    private TextView txtSync;
    private TextView txtOutput;
    /**
     * Total of matching rows as counted at the last refresh; it is not recounted on load-more.
     */
    private long logCount = 0;
    /**
     * Null until initData runs; findDeviceName then falls back to returning the raw device ID.
     */
    private List<BindDevice> bindDevices;

    @Override
    public void initData() {
        detectLogList.clear();
        bindDevices = DaoUtils.getInstance().getDaoSession().getBindDeviceDao()
                .queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
    }

    @Override
    public void initView() {

        refreshLayout = findViewById(R.id.refresh_detect_log);

        imgBack = findViewById(R.id.img_detect_log_back);

        txtSync = findViewById(R.id.txt_detect_log_sync);
        txtOutput = findViewById(R.id.txt_detect_log_output);

        listDetectLog = findViewById(R.id.list_detect_log);

        listDetectLog.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mAdapter = new DetectListAdapter(R.layout.item_detect_log, detectLogList);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_log_empty, null);

        mAdapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshLoadMoreListener(this);

        listDetectLog.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);

        txtSync.setOnClickListener(this);
        txtOutput.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on initView having set refreshLayout; autoRefresh reaches onRefresh through the
        // listener registered there, so the list is reloaded each time the screen comes back.
        refreshLayout.autoRefresh();
        LogSyncHelper.getInstance().syncDetectLog();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        FaceLog.d(TAG, "onLoadMoreRequested");
        // Paging is by position: the offset is the number of rows already shown, so this query
        // must keep the same filter and order as onRefresh.
        List<DetectLog> detectLogs = DaoUtils.getInstance().getDaoSession().getDetectLogDao()
                .queryBuilder()
                .where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId)
                        , DetectLogDao.Properties.VisitorCode.eq(""))
                .orderDesc(DetectLogDao.Properties.MillTime).offset(detectLogList.size()).limit(PAGE_SIZE).list();
        detectLogList.addAll(detectLogs);
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
        // With 45 rows counted, loading stays enabled after the list reaches 40 and turns off once
        // it reaches 45.
        refreshLayout.setEnableLoadMore(logCount > detectLogList.size());
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Counts the rows with the managerId and VisitorCode filters used by the query below.
        logCount = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder()
                .where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId)
                        , DetectLogDao.Properties.VisitorCode.eq("")).count();
        // Cleared first so a refresh replaces the rows instead of adding a second copy of page
        // one.
        detectLogList.clear();
        List<DetectLog> detectLogs = DaoUtils.getInstance().getDaoSession().getDetectLogDao()
                .queryBuilder()
                .where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId)
                        , DetectLogDao.Properties.VisitorCode.eq(""))
                .orderDesc(DetectLogDao.Properties.MillTime).offset(0).limit(PAGE_SIZE).list();
        detectLogList.addAll(detectLogs);
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        // For example, 12 rows counted and 12 loaded disables load-more, so the list does not ask
        // for an empty page.
        refreshLayout.setEnableLoadMore(logCount > detectLogList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_detect_log_back:
                finish();
                break;
            case R.id.lay_user_add:
                startActivity(new Intent(this, AddUserActivity.class));
                break;
            case R.id.txt_detect_log_sync:
                // The sync runs through LogSyncHelper; the list only shows new rows after a later
                // refresh.
                ToastUtils.show(getString(R.string.wait_sync));
                LogSyncHelper.getInstance().syncDetectLog();
                break;
            case R.id.txt_detect_log_output:
                showOutputTimeDialog();
                break;
        }
    }

    /**
     * Description 显示输出时间对话框
     */
    public void showOutputTimeDialog() {
        // The window is dimmed to 0.4 while the popup shows, and the dismiss listener sets it back
        // to 1.
        setWindowAlpha(0.4f);
        // The dismiss listener nulls this field, so each opening after a dismissal builds a new
        // popup with date lists based on the current day.
        if (popOutputTime == null) {
            popOutputTime = new PopOutputTime(this);
        }
        popOutputTime.setOutsideTouchable(true);
        popOutputTime.setTouchable(true);
        // Together with setOutsideTouchable, a background drawable lets a touch outside the popup
        // dismiss it.
        popOutputTime.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the activity's root layout and shown at the bottom, centred horizontally.
        popOutputTime.showAtLocation((View) findViewById(R.id.lay_detect_log_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popOutputTime.setOnDismissListener(() -> {
            popOutputTime = null;
            setWindowAlpha(1f);
        });
    }

    /**
     * Description 检测记录列表的Adapter
     */
    public class DetectListAdapter extends BaseQuickAdapter<DetectLog, BaseViewHolder> {

        /**
         * Timestamps are shown in the default locale and time zone, to the second.
         */
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        /**
         * 通过构造函数将布局资源ID和数据传递给Adapter中
         *
         * @param layoutResId      布局资源ID
         * @param data             数据
         */
        public DetectListAdapter(int layoutResId, @Nullable List<DetectLog> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DetectLog detectLog) {
            holder.setText(R.id.txt_detect_name, detectLog.getUserName());
            holder.setText(R.id.txt_detect_device, findDeviceName(detectLog.getDeviceId()));
            // 设置图片
            Glide.with(mContext).load(StringUtils.base64ToBitmap(detectLog.getImgBase64())).into((CircleImageView) holder.getView(R.id.img_detect_pic));
            if (!TextUtils.isEmpty(detectLog.getCardID())) {
                Glide.with(mContext).load(R.mipmap.icon_reconigtion_ic_card).into((CircleImageView) holder.getView(R.id.img_detect_pic));
            }
            // 显示时间
            long detectTime = detectLog.getMillTime();
            Date date = new Date(detectTime);
            holder.setText(R.id.txt_detect_time, simpleDateFormat.format(date));

        }
    }

    /**
     * Linear search of the bound devices; returns the name of the first device with an equal ID,
     * or the ID unchanged when none matches or the list is null or empty.
     */
    private String findDeviceName(String deviceID) {
        if (bindDevices != null && bindDevices.size() > 0) {
            for (BindDevice bindDevice : bindDevices) {
                if (bindDevice.getDeviceID().equals(deviceID)) {
                    deviceID = bindDevice.getDeviceName();
                    break;
                }
            }
        }
        return deviceID;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_detect_log;
    }

}

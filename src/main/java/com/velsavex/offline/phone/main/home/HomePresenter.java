/*
 * Reads device, user and detection counts from the greenDAO session and the CommunicationAgent,
 * and pushes them to an IHomeView. It also registers itself with the agent in its constructor.
 * Each TCP connect schedules a device sync one second later through a weakly held handler.
 * Connects and disconnects both recompute the device counts.
 */
package com.velsavex.offline.phone.main.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectPreview;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.DateUtil;
import com.velsavex.offline.phone.utils.FaceLog;

import org.greenrobot.greendao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePresenter implements OnDataReceiveListener {

    private static final String TAG = "HomePresenter";
    /**
     * Message code for the delayed device sync; msg.obj carries the device id.
     */
    private static final int SYNC_DEVICE_MESSAGE = 100;//同步设备消息

    private Activity mActivity;
    private IHomeView mView;
    private CustomHandler mHandler;

    public HomePresenter(Activity mActivity, IHomeView mView) {
        this.mActivity = mActivity;
        this.mView = mView;
        mHandler = new CustomHandler(this);

        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }


    public void getDeviceState() {
        QueryBuilder<BindDevice> qb = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder();
        qb.where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId));
        // The sum counts only devices bound to the current manager. Online is the agent's active
        // TCP client count, and offline is sum minus online. Example: 5 bound with 2 active shows
        // 5, 2 and 3.
        int sum = (int) qb.count();
        int activeClient = CommunicationAgent.getInstance().getActiveTcpClient();
        FaceLog.d(TAG, "getDeviceState sum=" + sum + "  activeClient=" + activeClient);
        // The view update is posted with runOnUiThread, which runs it at once if the caller is
        // already on the UI thread.
        mActivity.runOnUiThread(() -> mView.showDeviceState(sum, activeClient, sum - activeClient));
    }


    public void getUserCount() {
        int userCount = (int) DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().count();
        int classifyCount = (int) DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder().count();
        FaceLog.d(TAG, "getUserCount userCount=" + userCount + "  classifyCount=" + classifyCount);
        mActivity.runOnUiThread(() -> mView.showUserData(userCount, classifyCount));
    }


    /**
     * Builds one DetectPreview per day for dayCount days ending today. Each holds the day's begin
     * time and the number of detect logs whose MillTime falls between that day's begin and end,
     * both ends included.
     */
    public void getDetectLog(int dayCount) {
        List<DetectPreview> list = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < dayCount; i++) {
            long beginDate = DateUtil.getDateBegin(currentTime);
            long endDate = DateUtil.getDateEnd(currentTime);
            long sum = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().where(DetectLogDao.Properties.MillTime.ge(beginDate), DetectLogDao.Properties.MillTime.le(endDate)).count();
            DetectPreview detectPreview = new DetectPreview();
            detectPreview.setCount(sum);
            detectPreview.setTime(beginDate);
            // Inserting at index 0 reverses the backward walk, so the list reads oldest day first.
            // The next step goes 100 minutes before this day's begin, which lands inside the
            // previous day.
            list.add(0, detectPreview);
            // 跳到前一天
            currentTime = beginDate - 100 * 60 * 1000;
        }
        // Called directly on the current thread, unlike the other two queries, which go through
        // runOnUiThread.
        mView.showDetectLogChart(list);
    }


    @Override
    public void onTcpConnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpConnect " + deviceId);
        //同步设备端信息
        Message message = new Message();
        message.what = SYNC_DEVICE_MESSAGE;
        message.obj = deviceId;
        // The sync waits 1000 ms after the connect, and the device id travels in msg.obj.
        mHandler.sendMessageDelayed(message, 1000);

        getDeviceState();
    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpDisconnect " + deviceId);

        getDeviceState();
    }

    /**
     * The presenter reacts only to connect and disconnect, so the remaining listener callbacks are
     * left empty.
     */
    @Override
    public void onDataReceive(JSONObject jsonObject) {

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }


    /**
     * Holds the presenter weakly, so a pending sync does not keep it reachable; a message that
     * arrives after collection is ignored.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<HomePresenter> mTarget;

        private CustomHandler(HomePresenter target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomePresenter home = mTarget.get();
            if (home == null) {
                return;
            }
            switch (msg.what) {
                case SYNC_DEVICE_MESSAGE:
                    home.syncDeviceMessage((String) msg.obj);
                    break;
            }
        }

    }

    /**
     * @des 同步设备消息
     */
    public void syncDeviceMessage(String deviceId) {
        FaceLog.d(TAG, "syncDeviceMessage " + deviceId);
        QueryBuilder<BindDevice> qb = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder();
        // Only rows bound to the current manager with this id are synced. An unbound or foreign
        // device gets no sync.
        qb.where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId), BindDeviceDao.Properties.DeviceID.eq(deviceId));
        List<BindDevice> devices = qb.list();
        for (BindDevice device : devices) {
            DeviceMessageSyncHelper.getInstance().syncDeviceMessage(device);
        }
    }

}

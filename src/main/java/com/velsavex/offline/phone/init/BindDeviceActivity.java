/*
 * Runs the device-binding step of first-time setup. It broadcasts a scan every ten seconds and
 * lists devices that answer and are not already stored as bound. The complete button asks each
 * listed device to bind, and replies arrive as EventBus events. Once every listed device has sent
 * a bind event, an FTP server is started. Devices not flagged in the adapter's save-data map get
 * their offline file when the server starts; flagged ones get it when a RestoreDataEvent names
 * them. sendOfflineFile stores each device and marks it done, and when all are done, or a
 * 30-second timeout fires, setup is marked complete and MainActivity opens.
 */
package com.velsavex.offline.phone.init;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ScanDeviceAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.BindDeviceEvent;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.RestoreDataEvent;
import com.velsavex.offline.phone.bean.RestoreDataResultBean;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.ClassifySyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.DetectTempMode;
import com.velsavex.offline.phone.utils.FaceLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindDeviceActivity extends BaseActivity implements OnDataReceiveListener, OnFtpServerListener, View.OnClickListener {

    private static final String TAG = "BindDeviceActivity";
    /**
     * Handler message codes: SCAN_DEVICE repeats the broadcast scan, and TIME_OUT ends binding
     * early.
     */
    private static final int SCAN_DEVICE = 108;
    private static final int TIME_OUT = 110;
    /**
     * Delay between scans in milliseconds: 10 * 1000 = 10 s.
     */
    private static final int SCAN_DEVICE_INTERVAL = 10 * 1000;

    /**
     * Devices found by the scan and not yet bound. onScanDevice adds to it on the UI thread and
     * onTcpDisconnect prunes it; every bind, FTP and restore step looks devices up here by id.
     */
    private List<ScanDevice> scanDeviceList = new ArrayList<>();
    private ScanDeviceAdapter mAdapter;
    private LinearLayout layBack;
    private TextView txtComplete, tv_search_device_num;
    private RecyclerView listScanDevice;
    private CustomHandler mHandler;
    private AlertDialog syncDialog;
    /**
     * Binding progress per device id. An entry is set to false when its BindDeviceEvent arrives
     * and to true once sendOfflineFile has stored the device. It is cleared at the start of each
     * bind attempt.
     */
    private HashMap<String, Boolean> hasFinishDevice = new HashMap<>();
    /**
     * Keeps the old-data tip to one showing per activity instance.
     */
    private boolean hasShowDataDialog = false;

    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    /**
     * Blocks repeat taps on the complete button. Every scan tick resets it, so the button accepts
     * a tap again within ten seconds.
     */
    boolean hasClick = false;

    @Override
    public void initData() {
        // Asks for storage, phone-state and camera permissions with request code 1.
        ActivityCompat.requestPermissions(this, permissions, 1);
        // initListener sends the first scan through mHandler, so the handler must be created
        // before initListener runs.
        mHandler = new CustomHandler(this);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive bind
        // and restore events only while this screen lives.
        EventBus.getDefault().register(this);
    }

    /**
     * Holds the activity through a WeakReference so that pending delayed messages do not keep a
     * finished activity alive. If the reference has been cleared, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<BindDeviceActivity> mTarget;

        private CustomHandler(BindDeviceActivity target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindDeviceActivity target = mTarget.get();
            if (target == null) {
                return;
            }
            switch (msg.what) {
                case SCAN_DEVICE:
                    // Removing any queued scan before re-posting keeps a single ten-second cycle,
                    // even if SCAN_DEVICE is sent again while one is already pending.
                    removeMessages(SCAN_DEVICE);
                    sendEmptyMessageDelayed(SCAN_DEVICE, SCAN_DEVICE_INTERVAL);
                    target.hasClick = false;
                    // Broadcasts the scan under the manager id that WelcomeActivity stored;
                    // answers come back through onScanDevice.
                    CommunicationAgent.getInstance().scanDevice(Constant.managerId);
                    break;
                case TIME_OUT:
                    // Timeout path: it saves the setup flag and opens MainActivity just as success
                    // does, but shows its own toast instead of the success one.
                    if (target.syncDialog != null) {
                        target.syncDialog.dismiss();
                    }
                    ToastUtils.show("更新超时");
                    target.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constant.SP_HAS_INIT, true).apply();
                    target.startActivity(new Intent(target, MainActivity.class));
                    target.finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initView() {
        layBack = findViewById(R.id.lay_bind_back);
        txtComplete = findViewById(R.id.txt_bind_device_complete);
        listScanDevice = findViewById(R.id.list_scan_device);
        tv_search_device_num = findViewById(R.id.tv_search_device_num);
        tv_search_device_num.setText(String.format(getString(R.string.bind_device_result), String.valueOf(0)));
        tv_search_device_num.setVisibility(View.GONE);
        listScanDevice.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new ScanDeviceAdapter(R.layout.item_scan_device, scanDeviceList);
        listScanDevice.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        layBack.setOnClickListener(this);
        txtComplete.setOnClickListener(this);
        // Subscribes to device messages and scan results; the listener is removed again in
        // onDestroy.
        CommunicationAgent.getInstance().addDataReceiverListener(this);
        // Starts the scan loop at once; after that the handler re-posts the scan every ten
        // seconds.
        mHandler.sendEmptyMessage(SCAN_DEVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all messages stops the scan loop and any pending timeout, so neither fires
        // after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        // Only the already-bound notice is handled here; other command types are ignored.
        int commandType = jsonObject.optInt("command_type");
        if (commandType == CommandType.TYPE_DEVICE_HAS_BIND) {
            ToastUtils.show(jsonObject.optString("device_id") + getString(R.string.device_has_bind));
        }
    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

        // Scan results are handled on the UI thread, which is also where scanDeviceList and the
        // adapter are changed.
        runOnUiThread(() -> {
            FaceLog.d(TAG, "onScanDevice " + scanDevice.toString());
            //过滤掉已经绑定过的设备
            long count = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId())).count();
            // Any stored BindDevice row with exactly this id hides the device.
            if (count > 0) {
                FaceLog.d(TAG, "device " + scanDevice.getDeviceId() + " has bind");
                return;
            }
            // Repeat answers from a device already listed, compared case-insensitively, are
            // dropped so each device appears once.
            for (ScanDevice device : scanDeviceList) {
                if (device.getDeviceId().equalsIgnoreCase(scanDevice.getDeviceId())) {
                    return;
                }
            }
            // A device carrying old data triggers the tip dialog, which showDataTipDialog limits
            // to a single showing.
            if (scanDevice.isHasOldData()) {
                showDataTipDialog();
            }
            scanDeviceList.add(scanDevice);
            tv_search_device_num.setText(String.format(getString(R.string.bind_device_result), String.valueOf(scanDeviceList.size())));
            if (scanDeviceList.size() > 0) {
                tv_search_device_num.setVisibility(View.VISIBLE);
            } else {
                tv_search_device_num.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onServerStartResult(boolean success, Exception e) {
        FaceLog.d(TAG, "onServerStartResult: isSuccess=" + success);
        if (success) {
            for (ScanDevice device : scanDeviceList) {
                // A true flag means the device keeps its data, so its file is sent later by
                // onGetMessage(RestoreDataEvent) after the restore.
                if (mAdapter.getSaveDataDevice().get(device.getDeviceId())) {
                    continue;
                }
                sendOfflineFile(device);
            }
        } else {
            // Without the FTP server nothing is sent or stored.
            e.printStackTrace();
            ToastUtils.show(getString(R.string.bind_failed));
            dismissDialog();
        }
    }

    @Override
    public void onServerStop() {

    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        Log.d(TAG, "onTcpDisconnect -- > " + ip + "   deviceId : " + deviceId);
        // The list is changed on the UI thread, where the scan adds to it.
        runOnUiThread(() -> {
            // Stepping i back after a removal rechecks the index that the next element shifted
            // into. For [A, B, A], removing A at index 0 sets i to -1, and the loop moves to 0 and
            // checks B.
            for (int i = 0; i < scanDeviceList.size(); i++) {
                if (scanDeviceList.get(i).getDeviceId().equalsIgnoreCase(deviceId)) {
                    scanDeviceList.remove(i);
                    i--;
                }
            }
            tv_search_device_num.setText(String.format(getString(R.string.bind_device_result), String.valueOf(scanDeviceList.size())));
            if (scanDeviceList.size() > 0) {
                tv_search_device_num.setVisibility(View.VISIBLE);
            } else {
                tv_search_device_num.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_bind_back:
                // Back returns to language selection rather than just closing this screen.
                startActivity(new Intent(this, SetLanguageActivity.class));
                finish();
                break;
            case R.id.txt_bind_device_complete:
                // Taps are ignored until the next scan tick clears hasClick.
                if (hasClick) return;
                hasClick = true;
                beginBindDevice();
                break;
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_bind_device;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(RestoreDataEvent event) {
        FaceLog.d(TAG, "RestoreDataEvent " + event.deviceId);
        //当收到恢复数据的事件，发送给设备离线文件
        for (ScanDevice device : scanDeviceList) {
            // Only the first matching device is sent a file; an unknown id is just logged.
            if (device.getDeviceId().equalsIgnoreCase(event.deviceId)) {
                sendOfflineFile(device);
                return;
            }
        }
        FaceLog.e(TAG, "RestoreDataEvent not find " + event.deviceId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BindDeviceEvent event) {
        FaceLog.d(TAG, "BindDeviceEvent " + event.deviceId);
        // Marks the device as bound but not yet stored; sendOfflineFile later sets it to true.
        hasFinishDevice.put(event.deviceId, false);
        FaceLog.d(TAG, "map size=" + hasFinishDevice.size() + "  list size=" + scanDeviceList.size());
        // The FTP server starts only when the map holds as many ids as the scan list. For example,
        // three listed devices need three distinct BindDeviceEvent ids. The start result arrives
        // in onServerStartResult.
        if (hasFinishDevice.size() == scanDeviceList.size()) {
            //启动ftp
            CommunicationAgent.getInstance().startFtpServer(this);
        }

        for (ScanDevice device : scanDeviceList) {
            if (device.getDeviceId().equalsIgnoreCase(event.deviceId)) {
                // Every device that sends a bind event is also asked to restore its data, whatever
                // its save-data flag.
                DeviceMessageSyncHelper.getInstance().restoreDataFromDevice(device);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(RestoreDataResultBean event) {
        // 收到开始更新消息后，计30s超时
        mHandler.removeMessages(TIME_OUT);
        // Each restore result restarts the 30 s timeout, so the timeout measures the gap since the
        // last result rather than the whole bind.
        mHandler.sendEmptyMessageDelayed(TIME_OUT, 30 * 1000);
    }

    private void beginBindDevice() {

        // Shows the progress dialog before anything is sent; the success path and the timeout both
        // dismiss it.
        showDataSyncDialog();

        HashMap<String, Boolean> saveDataDevice = mAdapter.getSaveDataDevice();

        // Starts progress tracking afresh for this attempt.
        hasFinishDevice.clear();

        // An empty save-data map skips binding entirely and finishes setup at once.
        if (saveDataDevice.size() > 0) {
            // 计30s超时
            mHandler.sendEmptyMessageDelayed(TIME_OUT, 30 * 1000);
            for (ScanDevice scanDevice : scanDeviceList) {
                // Each scanned device is sent a bind request with its flag from the adapter;
                // replies come back as BindDeviceEvent.
                DeviceMessageSyncHelper.getInstance().bindDevice(scanDevice, saveDataDevice.get(scanDevice.getDeviceId()));
            }
        } else {
            getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constant.SP_HAS_INIT, true).apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }


    }

    private void sendOfflineFile(ScanDevice scanDevice) {
        try {
            // Only devices that report needing an offline file are told the FTP account and the
            // file name "<deviceId>.zip". The device record below is written either way.
            if (scanDevice.isNeedOfflineFile()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ftp_account", Constant.FTP_ACCOUNT);
                jsonObject.put("ftp_password", Constant.FTP_PASSWORD);
                jsonObject.put("ftp_file_name", scanDevice.getDeviceId() + ".zip");
                jsonObject.put("file_type", 2);
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_FTP_MESSAGE, scanDevice.getDeviceId(), jsonObject);
            }

            // Deleting any existing row for this id first keeps one BindDevice record per device.
            DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId())).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
            BindDevice bindDevice = new BindDevice();
            bindDevice.setDeviceID(scanDevice.getDeviceId());
            bindDevice.setDeviceType(scanDevice.getDeviceType());
            bindDevice.setDeviceIP(scanDevice.getIp());
            // The name is "device" plus the id's last two characters, so id A1B2C3 gives deviceC3.
            // An id shorter than two characters throws here, and the catch leaves the device
            // unfinished.
            bindDevice.setDeviceName("device" + scanDevice.getDeviceId().substring(scanDevice.getDeviceId().length() - 2));
            bindDevice.setManagerId(Constant.managerId);
            bindDevice.setPassword(Constant.DEFAULT_PASSWORD);
            bindDevice.setPermissionDepartment("");
            bindDevice.setAllowVisitor(false);
            bindDevice.setDate(System.currentTimeMillis());
            bindDevice.setTempMode(DetectTempMode.MODE_ONLY_TEMP);
            // Grants the device every stored classify: ids 3 and 7 become "3,7", and with no
            // classifies the field stays empty.
            List<VelsavexClassify> allClassify = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
            StringBuilder departmentBuilder = new StringBuilder();
            for (VelsavexClassify classify : allClassify) {
                departmentBuilder.append(classify.getClassifyId()).append(",");
            }
            // Drops the trailing comma that the loop leaves.
            if (departmentBuilder.length() > 0) {
                departmentBuilder.deleteCharAt(departmentBuilder.length() - 1);
            }
            bindDevice.setPermissionDepartment(departmentBuilder.toString());
            DaoUtils.getInstance().getDaoSession().getBindDeviceDao().insert(bindDevice);
            ClassifySyncHelper.getInstance().syncClassifyList();
            DeviceMessageSyncHelper.getInstance().syncDeviceMessage(bindDevice);
            // Marks this device as stored; the scan below decides whether the whole bind is done.
            hasFinishDevice.put(scanDevice.getDeviceId(), true);

            boolean hasFinishAll = true;
            for (Map.Entry<String, Boolean> entry : hasFinishDevice.entrySet()) {
                if (!entry.getValue()) {
                    hasFinishAll = false;
                    break;
                }
            }
            // All entries true means every device that sent a BindDeviceEvent is stored, so the
            // timeout is cancelled and setup is marked complete.
            if (hasFinishAll) {
                if (syncDialog != null) {
                    syncDialog.dismiss();
                }
                ToastUtils.show(getString(R.string.bind_success));
                mHandler.removeMessages(TIME_OUT);
                getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constant.SP_HAS_INIT, true).apply();
                startActivity(new Intent(BindDeviceActivity.this, MainActivity.class));
                finish();
            }

        } catch (Exception e) {
            // Any failure is only logged. The device stays false in hasFinishDevice, so the 30 s
            // timeout ends the flow.
            e.printStackTrace();
        }
    }

    public void showDataTipDialog() {

        if (hasShowDataDialog)
            return;
        hasShowDataDialog = true;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_data_tip, null);
        TextView txtConfirm = dialogView.findViewById(R.id.txt_dialog_confirm);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.show();
        Window window = dialog.getWindow();
        // ColorDrawable(0) makes the window background fully transparent, so only the inflated
        // layout shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        txtConfirm.setOnClickListener((view) -> {
            dialog.dismiss();
        });
    }


    public void showDataSyncDialog() {

        // One sync dialog is created and reused. Later calls only show it again when it is hidden,
        // and they reapply the transparent background.
        if (syncDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = View.inflate(this, R.layout.dialog_data_sync, null);
            dialogBuilder.setView(dialogView);
            syncDialog = dialogBuilder.show();
            Window window = syncDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            if (!syncDialog.isShowing()) {
                syncDialog.show();
                Window window = syncDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }
}

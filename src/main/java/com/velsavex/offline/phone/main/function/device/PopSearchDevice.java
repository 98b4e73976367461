/*
 * Shows a bottom popup that repeatedly broadcasts a device scan, lists newly found devices that
 * are not already bound, and on confirmation binds them all. Found devices arrive through the
 * communication agent's listener callbacks and are filtered against the local BindDevice table
 * before joining the shared list that backs the adapter. Binding runs as a chain: each device is
 * asked to bind, each BindDeviceEvent starts a restore, and once every listed device has reported,
 * the FTP server is started. Its start result then sends FTP details to each device and rewrites
 * its database row. A handler drives the scan loop, the empty-list reminder and a 60-second idle
 * timeout, and dismiss stops all of them and unregisters both listeners.
 */
package com.velsavex.offline.phone.main.function.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ScanDeviceAdapter;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.BindDeviceEvent;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.RestoreDataResultBean;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.ClassifySyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.DetectTempMode;
import com.velsavex.offline.phone.utils.FaceLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONObject;

/**
 * Listens both as a data receiver, registered in the constructor, and as the FTP server listener,
 * passed when the server is started.
 */
public class PopSearchDevice extends PopupWindow implements OnDataReceiveListener, OnFtpServerListener {
    private static final String TAG = "PopSearchDevice";
    private Activity mActivity;
    private TextView txtComplete;
    private RecyclerView listScanDevice;
    ScanDeviceAdapter mAdapter;
    private CustomHandler mHandler;
    private static final int SCAN_DEVICE = 108;
    private static final int SCAN_DEVICE_INTERVAL = 10000;
    private static final int CHECK_DEVICE = 109;
    private static final int CHECK_DEVICE_INTERVAL = 12000;
    private static final int TIME_OUT = 110;
    private static final int FINISH = 111;
    /**
     * Backs the adapter directly, so every change is followed by notifyDataSetChanged; it is
     * changed only inside runOnUiThread blocks.
     */
    private final List<ScanDevice> scanDeviceList = new ArrayList<>();
    private ProgressDialog mDialog = null;
    /**
     * Keeps the old-data tip to one showing per popup, however many scanned devices report old
     * data.
     */
    boolean hasShowDataDialog = false;
    private AlertDialog syncDialog;

    public PopSearchDevice(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_search_device, null);
        mHandler = new CustomHandler(this);
        ImageView imgClose = view.findViewById(R.id.img_search_close);
        imgClose.setOnClickListener(v -> dismiss());
        txtComplete = view.findViewById(R.id.txt_search_device_complete);
        listScanDevice = view.findViewById(R.id.list_scan_device);
        listScanDevice.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ScanDeviceAdapter(R.layout.item_scan_device, scanDeviceList);
        listScanDevice.setAdapter(mAdapter);
        CommunicationAgent.getInstance().addDataReceiverListener(this);
        // The scan is sent at once and then repeats from the handler, while the first empty-list
        // check waits a full 12 seconds to give replies time to arrive.
        mHandler.sendEmptyMessage(SCAN_DEVICE);
        mHandler.sendEmptyMessageDelayed(CHECK_DEVICE, CHECK_DEVICE_INTERVAL);
        txtComplete.setOnClickListener((v) -> {

            if (scanDeviceList.size() > 0) {
                showProgressDialog(activity.getString(R.string.binding_device));
                beginBindDevice();
            } else {
                ToastUtils.show(activity.getString(R.string.no_device_to_bind));
                dismiss();
            }
        });

        // Registration here is matched by the unregister in dismiss, so this popup is meant to be
        // dismissed once per construction.
        EventBus.getDefault().register(this);

        setContentView(view);
        // Height is given in dp and converted to pixels with the display metrics.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 475, activity.getResources().getDisplayMetrics());
        setHeight(height);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }


    /**
     * Holds the ids that have sent a BindDeviceEvent; only its size is read, and a repeated id
     * does not raise it, so the FTP server starts when as many distinct ids as listed devices have
     * reported.
     */
    private final HashMap<String, Boolean> hasFinishDevice = new HashMap<>();
    ///用于开始绑定设备
    private void beginBindDevice() {
        // The adapter's map gives, per device id, the choice passed to bindDevice; if it is empty
        // nothing is sent and the progress dialog stays up.
        HashMap<String, Boolean> map = mAdapter.getSaveDataDevice();
        if (map.size() > 0) {
            showDataSyncDialog();
            // The timeout is armed before the bind requests go out, so a device that never answers
            // ends the whole popup after 60 seconds.
            mHandler.sendEmptyMessageDelayed(TIME_OUT, 60000);
           for (ScanDevice scanDevice :scanDeviceList){
               DeviceMessageSyncHelper.getInstance().bindDevice(scanDevice, map.get(scanDevice.getDeviceId()));
           }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(RestoreDataResultBean resultBean) {
       // Each restore result pushes the timeout back by a full 60 seconds, so it fires only after
       // a minute with no progress rather than a minute in total.
       mHandler.removeMessages(TIME_OUT);
        mHandler.sendEmptyMessageDelayed(TIME_OUT,60000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BindDeviceEvent bindDeviceEvent){
        FaceLog.d(TAG,"BindDeviceEvent "+bindDeviceEvent.deviceId);
        hasFinishDevice.put(bindDeviceEvent.deviceId,false);
        FaceLog.d(TAG,"map size="+hasFinishDevice.size()+"  list size="+scanDeviceList.size());
        // With two listed devices, the first event gives size 1 and only the second, from a
        // different id, gives 2 and starts the server.
        if (hasFinishDevice.size()==scanDeviceList.size()){
            CommunicationAgent.getInstance().startFtpServer(this);
        }
        // The restore request is still sent for the device that just reported, also after the
        // server start on the last one.
        for (ScanDevice scanDevice : scanDeviceList){
            if (scanDevice.getDeviceId().equalsIgnoreCase(bindDeviceEvent.deviceId)){
            DeviceMessageSyncHelper.getInstance().restoreDataFromDevice(scanDevice);
            break;
            }
        }
    }

    @Override
    public void dismiss() {
        dismissDialog();
        // Clearing all handler messages stops the repeating scan and check loops and a pending
        // timeout, which would otherwise keep firing after the popup closes.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
        super.dismiss();
    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        // Only the already-bound notice is handled; any other command type is ignored.
        int commandType = jsonObject.optInt("command_type");

        switch (commandType) {
            case CommandType.TYPE_DEVICE_HAS_BIND: {
                ToastUtils.show(jsonObject.optString("device_id") + mActivity.getString(R.string.device_has_bind));
            }
            break;
        }
    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {
    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        // The list is changed and the adapter notified on the UI thread, where the scan changes
        // it too, because this callback is not guaranteed to arrive there.
        mActivity.runOnUiThread(() -> {
            // Stepping i back after a removal keeps the element that slid into slot i from being
            // skipped, so every matching entry is removed, not only the first.
            for (int i = 0; i < scanDeviceList.size(); i++) {
                if (scanDeviceList.get(i).getDeviceId().equalsIgnoreCase(deviceId)) {
                    scanDeviceList.remove(i);
                    i--;
                }
            }
            mAdapter.notifyDataSetChanged();
        });

    }

    @Override
    public void onServerStop() {
    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {
        mActivity.runOnUiThread(() -> {

            FaceLog.d(TAG, "onScanDevice " + scanDevice.toString());
            // Rows for this device owned by another manager or none. Rows with a null or empty
            // manager id are deleted. Rows with a non-empty id are kept, so the count below hides
            // the device.
            QueryBuilder<BindDevice> qb = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder();
            // The filter matches rows whose manager id differs from the current one or is null;
            // rows owned by the current manager are not fetched here.
            List<BindDevice> bindDeviceList = qb.where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId()),
                            qb.or(BindDeviceDao.Properties.ManagerId.notEq(Constant.managerId), BindDeviceDao.Properties.ManagerId.isNull())).list();
            for (BindDevice bindDevice : bindDeviceList) {
                if (bindDevice.getManagerId() != null && !TextUtils.isEmpty(bindDevice.getManagerId())) {
                    //如果 managerId 不为空， 除自己以外，不允许重复绑定
                } else {
                    FaceLog.d(TAG, "onScanDevice " + scanDevice.toString() + "  delete ");
                    DaoUtils.getInstance().getDaoSession().getBindDeviceDao().delete(bindDevice);
                }
            }

            //数据库中已存在该设备，说明已被绑定
            long count = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                    .where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId())).count();
            if (count > 0) {
                FaceLog.d(TAG, "device " + scanDevice.getDeviceId() + " has bind");
            } else {
                //如果扫描出来的设备  在本地已经存在，则不做处理
                boolean hasScanSameDevice = false;
                // Ids compare without case, so two replies from one device with differently cased
                // ids give one entry.
                for (ScanDevice listedDevice : scanDeviceList) {
                    if (listedDevice.getDeviceId().equalsIgnoreCase(scanDevice.getDeviceId())) {
                        hasScanSameDevice = true;
                        break;
                    }
                }
                if (!hasScanSameDevice) {

                    // The tip shows at the first new device that has old data; it does not stop
                    // the device from being listed.
                    if (scanDevice.isHasOldData()) {
                        showDataTipDialog();
                    }
                    scanDeviceList.add(scanDevice);

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void showDataTipDialog() {

        // Returning early here keeps the tip from stacking when several devices with old data are
        // scanned.
        if (hasShowDataDialog) {
            return;
        }
        hasShowDataDialog = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = View.inflate(mActivity, R.layout.dialog_data_tip, null);
        TextView txtConfirm = view.findViewById(R.id.txt_dialog_confirm);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // A colour of 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        txtConfirm.setOnClickListener(v -> dialog.dismiss());
    }

    public void showDataSyncDialog() {
        // The sync dialog is built once and reused, so repeated bind attempts or timeouts show and
        // hide the same instance.
        if (syncDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            View view = View.inflate(mActivity, R.layout.dialog_data_sync, null);
            builder.setView(view);
            syncDialog = builder.show();
            syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } else {
            if (!syncDialog.isShowing()) {
                syncDialog.show();
                // The transparent background is set again after show, matching the first creation
                // path.
                syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }
    }

    @Override
    public void onServerStartResult(boolean isSuccess, Exception e) {
        FaceLog.d(TAG, "onServerStartResult: isSuccess=" + isSuccess);
        // Without the FTP server nothing is sent or stored.
        if (!isSuccess) {
            ToastUtils.show(mActivity.getString(R.string.bind_failed));
            if (syncDialog != null) {
                syncDialog.dismiss();
            }
            dismiss();
            return;
        }
        // Each device is handled inside its own try, so a failure on one device is printed and the
        // loop goes on to the next one.
        for (ScanDevice scanDevice : scanDeviceList) {
            try {
                //向网关发送FTP服务启动通知
                JSONObject ftpMessage = new JSONObject();
                ftpMessage.put("ftp_account", Constant.FTP_ACCOUNT);
                ftpMessage.put("ftp_password", Constant.FTP_PASSWORD);
                // The file name is the device id plus ".zip", for example device id ABC123 gives
                // ABC123.zip.
                ftpMessage.put("ftp_file_name", scanDevice.getDeviceId() + ".zip");
                ftpMessage.put("file_type", 2);
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_FTP_MESSAGE, scanDevice.getDeviceId(), ftpMessage);
                DeleteQuery<BindDevice> bindDeviceDeleteQuery = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                        .where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId())).buildDelete();
                // Every earlier row for this id is deleted first, whatever its manager, so the
                // insert below leaves exactly one row per device.
                bindDeviceDeleteQuery.forCurrentThread().executeDeleteWithoutDetachingEntities();
                BindDevice bindDevice = new BindDevice();
                bindDevice.setDeviceID(scanDevice.getDeviceId());
                bindDevice.setDate(System.currentTimeMillis());
                bindDevice.setDeviceType(scanDevice.getDeviceType());
                bindDevice.setDeviceIP(scanDevice.getIp());
                // The name uses the id's last two characters, so ABC123 becomes device23; an id
                // shorter than two characters throws here and that device is skipped by the catch.
                bindDevice.setDeviceName("device" + scanDevice.getDeviceId().substring(scanDevice.getDeviceId().length() - 2));
                bindDevice.setManagerId(Constant.managerId);
                bindDevice.setPassword(Constant.DEFAULT_PASSWORD);
                bindDevice.setPermissionDepartment("");
                bindDevice.setAllowVisitor(false);
                bindDevice.setTempMode(DetectTempMode.MODE_ONLY_TEMP);//默认为 2

                List<VelsavexClassify> classifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
                StringBuilder classifyIds = new StringBuilder();
                // All classify ids are joined with commas and the trailing comma removed, so ids 3
                // and 7 give "3,7" and an empty table gives an empty string, which replaces the
                // empty value set above.
                for (VelsavexClassify classify : classifyList) {
                    classifyIds.append(classify.getClassifyId()).append(",");
                }
                if (classifyIds.length() > 0)
                    classifyIds.deleteCharAt(classifyIds.length() - 1);
                bindDevice.setPermissionDepartment(classifyIds.toString());

                DaoUtils.getInstance().getDaoSession().getBindDeviceDao().insert(bindDevice);
                ClassifySyncHelper.getInstance().syncClassifyList();
                DeviceMessageSyncHelper.getInstance().syncDeviceMessage(bindDevice);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Success is reported after the loop even if some devices failed inside their try blocks.
        dismiss();
        ToastUtils.show(mActivity.getString(R.string.bind_success));
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }


    /**
     * One progress dialog is kept and only its message is replaced, so repeated calls never stack
     * dialogs; cancelling it only hides it.
     */
    public void showProgressDialog(String title) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
            mDialog.setCancelable(true);
            mDialog.setOnCancelListener(dialog -> {
            });
        }
        mDialog.setMessage(title);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        // Dismissal errors are caught and printed so that closing the popup still goes on to
        // unregister listeners.
        try {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static with a weak reference, so messages still queued for up to a minute do not keep a
     * closed popup and its activity alive.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<PopSearchDevice> mTarget;

        private CustomHandler(PopSearchDevice target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the popup has been collected, any message still in the queue is dropped.
            PopSearchDevice target = mTarget.get();
            if (target == null) {
                return;
            }
            switch (msg.what) {
                case SCAN_DEVICE: {
                    // Removing before re-posting keeps at most one pending scan message, so an
                    // extra SCAN_DEVICE cannot start a second 10-second loop.
                    removeMessages(SCAN_DEVICE);
                    sendEmptyMessageDelayed(SCAN_DEVICE, SCAN_DEVICE_INTERVAL);
                    CommunicationAgent.getInstance().scanDevice(Constant.managerId);
                }
                break;
                case CHECK_DEVICE: {
                    removeMessages(CHECK_DEVICE);
                    sendEmptyMessageDelayed(CHECK_DEVICE, CHECK_DEVICE_INTERVAL);
                    // The reminder repeats every 12 seconds for as long as no device is listed.
                    if (target.scanDeviceList.size() == 0) {
                        ToastUtils.show(target.mActivity.getString(R.string.device_not_found));
                    }
                }
                break;
                case TIME_OUT: {
                    ToastUtils.show(target.mActivity.getString(R.string.update_overtime));
                    if (target.syncDialog != null) {
                        target.syncDialog.dismiss();
                    }
                    // Dismissing here clears the queue, so the timeout fires at most once.
                    target.dismiss();
                }
                break;
            }
        }
    }

}

/*
 * Home screen that shows bound-device totals, user and classify counts and a seven-day detection
 * chart, and reacts to device traffic reported by the CommunicationAgent singleton. HomePresenter
 * runs the database queries and calls back through IHomeView. The fragment also registers as a
 * data listener, so connect, disconnect and scan events reach it directly. Scans drive two jobs:
 * starting the FTP server so a device can be sent its offline file, and unbinding a device whose
 * reported manager keeps differing from the stored one, which also strips its id from users'
 * upload lists and IC-card lists. Popup refreshes go through a handler, which lets bursts of
 * connect events collapse into one refresh.
 */
package com.velsavex.offline.phone.main.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseFragment;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectPreview;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnConnectDeviceListener;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.main.function.device.DeviceManagerActivity;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.LineChartManager;
import com.velsavex.offline.phone.utils.StringUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements IHomeView, View.OnClickListener, OnConnectDeviceListener, OnDataReceiveListener, OnFtpServerListener {

    private static final String TAG = "HomeFragment";
    /**
     * Handler message code that asks the connect popup, if it is showing, to redraw its
     * connected-state list.
     */
    private static final int REFRESH_POP_LIST = 100;

    /**
     * Created in initData. It holds the fragment only weakly, so pending messages do not keep a
     * destroyed fragment reachable.
     */
    private CustomHandler mHandler;
    private HomePresenter mPresenter;

    private TextView txtUserSum;
    private TextView txtUserClassify;
    private TextView txtDeviceSum;
    private TextView txtDeviceOnline;
    private TextView txtDeviceOffline;
    private TextView txtConnect;
    private TextView txtCheck;
    private TextView txtConnectCount;
    private LineChart chartDetect;

    private LineChartManager mLineChartManager;
    /**
     * Non-null only while a popup instance exists. The dismiss listener sets it back to null, so
     * the next open builds a fresh device list from the database.
     */
    private PopConnectDevice popConnectDevice = null;

    /**
     * Keys are set before the FTP result is known, so a failed start is not retried for that id.
     * The value stays false until the device has been sent its offline file.
     */
    private ConcurrentHashMap<String,Boolean> hasSendOfflineFile = new ConcurrentHashMap<>();

    /**
     * The device just connected from the connect popup, or the last one that asked for its
     * offline file.
     */
    private String targetConnectId = "";//刚刚上线的设备连接号

    /**
     * Mismatching scans in a row, per device id; a matching scan resets the device's count.
     */
    private final HashMap<String, Integer> differenceCount = new HashMap<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        mPresenter = new HomePresenter(getActivity(), this);
        // A Handler built without a looper argument binds to the looper of the thread that calls
        // initData.
        mHandler = new CustomHandler(this);

        // Clearing lets each device be offered its offline file again if setup runs a second time
        // on this instance.
        hasSendOfflineFile.clear();
    }

    @Override
    public void initView(View view) {
        txtConnectCount = view.findViewById(R.id.txt_has_connect_count);

        txtUserSum = view.findViewById(R.id.txt_home_user_sum);
        txtUserClassify = view.findViewById(R.id.txt_home_user_classify);

        txtDeviceSum = view.findViewById(R.id.txt_home_device_sum);
        txtDeviceOnline = view.findViewById(R.id.txt_home_device_online);
        txtDeviceOffline = view.findViewById(R.id.txt_home_device_offline);

        txtConnect = view.findViewById(R.id.txt_home_connect);
        txtCheck = view.findViewById(R.id.txt_home_check);
        chartDetect = view.findViewById(R.id.line_detect);
        mLineChartManager = new LineChartManager(chartDetect);
    }

    @Override
    public void initListener() {
        txtConnect.setOnClickListener(this);
        txtCheck.setOnClickListener(this);

        // Removed again in onDestroy. While registered, the agent passes connect, disconnect, scan
        // and data events to this fragment.
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
        // Dropping queued refreshes stops a delayed REFRESH_POP_LIST from reaching a fragment that
        // is already destroyed.
        mHandler.removeCallbacksAndMessages(null);//移除所有的message
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-reads the database and the agent, so counts and the chart reflect changes
        // made on other screens. The 7 is the number of days charted.
        mPresenter.getDeviceState();
        mPresenter.getUserCount();
        mPresenter.getDetectLog(7);
    }

    @Override
    public void showDeviceState(int sum, int online, int offline) {
        // The presenter can call back after the fragment is detached, when getString would throw
        // because there is no context, so the update is skipped then.
        if (!isAdded()) {
            return;
        }
        txtDeviceSum.setText(String.valueOf(sum));
        txtDeviceOnline.setText(String.valueOf(online));
        txtDeviceOffline.setText(String.valueOf(offline));
        // The string resource is a format with one placeholder, filled with the online count.
        // Html.fromHtml then renders any markup the resource contains.
        txtConnectCount.setText(Html.fromHtml(String.format(getString(R.string.has_connect_device), String.valueOf(online))));
    }

    @Override
    public void showUserData(int userCount, int classifyCount) {
        if (!isAdded()) {
            return;
        }
        txtUserSum.setText(String.valueOf(userCount));
        txtUserClassify.setText(String.valueOf(classifyCount));
    }

    @Override
    public void showDetectLogChart(List<DetectPreview> detectPreviewList) {
        if (!isAdded()) {
            return;
        }
        // The marker gets the same list the line is drawn from. The chart is then told its data
        // changed and is redrawn.
        mLineChartManager.setMarkerView(getActivity(), detectPreviewList);
        mLineChartManager.showLineChart(detectPreviewList, "", getResources().getColor(R.color.black));
        chartDetect.notifyDataSetChanged();
        chartDetect.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_home_connect:
                showConnectDialog();
                break;
            case R.id.txt_home_check:
                Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Dims the host window to 0.4 alpha while the popup is up, and the dismiss listener restores
     * it to 1. The host must be a MainActivity, or the cast throws. The list holds only BindDevice
     * rows whose manager id equals Constant.managerId. This fragment is handed over as the connect
     * listener, so a connect action reaches onConnect.
     */
    public void showConnectDialog() {
        ((MainActivity) getActivity()).setWindowAlpha(0.4f);
        if (popConnectDevice == null) {
            popConnectDevice = new PopConnectDevice(getActivity(), DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list(), this);
        }

        popConnectDevice.setOutsideTouchable(true);
        popConnectDevice.setTouchable(true);
        popConnectDevice.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to lay_home_main in the activity layout, placed bottom-centre with zero offset.
        popConnectDevice.showAtLocation((View) getActivity().findViewById(R.id.lay_home_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Nulling the field on dismiss makes refreshPopState skip the popup and makes the next
        // open query the database again.
        popConnectDevice.setOnDismissListener(() -> {
            popConnectDevice = null;
            ((MainActivity) getActivity()).setWindowAlpha(1f);
        });
    }

    /**
     * 连接设备
     */
    @Override
    public void onConnect(String connectId, String ip) {
        // Remembering the id lets onTcpConnect show the success toast only for this device. It
        // also lets onScanDevice accept an offline-file request from it before any bind row
        // exists.
        FaceLog.d(TAG, "onConnect " + connectId + "  " + ip);
        //绑定设备,丢给服务器
        this.targetConnectId = connectId;
        CommunicationAgent.getInstance().sendConnectRequest(Constant.managerId, connectId, ip);
    }

    @Override
    public void onDataReceive(JSONObject object) {
        // Only TYPE_DEVICE_HAS_BIND is handled here, and other command types are ignored. A
        // missing command_type reads as 0 through optInt.
        switch (object.optInt("command_type")) {
            case CommandType.TYPE_DEVICE_HAS_BIND:
                String deviceId = object.optString("device_id");
                //服务器已绑定
                ToastUtils.show(deviceId + getString(R.string.device_has_bind));
                // Sent with no delay, unlike the connect path, so the popup list updates at once.
                mHandler.sendEmptyMessage(REFRESH_POP_LIST);
                break;
        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {
    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpConnect " + deviceId);
        //设备上线
        if (TextUtils.equals(targetConnectId, deviceId)) {
            // Other devices coming online get no toast; they only trigger the list refresh below.
            ToastUtils.show(getString(R.string.connect_success));
        }
        // Removing any pending refresh before queuing a new one 2000 ms out collapses connects in
        // quick succession into a single refresh, two seconds after the last one.
        mHandler.removeMessages(REFRESH_POP_LIST);
        mHandler.sendEmptyMessageDelayed(REFRESH_POP_LIST, 2000);
    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpDisconnect " + deviceId);
        //连接断开
        mPresenter.getDeviceState();
        mHandler.sendEmptyMessage(REFRESH_POP_LIST);
    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {
        // Handles one scan report in three steps. First it deletes stray rows for this id that
        // have no manager. Then it may start the FTP server for an offline file. Finally it tracks
        // how often the scanned manager differs from the stored one and unbinds the device after
        // six mismatches in a row.
        FaceLog.d(TAG, "onScanDevice " + scanDevice);
        //设备扫描记录过来了

        //遍历----所有此设备ID
        QueryBuilder<BindDevice> qb = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder();
        // Matches rows with this device id whose manager is someone else or null. A row bound to
        // the current manager is never matched here.
        qb.where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId()),
                qb.or(BindDeviceDao.Properties.ManagerId.notEq(Constant.managerId), BindDeviceDao.Properties.ManagerId.isNull()));
        List<BindDevice> devices = qb.list();

        //删除没有管理者的同ID设备记录
        for (BindDevice device : devices) {
            // Of those rows, only the ones with a null or empty manager id are deleted; rows owned
            // by another manager stay.
            if (device.getManagerId() == null || TextUtils.isEmpty(device.getManagerId())) {
                FaceLog.d(TAG, "onScanDevice " + scanDevice.toString() + "  delete ");
                DaoUtils.getInstance().getDaoSession().getBindDeviceDao().delete(device);
            }
        }

        //拿到设备列表数据
        List<BindDevice> bindDevices= DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.DeviceID.eq(scanDevice.getDeviceId())).list();


        // Starts the FTP server only if three things hold: the device asks for its offline file;
        // it is either still in the database under any manager or is the device just connected
        // (compared ignoring case); and it has no key in hasSendOfflineFile yet. Example: a device
        // that asks on two scans starts the server once, because the second scan finds its key.
        if (scanDevice.isNeedOfflineFile()&&(bindDevices.size()>0||scanDevice.getDeviceId().equalsIgnoreCase(targetConnectId))
                && !hasSendOfflineFile.containsKey(scanDevice.getDeviceId())) {
            //需要离线文件
            targetConnectId = scanDevice.getDeviceId();
            // The key is added before the server starts, so onServerStartResult, which walks every
            // key, sends to this device. The value false marks it as not yet sent.
            hasSendOfflineFile.put(scanDevice.getDeviceId(), false);
            FaceLog.d(TAG, "startFtpServer targetConnectId=" + targetConnectId);
            // This fragment is passed as the FTP listener, so the outcome arrives in
            // onServerStartResult.
            CommunicationAgent.getInstance().startFtpServer(this);
        }

        // Only the first row is compared. Each device counts its mismatching scans in a row, and a
        // matching scan resets its count: the sixth in a row unbinds the device.
        if (bindDevices.size() > 0) {
            BindDevice device = bindDevices.get(0);
            //设备管理者已变化
            FaceLog.e(TAG, "onScanDevice  scanDevice.getManagerId() " + scanDevice.getManagerId() + "   device.getManagerId() " + device.getManagerId() + "  differenceCount : " + differenceCount);
            if (!TextUtils.equals(scanDevice.getManagerId(), device.getManagerId())) {
                // An absent key starts the run at 1; otherwise the stored count goes up by one.
                int count = differenceCount.containsKey(device.getDeviceID()) ? differenceCount.get(device.getDeviceID()) + 1 : 1;
                differenceCount.put(device.getDeviceID(), count);
                if (count > 5) {
                    // The entry is dropped before the delete, so a later rebind of the same id
                    // starts counting from zero.
                    differenceCount.remove(device.getDeviceID());
                    // device解绑
                    DaoUtils.getInstance().getDaoSession().getBindDeviceDao().delete(device);

                    // Every user is loaded. The contains test below is a plain substring check, so
                    // the regex replacements decide what is really removed.
                    List<VelsavexUser> userList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().loadAll();
                    for (VelsavexUser user : userList) {
                        String hasUploadDevice = user.getHasUploadDevice();
                        if (hasUploadDevice != null && hasUploadDevice.contains(device.getDeviceID())) {
                            // Comma-separated list: "id," removes inner entries, then the bare id
                            // removes the last one, each only as a whole entry. Example: removing
                            // B2 from "A1,B2,C3" gives "A1,C3", and "AB2" is kept.
                            hasUploadDevice = hasUploadDevice.replaceAll("(^|,)" + device.getDeviceID() + ",", "$1");
                            hasUploadDevice = hasUploadDevice.replaceAll("(^|,)" + device.getDeviceID() + "$", "$1");
                            user.setHasUploadDevice(hasUploadDevice);
                            // A user whose list holds the id only inside a longer entry is still
                            // written back, with the string unchanged.
                            DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);

                        }
                    }

                    // The query skips users whose card list is empty or the literal text "null".
                    // The rest have their cards parsed, edited and stored again.
                    QueryBuilder<VelsavexUser> userQb = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder();
                    userQb.where(VelsavexUserDao.Properties.IcCardList.notEq(""));
                    userQb.where(VelsavexUserDao.Properties.IcCardList.notEq("null"));
                    List<VelsavexUser> users = userQb.list();
                    for (VelsavexUser user : users) {
                        // parseIcCard turns the stored string into card objects, and
                        // StringUtils.format below turns them back into the stored form.
                        List<ICCard> iccards = StringUtils.parseIcCard(user.getIcCardList());
                        for (ICCard icCard : iccards) {
                            String hasLoadDevice = icCard.getHasLoadDevice();
                            if (hasLoadDevice != null && hasLoadDevice.contains(device.getDeviceID())) {
                                // The pipe is escaped because replaceAll takes a regex. Example:
                                // removing A1 from "A1|B2" gives "B2", and "XA1" is kept.
                                hasLoadDevice = hasLoadDevice.replaceAll("(^|\\|)" + device.getDeviceID() + "\\|", "$1");
                                hasLoadDevice = hasLoadDevice.replaceAll("(^|\\|)" + device.getDeviceID() + "$", "$1");
                            }
                            // Set on every card, changed or not, so untouched cards are written
                            // back exactly as parsed.
                            icCard.setHasLoadDevice(hasLoadDevice);
                        }
                        String newIcCard = StringUtils.format(iccards);
                        FaceLog.e(TAG, "new hasUploadDevice icCard=" + newIcCard);
                        user.setIcCardList(newIcCard);
                        // Each queried user is updated, even if none of their cards named this
                        // device.
                        DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
                    }

                }

            } else {
                // A matching manager resets the run, so only consecutive mismatches count toward
                // the unbind.
                differenceCount.remove(device.getDeviceID());
            }
        }

    }

    /**
     * FTP服务器启动结果
     */
    @Override
    public void onServerStartResult(boolean isSuccess, Exception e) {
        FaceLog.d(TAG, "onServerStartResult: isSuccess=" + isSuccess);
        // On failure nothing is sent. On success each device still waiting gets command 16 naming
        // <id>.zip, file type 2.
        if (isSuccess) {
            //可以发送离线文件
            for (String deviceId : hasSendOfflineFile.keySet()) {
                // put returns the previous value. TRUE means this device was already sent to, so
                // it is skipped. false or null means this pass sends, and the flag is already true
                // before the send. Keys added while the loop runs may or may not be visited,
                // because ConcurrentHashMap iteration is weakly consistent.
                if (Boolean.TRUE.equals(hasSendOfflineFile.put(deviceId, true))) {
                    continue;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ftp_account", Constant.FTP_ACCOUNT);
                    jsonObject.put("ftp_password", Constant.FTP_PASSWORD);
                    jsonObject.put("ftp_file_name", deviceId + ".zip");
                    jsonObject.put("file_type", 2);
                    // The account, password and file name go to the device by its id through the
                    // agent.
                    CommunicationAgent.getInstance().sendData(CommandType.TYPE_FTP_MESSAGE, deviceId, jsonObject);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onServerStop() {
    }

    /**
     * Holds the fragment through a WeakReference. A message that arrives after the fragment has
     * been collected is dropped.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<HomeFragment> mTarget;

        private CustomHandler(HomeFragment target) {
            mTarget = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment home = mTarget.get();
            if (home == null) {
                return;
            }
            switch (msg.what) {
                case REFRESH_POP_LIST:
                    FaceLog.d(TAG, "REFRESH_POP_LIST");
                    home.refreshPopState();
                    break;

            }
        }

    }


    /**
     * Does nothing when the popup was never opened, was dismissed, or is no longer showing.
     */
    private void refreshPopState() {
        if (popConnectDevice != null && popConnectDevice.isShowing()) {
            popConnectDevice.refreshState();
        }
    }

}

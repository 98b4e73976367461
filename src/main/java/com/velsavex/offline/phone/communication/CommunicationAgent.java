/*
 * Process-wide singleton that binds to the communication service and the FTP file service and
 * passes their events on to UI listeners. init starts the bind. Once onServiceConnected stores the
 * binder, it registers this agent as the service's source listener, so incoming messages and TCP
 * connects and disconnects pass through the three callbacks here before reaching each
 * OnDataReceiveListener. Outgoing calls (send, scan, connect request) forward to the binder when
 * it is present and otherwise only start a new bind. A device-ID-to-IP map, filled on TCP connect
 * and emptied on disconnect, supplies the IP attached to scan results.
 */
package com.velsavex.offline.phone.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.listener.OnSourceStateListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 通信代理类，供UI调用，进行单例模式
 */
public class CommunicationAgent implements OnSourceStateListener {

    private static final String TAG = "CommunicationAgent";
    private FtpFileServer.FtpServerBinder ftpServerBinder;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. Each outgoing call checks it
     * and falls back to a fresh bind when it is null.
     */
    private CommunicationServer.CommunicationBinder communicationBinder;
    private final List<OnDataReceiveListener> listenerList = new ArrayList<>();
    private Context mContext;
    /**
     * Maps a device ID to the IP of its TCP connection. onTcpConnect treats a key that is already
     * present as an existing connection and runs the bound-device sync only when the key is
     * absent.
     */
    private HashMap<String, String> deviceIDAndIP = new HashMap<>();
    /**
     * Returned instead of null while the service is unbound, so callers can iterate without a null
     * check.
     */
    private List<String> emptyIdList = new ArrayList<>();


    private CommunicationAgent() {
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class, and
     * class initialisation guarantees that happens once.
     */
    private static class CommunicationAgentHolder {
        private static final CommunicationAgent mInstance = new CommunicationAgent();
    }

    public static CommunicationAgent getInstance() {
        return CommunicationAgentHolder.mInstance;
    }

    /**
     * Must run before any other call, since every bind uses mContext. Binding is asynchronous, so
     * communicationBinder stays null until onServiceConnected, and calls made in between only
     * trigger another bind.
     */
    public void init(Context context) {
        listenerList.clear();
        deviceIDAndIP.clear();
        mContext = context;
        mContext.bindService(new Intent(mContext, CommunicationServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the communication service unconditionally, and the FTP service only if its binder
     * was obtained.
     */
    public void release() {
        listenerList.clear();
        mContext.unbindService(serviceConnection);
        if (ftpServerBinder != null) {
            mContext.unbindService(ftpConnection);
            ftpServerBinder = null;
        }
    }

    /**
     * Stored before binding so that ftpConnection can hand it to the binder once the FTP service
     * connects.
     */
    private OnFtpServerListener ftpServerListener;

    /**
     * 添加数据回调接口
     *
     * @param dataReceiveListener
     */
    public void addDataReceiverListener(OnDataReceiveListener dataReceiveListener) {
        // contains compares with equals, so registering the same listener twice keeps one entry
        // and it is notified once per event.
        if (!listenerList.contains(dataReceiveListener)) {
            listenerList.add(dataReceiveListener);
        }

    }

    /**
     * 删除数据回调接口
     *
     * @param dataReceiveListener
     */
    public void removeDataReceiverListener(OnDataReceiveListener dataReceiveListener) {
        listenerList.remove(dataReceiveListener);
    }


    /**
     * 发送tcp数据
     *
     * @param commandType 命令类型
     * @param deviceId    设备ID
     * @param data        数据
     */
    public void sendData(int commandType, String deviceId, JSONObject data) {
        // While unbound, this call's command is neither sent nor queued; it only requests a bind,
        // so the caller has to send again later.
        if (communicationBinder != null) {
            communicationBinder.sendTcpData(commandType, deviceId, data);
        } else {
            mContext.bindService(new Intent(mContext, CommunicationServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 扫描设备
     */
    public void scanDevice(String managerId) {
        if (communicationBinder != null) {
            communicationBinder.scanDevice(managerId);
        } else {
            mContext.bindService(new Intent(mContext, CommunicationServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void sendConnectRequest(String managerId, String deviceId, String ip) {
        if (communicationBinder != null) {
            communicationBinder.sendConnectRequest(managerId, deviceId, ip);
        } else {
            mContext.bindService(new Intent(mContext, CommunicationServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 启动FTP服务
     *
     * @param ftpServerListener
     */
    public void startFtpServer(OnFtpServerListener ftpServerListener) {
        // If the FTP service is already bound, the new listener is attached and the binder reports
        // its current result. Otherwise binding starts, and ftpConnection starts the server with
        // this listener.
        this.ftpServerListener = ftpServerListener;
        if (ftpServerBinder != null) {
            ftpServerBinder.setFtpServerListener(this.ftpServerListener);
            ftpServerBinder.returnFtpResult();
        } else {
            mContext.bindService(new Intent(mContext, FtpFileServer.class), ftpConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 使用tcp服务返回激活的客户端
     *
     * @return
     */
    public int getActiveTcpClient() {
        if (communicationBinder == null) return 0;
        return communicationBinder.getActiveTcpClient();
    }

    /**
     * 返回激活的客户端id列表
     *
     * @return
     */
    public List<String> getActiveDeviceIdList() {
        if (communicationBinder == null) return emptyIdList;
        return communicationBinder.getActiveDeviceIdList();
    }

    /**
     * @param deviceId
     * @return 判断该设备是否连接
     */
    public boolean isDeviceConnect(String deviceId) {
        // Matches the active list ignoring case. For example, active IDs ["A1B2"] and deviceId
        // "a1b2" give true, while a null deviceId or an unbound service gives false.
        boolean isConnect = false;
        List<String> activeIdList = getActiveDeviceIdList();
        for (String id : activeIdList) {
            if (id.equalsIgnoreCase(deviceId)) {
                isConnect = true;
                break;
            }
        }
        return isConnect;
    }

    @Override
    public void onDataReceive(String data) {
        try {
            JSONObject messageObject = new JSONObject(data);
            String managerId = messageObject.optString("manager_id");
            FaceLog.e(TAG, "manager id --> " + messageObject.optString("manager_id") + "    current manager id : " + Constant.managerId);
            // Messages naming another manager, compared ignoring case, are dropped. A missing or
            // empty manager_id passes through.
            if (!TextUtils.isEmpty(messageObject.optString("manager_id"))) {
                if (!messageObject.optString("manager_id").equalsIgnoreCase(Constant.managerId)) {
                    FaceLog.e(TAG, "error manager id");
                    return;
                }
            }
            JSONObject dataObject = messageObject.optJSONObject("data");
            // Each listener gets its own ScanDevice built from the same data. The IP is looked up
            // in deviceIDAndIP, so a device without a TCP connection yields a null IP.
            if (messageObject.optInt("command_type") == CommandType.TYPE_RESPOND_SCAN) {//设备扫描
                for (OnDataReceiveListener dataReceiveListener : listenerList) {
                    ScanDevice scanDevice = new ScanDevice();
                    scanDevice.setDeviceId(dataObject.optString("device_id"));
                    scanDevice.setDeviceType(dataObject.optInt("device_type"));
                    scanDevice.setIp(deviceIDAndIP.get(dataObject.optString("device_id")));
                    scanDevice.setHasOldData(dataObject.optBoolean("has_old_data"));
                    scanDevice.setNeedOfflineFile(dataObject.optBoolean("need_offline_file"));
                    scanDevice.setManagerId(managerId);
                    dataReceiveListener.onScanDevice(scanDevice);
                }
            } else if (messageObject.optInt("command_type") == CommandType.TYPE_DOWNLOAD_PROGRESS) {//OTA升级结果
                FaceLog.d(TAG, "result:" + dataObject.optBoolean("download_result") + " progress:" + dataObject.optInt("download_progress"));
                for (OnDataReceiveListener dataReceiveListener : listenerList) {
                    dataReceiveListener.onDataReceive(messageObject);
                }

            } else {
                for (OnDataReceiveListener dataReceiveListener : listenerList) {
                    dataReceiveListener.onDataReceive(messageObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onTcpConnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpConnect " + ip + " " + deviceId);
        // Runs only for a device ID not yet in the map. Every BindDevice row matching the current
        // manager ID and this device ID has its device message synced.
        if (!deviceIDAndIP.containsKey(deviceId)) {
            FaceLog.d(TAG, "tcp connect and sync device message");
            List<BindDevice> bindDeviceList =
                    DaoUtils.getInstance()
                            .getDaoSession()
                            .getBindDeviceDao()
                            .queryBuilder()
                            .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId), BindDeviceDao.Properties.DeviceID.eq(deviceId)).list();
            for (BindDevice bindDevice : bindDeviceList) {
                DeviceMessageSyncHelper.getInstance().syncDeviceMessage(bindDevice);
            }
        }
        // Recorded after the check above so that the first-connect test sees the earlier state. An
        // existing entry has its IP overwritten.
        deviceIDAndIP.put(deviceId, ip);
        for (OnDataReceiveListener dataReceiveListener : listenerList) {
            dataReceiveListener.onTcpConnect(ip, deviceId);
        }
    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        FaceLog.d(TAG, "onTcpDisconnect " + ip + " " + deviceId);
        // Removing the entry means the device's next connect is treated as a first connect and
        // reruns the sync.
        deviceIDAndIP.remove(deviceId);
        for (OnDataReceiveListener dataReceiveListener : listenerList) {
            dataReceiveListener.onTcpDisconnect(ip, deviceId);
        }
    }

    /**
     * Registers the agent as soon as the binder arrives, routing the service's TCP and UDP input
     * into the callbacks above.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FaceLog.d(TAG, "onServiceConnected: ");
            communicationBinder = (CommunicationServer.CommunicationBinder) service;
            communicationBinder.setDataReceiveListener(CommunicationAgent.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FaceLog.d(TAG, "onServiceDisconnected: ");
            communicationBinder = null;
        }
    };

    /**
     * Starts the FTP server on each connect, using whatever listener startFtpServer last stored.
     */
    private final ServiceConnection ftpConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FaceLog.d(TAG, "ftp onServiceConnected: ");
            ftpServerBinder = (FtpFileServer.FtpServerBinder) service;
            ftpServerBinder.setFtpServerListener(ftpServerListener);
            ftpServerBinder.startFtpServer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FaceLog.d(TAG, "ftp onServiceDisconnected: ");
            ftpServerBinder = null;
        }
    };

}

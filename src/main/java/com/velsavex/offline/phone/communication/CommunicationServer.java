/*
 * Bound Android service that owns a UDP helper and a TCP helper, creating and initialising both in
 * onCreate and tearing them down in onDestroy. Clients reach it only through the
 * CommunicationBinder returned from onBind. Scan and connect requests go to the UDP helper, and
 * outgoing commands are wrapped in a JSON envelope and written through the TCP helper. A single
 * listener is handed to both helpers, so their incoming traffic arrives in one place.
 */
package com.velsavex.offline.phone.communication;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velsavex.offline.phone.listener.OnSourceStateListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunicationServer extends Service {
    private UdpHelper udpHelper;
    private TcpHelper tcpHelper;
    private CommunicationBinder mBinder = new CommunicationBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        tcpHelper = new TcpHelper(this);
        udpHelper = new UdpHelper(this);
        udpHelper.init();
        tcpHelper.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        udpHelper.onDestroy();
        tcpHelper.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Builds the envelope from the target device ID, the global manager ID, the command type, a
     * fresh 16-character random command ID and the payload. A null data throws at data.toString()
     * in the check step; the catch prints the trace and nothing is sent.
     */
    private void sendData(int commandType, String deviceID, JSONObject data) {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("device_id", deviceID);
            sendObject.put("manager_id", Constant.managerId);
            sendObject.put("command_type", commandType);
            sendObject.put("command_id", StringUtils.getRandomString(16));
            sendObject.put("data", data);
            // 校验值：md5(密钥 + 命令ID + 数据)
            sendObject.put("check", StringUtils.md5("CHECK_KEY_PLACEHOLDER" + sendObject.optString("command_id") + data.toString()));
            tcpHelper.sendData(deviceID, sendObject.toString());
            if (commandType == CommandType.TYPE_SYNC_USER) {
                Log.e("Communication", "sendData ->  ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The binder is created together with the service object, before onCreate runs, so it reads
     * tcpHelper and udpHelper at call time.
     */
    class CommunicationBinder extends Binder {
        private List<String> emptyIdList = new ArrayList<>();

        public void setDataReceiveListener(OnSourceStateListener dataReceiveListener) {
            tcpHelper.setDataReceiveListener(dataReceiveListener);
            udpHelper.setDataReceiveListener(dataReceiveListener);
        }

        public void sendTcpData(int commandType, String deviceID, JSONObject data) {
            sendData(commandType, deviceID, data);
        }

        public void scanDevice(String managerId) {
            udpHelper.scanDevice(managerId);
        }

        public void sendConnectRequest(String managerId, String deviceId, String ip) {
            udpHelper.sendConnectRequest(managerId, deviceId, ip);
        }

        public int getActiveTcpClient() {
            return tcpHelper.getActiveClient();
        }

        public List<String> getActiveDeviceIdList() {
            // Covers the window before onCreate assigns tcpHelper by returning the shared empty
            // list.
            if (tcpHelper == null) return emptyIdList;
            return tcpHelper.getActiveDeviceIdList();
        }
    }
}

/*
 * Pulls detect-log records from bound devices into the local DetectLog table. syncDetectLog sends
 * a request to every device bound to the current manager. Each device answers with an overview of
 * log ids; onDataReceive drops the ids already stored and asks for the rest. Each record then
 * arrives as its own message and is inserted once per manager and id, after which an
 * acknowledgement is sent. Nothing reaches onDataReceive until init has registered the singleton
 * with CommunicationAgent.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.bean.LogSyncBean;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class LogSyncHelper implements OnDataReceiveListener {
    private static final String TAG = "LogSyncHelper";
    private Context mContext;

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class.
     */
    private static class LogSyncHelperHolder {
        private static final LogSyncHelper mInstance = new LogSyncHelper();
    }

    //单例私有化
    private LogSyncHelper() {
    }

    public static LogSyncHelper getInstance() {
        return LogSyncHelperHolder.mInstance;
    }

    /**
     * Must run before syncing, since replies only arrive through the listener registered here.
     */
    public void init(Context context) {
        mContext = context;
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    /**
     * 同步识别记录
     */
    public void syncDetectLog() {
        try {

            // Only devices bound under Constant.managerId get a request; with none bound, nothing
            // is sent.
            List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            for (BindDevice device : deviceList) {
                JSONObject jObj = new JSONObject();
                jObj.put("device_id", device.getDeviceID());//设备id
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_DETECT_LOG, device.getDeviceID(), jObj);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same TYPE_SYNC_DETECT_LOG request as syncDetectLog, so replies go through the same
     * overview branch.
     */
    public void syncVisitorLog() {
        try {
            List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            for (BindDevice device : deviceList) {
                JSONObject jObj = new JSONObject();
                jObj.put("device_id", device.getDeviceID());//设备id
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_DETECT_LOG, device.getDeviceID(), jObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onDataReceive(JSONObject jObj) {
        FaceLog.d(TAG, "receive " + jObj.optInt("command_type"));
        JSONObject data = jObj.optJSONObject("data");
        int commandType = jObj.optInt("command_type");
        // Only runs when the overview holds at least one id. Once it does, a request is sent even
        // if every id turns out to be stored already, and then need_log_ids is empty.
        if (commandType == CommandType.TYPE_RESPOND_DETECT_LOG_OVERVIEW) {
            JSONArray jsonArray = data.optJSONArray("detect_log_ids");
            if (null != jsonArray && jsonArray.length() > 0) {
                // All of this manager's stored logs are loaded once and compared with each
                // incoming id, ignoring case.
                List<DetectLog> logList = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId)).list();
                for (int i = 0; i < jsonArray.length(); i++) {
                    //如果本地已经存过这条统计数据
                    for (int j = 0; j < logList.size(); j++) {
                        if (jsonArray.optString(i).equalsIgnoreCase(logList.get(j).getDetectLogId())) {
                            // Stepping i back after a removal keeps the next id from being
                            // skipped. For [a,b,c] with b stored, i=1 removes b, giving [a,c]; i
                            // becomes 0 and the loop moves on to 1, which is c.
                            jsonArray.remove(i);
                            i--;
                            break;
                        }
                    }
                }
                FaceLog.d(TAG, "need log size=" + jsonArray.length());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("need_log_ids", jsonArray);
                    CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_DETECT_LOG, jObj.optString("device_id"), jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (commandType == CommandType.TYPE_RESPOND_DETECT_LOG || commandType == CommandType.TYPE_UPLOAD_DETECT_LOG) {
            String detectLogId = data.optString("detect_log_id");
            // Duplicates are judged by manager and log id together; a known record ends handling
            // with no insert, no event and no acknowledgement.
            long count = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId), DetectLogDao.Properties.DetectLogId.eq(detectLogId)).count();
            if (count > 0) {
                FaceLog.d(TAG, "log is exist " + detectLogId);
                return;
            }
            DetectLog detectLog = new DetectLog();
            detectLog.setDetectLogId(detectLogId);
            detectLog.setDeviceId(data.optString("detect_device_id"));
            detectLog.setManagerId(Constant.managerId);
            detectLog.setCostTime(data.optLong("detect_cost_time"));
            // Temperature falls back to 0.0 when the message has no temp field.
            detectLog.setMillTime(data.optLong("detect_time"));
            detectLog.setPersonID(data.optString("user_id"));
            detectLog.setDepartmentName(data.optString("user_department_name"));
            detectLog.setDepartmentId(data.optString("user_department_id"));
            detectLog.setVisitorCode(data.optString("visitor_code"));
            detectLog.setUserName(data.optString("user_name"));
            String picBase64 = data.optString("pic_base64");
            detectLog.setImgBase64(picBase64);

            detectLog.setTemp((float) data.optDouble("temp", 0.00));
            detectLog.setCardID(data.optString("ic_card"));
            DaoUtils.getInstance().getDaoSession().getDetectLogDao().insert(detectLog);
            // Lets the device list check for a new high temperature.
            EventBus.getDefault().post(new LogSyncBean());

            // Each stored record is acknowledged with an empty TYPE_GET_DETECT_SUCCESS message to
            // the sending device.
            try {
                JSONObject jsonObject = new JSONObject();
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_DETECT_SUCCESS, jObj.optString("device_id"), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }
}

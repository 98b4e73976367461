/*
 * Sends the current manager's visitors to every bound device and marks them as uploaded when a
 * device reports success. syncVisitorList builds one message from those visitors, keeps the list
 * in sendVisitorList and sends the message to each bound device. onDataReceive later reads that
 * same list, so the marking applies to whatever the last sync sent. init must register the
 * listener first, or no reply is handled.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.VisitorSyncResultBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexVisitorDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitorSyncHelper implements OnDataReceiveListener {

    /**
     * The JVM initializes the holder class once, on first access, which creates the single
     * instance.
     */
    public static VisitorSyncHelper getInstance() {

        return VisitorSyncHelperHolder.mInstance;
    }

    private static class VisitorSyncHelperHolder {
        private static final VisitorSyncHelper mInstance = new VisitorSyncHelper();
    }

    private Context mContext;
    private static final String TAG = "VisitorSyncHelper";
    /**
     * Visitors sent in the most recent sync; replaced on each call and read by the reply handler.
     */
    private List<VelsavexVisitor> sendVisitorList = new ArrayList<>();

    private VisitorSyncHelper() {
    }

    public void init(Context context) {
        this.mContext = context;
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    public void syncVisitorList() {
        // Clearing first means a success reply marks only the visitors of the latest sync, not
        // those of earlier ones.
        sendVisitorList.clear();
        sendVisitorList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao()
                .queryBuilder().where(VelsavexVisitorDao.Properties.ManagerId.eq(Constant.managerId)).list());

        try {
            JSONObject object = new JSONObject();
            object.put("sum_count", sendVisitorList.size());
            JSONArray array = new JSONArray();
            for (VelsavexVisitor visitor : sendVisitorList) {
                JSONObject visitorObject = new JSONObject();
                visitorObject.put("visitor_id", visitor.getPersonId());
                visitorObject.put("visitor_name", visitor.getName());
                visitorObject.put("visitor_code", visitor.getVisitorCode());
                visitorObject.put("end_time", visitor.getEndTime());
                visitorObject.put("manager_id", Constant.managerId);
                visitorObject.put("add_time", visitor.getAddTime());
                visitorObject.put("visitor_target", visitor.getVisitorTarget());
                visitorObject.put("visitor_reason", visitor.getVisitorReason());

                array.put(visitorObject);
            }
            object.put("visitors", array);
            // The message is built once, and the same object goes to every device. Because the try
            // covers the whole loop, an exception stops the sends to the devices that remain.
            List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                    .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            FaceLog.d(TAG, deviceList.size() + "  " + object.toString());
            for (BindDevice device : deviceList) {
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_VISITOR, device.getDeviceID(), object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //接收到数据
    @Override
    public void onDataReceive(JSONObject object) {


        JSONObject data = object.optJSONObject("data");
        int commandType = object.optInt("command_type");

        if (commandType == CommandType.TYPE_RESPOND_VISITOR) {
            // A missing field reads as 0 and counts as success. A success from any device marks
            // every visitor in the list with upload state 1, and each such reply posts its own
            // event and repeats the updates.
            int result = data.optInt("import_visitor_result");
            if (result == 0) {
                VisitorSyncResultBean resultBean = new VisitorSyncResultBean();
                EventBus.getDefault().post(resultBean);
                for (VelsavexVisitor visitor : sendVisitorList) {
                    visitor.setUploadState(1);
                    DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().update(visitor);
                }
            }

        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }
}

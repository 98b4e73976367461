/*
 * Sends every locally stored department row (VelsavexClassify) to each device bound to
 * Constant.managerId, and records which devices confirmed the import. syncClassifyList loads the
 * rows into sendClassifyList and sends them as one payload. onDataReceive later marks those same
 * row objects as uploaded to the replying device and posts ClassifySyncResultBean on EventBus. A
 * reply therefore applies to the rows of the most recent sync. init must have registered the
 * instance for replies to be handled at all.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;
import android.text.TextUtils;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ClassifySyncResultBean;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *部门同步
 *
 */
public class ClassifySyncHelper implements OnDataReceiveListener {
    private static final String TAG = "ClassifySyncHelper";
    private Context mContext;
    /**
     * Holds the rows sent by the last sync; replies update these objects, so rows added to the
     * database afterwards are not marked until the next sync.
     */
    private List<VelsavexClassify> sendClassifyList = new ArrayList<>();

    private ClassifySyncHelper() {
    }

    public static ClassifySyncHelper getInstance() {
        return ClassifySyncHelperHolder.mInstance;
    }

    private static class ClassifySyncHelperHolder {
        private static final ClassifySyncHelper mInstance = new ClassifySyncHelper();
    }

    /**
     * 初始化，注册数据接收监听
     */
    public void init(Context context) {
        mContext = context;
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    /**
     * 向所有设备同端数据
     */
    public void syncClassifyList() {
        sendClassifyList.clear();
        // The field is replaced by a new list, so the clear above only empties the previous list
        // object.
        sendClassifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
        try {
            JSONObject dataJsonObject = new JSONObject();
            JSONArray classifysArray = new JSONArray();
            for (VelsavexClassify classify:sendClassifyList){
                JSONObject classifyJsonObject = new JSONObject();
                classifyJsonObject.put("department_name",classify.getClassifyName());
                classifyJsonObject.put("department_id",classify.getClassifyId());
                classifyJsonObject.put("manager_id",Constant.managerId);
                classifysArray.put(classifyJsonObject);
            }
            dataJsonObject.put("departments",classifysArray);

            //获取所有已绑定的设备,将本地存储的部门信息发送至所有设备
            List<BindDevice> list = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            FaceLog.d(TAG,list.size()+"  "+dataJsonObject.toString());
            for (BindDevice bindDevice:list){

                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_CLASSIFY, bindDevice.getDeviceID(), dataJsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        int commandType = jsonObject.optInt("command_type");
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        if (commandType == CommandType.TYPE_SYNC_CLASSIFY) {
            // optInt yields 0 when the field is missing, so a reply without it is treated as
            // success.
            int importClassifyResult = dataJsonObject.optInt("import_classify_result");
            // One ClassifySyncResultBean is posted per successful reply, so a sync to three
            // devices can post three events.
            if (importClassifyResult==0) {
                //同步部门成功
                EventBus.getDefault().post(new ClassifySyncResultBean());
                //将同步部门的信息通过EventBus通知到前台，成功之后设置数据库中所有部门信息已同步
                for (VelsavexClassify classify:sendClassifyList){
                    String deviceID = jsonObject.optString("device_id");
                    String hasUploadDevice = classify.getHasUploadDevice();
                    //将已同步的设备ID添加到本地存储
                    if (TextUtils.isEmpty(hasUploadDevice) || hasUploadDevice.equalsIgnoreCase("null")) {
                        // Device IDs are kept as a comma-terminated list such as "A,B,"; the text
                        // "null" is treated like an empty value and replaced.
                        hasUploadDevice = deviceID + ",";
                    } else {
                        // Membership is checked as a whole entry of that joined string.
                        if (!("," + hasUploadDevice).contains("," + deviceID + ",")) {
                            // Example: with "AB," stored, device B gives ",AB,", which lacks
                            // ",B,", so "AB,B," is stored; a repeat reply from B then changes
                            // nothing.
                            hasUploadDevice = hasUploadDevice + deviceID + ",";
                        }
                    }
                    classify.setHasUploadDevice(hasUploadDevice);
                    // The upload state becomes 1 as soon as any one device confirms, whatever the
                    // other bound devices report.
                    classify.setUploadState(1);
                    DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().update(classify);
                }
            }
        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }
}

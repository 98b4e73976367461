/*
 * Pairs a phone with a device and restores or pushes data over CommunicationAgent, turning the
 * device's replies into local greenDAO rows and EventBus events. Requests go out through the send
 * methods, and every reply comes back through onDataReceive, which branches on command_type. A
 * restore is a chain: departments, then visitors, then users one reply at a time, then the
 * attendance setting. Each reply handler sends the next request, so the chain only advances if the
 * device answers. The singleton must be registered with init before any reply can reach
 * onDataReceive.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;
import android.text.TextUtils;

import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.BindDeviceEvent;
import com.velsavex.offline.phone.bean.FaceData;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.bean.RestoreDataEvent;
import com.velsavex.offline.phone.bean.RestoreDataResultBean;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.UnBindBean;
import com.velsavex.offline.phone.bean.UpdateEvent;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.FaceDataDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexClassifyDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexVisitorDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：设备消息同步帮助类
 */

public class DeviceMessageSyncHelper implements OnDataReceiveListener {
    private static final String TAG = "DeviceMessageSyncHelper";
    private Context mContext;
    /**
     * Refilled from all local departments each time a device confirms a message sync; it is only
     * used inside that branch of onDataReceive.
     */
    List<VelsavexClassify> sendClassifyList = new ArrayList<>();

    /**
     * Holder idiom: the JVM builds the single instance the first time getInstance reads this
     * class, with no explicit locking.
     */
    private static class DeviceMessageSyncHelperHolder {
        private static final DeviceMessageSyncHelper mInstance = new DeviceMessageSyncHelper();
    }

    //单例私有化
    private DeviceMessageSyncHelper() {
    }

    public static DeviceMessageSyncHelper getInstance() {
        return DeviceMessageSyncHelperHolder.mInstance;
    }

    /**
     * Must be called before any request is sent, because registering as a listener is the only way
     * onDataReceive gets the device's replies; the context is kept in mContext.
     */
    public void init(Context context) {
        mContext = context;
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }


    /**
     * 绑定设备
     *
     * @param scanDevice
     */
    public void bindDevice(ScanDevice scanDevice, boolean needRestoreData) {
        // Sends manager_id from Constant.managerId and the need_restore_data flag, addressed by
        // the scanned device's id; the device's answer arrives as TYPE_RESPOND_BIND_DEVICE. Any
        // exception is printed and swallowed, so the caller gets no failure signal.
        try {
            JSONObject jObj = new JSONObject();

            jObj.put("manager_id", Constant.managerId);//管理员ID
            jObj.put("need_restore_data", needRestoreData);//是否需要恢复数据，true需要，false不需要
            FaceLog.d(TAG, "syncDeviceMessage:" + jObj.toString());
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_BIND_DEVICE, scanDevice.getDeviceId(), jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步设备消息
     */
    public void syncDeviceMessage(BindDevice bindDevice) {
        // Pushes the bound device's settings to it. A reply with result 0 comes back as
        // TYPE_SYNC_DEVICE_MESSAGE and marks every local department as sent to that device.
        try {
            JSONObject jObj = new JSONObject();

            jObj.put("allow_visitor", bindDevice.getAllowVisitor());//是否允许访客识别
            jObj.put("temp_mode", bindDevice.getTempMode());//测量模式
            jObj.put("device_name", bindDevice.getDeviceName());//设备名称
            jObj.put("device_permission", bindDevice.getPermissionDepartment());//设备权限部门
            jObj.put("device_id", bindDevice.getDeviceID());//设备id
            // True only when temp mode is not 3 and device type is 27: mode 1 on type 27 gives
            // true, while mode 3 on type 27 or any mode on type 26 gives false.
            jObj.put("check_temp", (bindDevice.getTempMode() != 3 && bindDevice.getDeviceType() == 27));

            FaceLog.d(TAG, "syncDeviceMessage:" + jObj.toString());
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_DEVICE_MESSAGE, bindDevice.getDeviceID(), jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取设备消息
     */
    public void getDeviceInfo(BindDevice bindDevice) {
        // Sends an empty payload; the reply is handled by the TYPE_RESPOND_DATA_OVERVIEW branch,
        // which posts an UpdateEvent.
        JSONObject jObj = new JSONObject();
        CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_DATA_OVERVIEW, bindDevice.getDeviceID(), jObj);
    }

    /**
     * 从设备恢复数据
     */
    public void restoreDataFromDevice(ScanDevice scanDevice) {
        // Starts the restore chain with the department request; each later step is sent from
        // onDataReceive when the previous reply arrives.
        getDeviceClassifyList(scanDevice.getDeviceId());
    }

    /**
     * 获取部门列表
     *
     * @param deviceId
     */
    private void getDeviceClassifyList(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            // Step one of the restore; its reply, TYPE_RESPOND_RESTORE_CLASSIFY, triggers the
            // visitor request.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_RESTORE_CLASSIFY, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取访客列表
     *
     * @param deviceId
     */
    private void getDeviceVisitorList(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            // Step two of the restore, sent after departments are stored; its reply triggers the
            // user request.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_RESTORE_VISITOR, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载人员列表
     */
    private void getDeviceUserList(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            // Step three; the device answers with one TYPE_RESPOND_RESTORE_USER message per user,
            // each carrying a single user, not the whole list.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_RESTORE_USER, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤设置
     *
     * @param deviceId
     */
    public void getAttendanceSetting(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            // Final restore step, sent when the user stream reports it is empty or on its last
            // item. It is public, so it can also be requested on its own.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_RESTORE_ATTENDANCE_SETTING, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载考勤记录
     *
     * @param deviceId
     */
    private void restoreAttendanceData(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            // Sent after every user reply during a restore, together with the detail request
            // below.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_OVERVIEW, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载设备考勤记录
     *
     * @param deviceId
     */
    private void restoreAttendanceDetailData(String deviceId) {
        JSONObject jObj = new JSONObject();
        try {
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_DETAIL, deviceId, jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No action; connection changes are not tracked here.
     */
    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onDataReceive(JSONObject jObj) {
        // The whole message is logged, so any pic_base64 image is written to the log in full.
        FaceLog.d(TAG, "receive " + jObj.optInt("command_type") + " " + jObj.toString());
        JSONObject data = jObj.optJSONObject("data");
        int commandType = jObj.optInt("command_type");
        // Only the version, device id, name and type reach the UpdateEvent; the user, visitor and
        // log counts read next are not forwarded. The device type is sent as a string, so 27
        // becomes "27".
        if (commandType == CommandType.TYPE_RESPOND_DATA_OVERVIEW) {
            int userCount = data.optInt("device_user_count");
            int visitorCount = data.optInt("device_visotor_count");
            int versionCode = data.optInt("device_version");
            String versionName = data.optString("device_version_name");
            int deviceType = data.optInt("device_type");
            int cacheLogCount = data.optInt("detect_log_count");
            String deviceId = data.optString("device_id");
            String deviceName = data.optString("device_name");
            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.versionCode = versionCode;
            updateEvent.deviceId = deviceId;
            updateEvent.deviceName = deviceName;
            updateEvent.versionName = versionName;
            updateEvent.deviceType = String.valueOf(deviceType);
            EventBus.getDefault().post(updateEvent);
        } else if (commandType == CommandType.TYPE_RESPOND_BIND_DEVICE) {
            BindDeviceEvent bindDeviceEvent = new BindDeviceEvent();
            // The bound device id is read from the top-level message, not from data.
            bindDeviceEvent.deviceId = jObj.optString("device_id");
            EventBus.getDefault().post(bindDeviceEvent);
        } else if (commandType == CommandType.TYPE_RESPOND_RESTORE_CLASSIFY) {
            //下载部门
            JSONArray jsonArray = data.optJSONArray("departments");
            // Departments are matched by department_id only; an id that already exists locally is
            // skipped, not updated, so a repeated id inserts one row at most.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject subJObj = jsonArray.optJSONObject(i);
                    long count = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder().where(VelsavexClassifyDao.Properties.ClassifyId.eq(subJObj.optString("department_id"))).count();
                    if (count <= 0) {
                        VelsavexClassify velsavexClassify = new VelsavexClassify();
                        velsavexClassify.setClassifyId(subJObj.optString("department_id"));
                        velsavexClassify.setClassifyName(subJObj.optString("department_name"));
                        velsavexClassify.setManagerId(Constant.managerId);
                        DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().insert(velsavexClassify);
                    }
                }
            }

            // The result event is posted even when the list is empty, and the chain still moves on
            // to visitors.
            EventBus.getDefault().post(new RestoreDataResultBean());
            getDeviceVisitorList(jObj.optString("device_id"));
        } else if (commandType == CommandType.TYPE_RESPOND_RESTORE_VISITOR) {
            //下载，保存到数据库
            JSONArray jsonArray = data.optJSONArray("visitors");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Visitors are deduplicated by visitor_id against the local table; existing
                    // ones are left unchanged.
                    long visitorCount = DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().queryBuilder().where(VelsavexVisitorDao.Properties.PersonId.eq(object.optString("visitor_id"))).count();
                    if (visitorCount <= 0) {
                        VelsavexVisitor velsavexVisitor = new VelsavexVisitor();

                        velsavexVisitor.setPersonId(object.optString("visitor_id"));
                        velsavexVisitor.setName(object.optString("visitor_name"));
                        velsavexVisitor.setVisitorCode(object.optString("visitor_code"));
                        velsavexVisitor.setEndTime(object.optLong("end_time"));
                        velsavexVisitor.setAddTime(object.optLong("add_time"));
                        velsavexVisitor.setVisitorReason(object.optString("visitor_reason"));
                        velsavexVisitor.setVisitorTarget(object.optString("visitor_target"));

                        // Restored visitors are stored with upload state 1, marking them as
                        // already present on a device.
                        velsavexVisitor.setUploadState(1);
                        DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().insert(velsavexVisitor);
                    }
                }
            }

            //拉下一个数据
            EventBus.getDefault().post(new RestoreDataResultBean());
            // Asks for the user stream next, regardless of how many visitors arrived.
            getDeviceUserList(jObj.optString("device_id"));
        } else if (commandType == CommandType.TYPE_RESPOND_RESTORE_USER) {
            //发出下一次请求
            EventBus.getDefault().post(new RestoreDataResultBean());
            String personId = data.optString("user_id");
            String deviceId = jObj.optString("device_id");
            // An empty flag means the device has no users, so the chain skips to the attendance
            // setting and this message stores nothing.
            boolean isDataEmpty = data.optBoolean("is_empty", false);
            if (isDataEmpty) {
                getAttendanceSetting(jObj.optString("device_id"));
                return;
            }

            //看下数据库是否存在
            List<VelsavexUser> list = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.PersonId.eq(personId), VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (null != list && !list.isEmpty()) {
                for (VelsavexUser velsavexUser : list) {
                    velsavexUser.setFaceState(1);
                    String hasUploadDevice = velsavexUser.getHasUploadDevice();
                    FaceLog.d(TAG, "old hasUploadDevice=" + hasUploadDevice);
                    // Device ids are matched as whole tokens by wrapping both sides in commas: for
                    // "A,B" and device "B", ",A,B," contains ",B," so nothing changes. For device
                    // "C", null becomes "C,", "A," becomes "A,C," and "A" (the form the insert
                    // branch below writes) becomes "A,C,".
                    if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null") || !("," + hasUploadDevice + ",").contains("," + deviceId + ",")) {
                        //没保存过
                        if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null")) {
                            //原来已下载的设备为空
                            hasUploadDevice = deviceId + ",";
                        } else {
                            //原来已下载的设备不为空
                            if (hasUploadDevice.endsWith(",")) {
                                hasUploadDevice = hasUploadDevice + deviceId + ",";
                            } else {
                                hasUploadDevice = hasUploadDevice + "," + deviceId + ",";
                            }
                        }
                    }
                    // Strips one leading comma left by an earlier value, so ",A," is stored as
                    // "A,".
                    if (hasUploadDevice.startsWith(",")) {
                        hasUploadDevice = hasUploadDevice.replaceFirst(",", "");
                    }
                    //更新卡
                    String icCardList = velsavexUser.getIcCardList();
                    if (icCardList != null) {
                        // Each card's device list uses "|" as separator and is checked with a
                        // plain contains. Device "C" turns null into "C|", "A|" into "A|C|" and
                        // "A" into "A|C|".
                        List<ICCard> cardList = StringUtils.parseIcCard(icCardList);
                        if (cardList.size() > 0) {
                            for (ICCard icCard : cardList) {
                                String hasLoadDevice = icCard.getHasLoadDevice();
                                if (hasLoadDevice == null || hasLoadDevice.equalsIgnoreCase("null") || !hasLoadDevice.contains(deviceId)) {
                                    //没保存过
                                    if (hasLoadDevice == null || hasLoadDevice.equalsIgnoreCase("null")) {
                                        //原来已下载的设备为空
                                        hasLoadDevice = deviceId + "|";
                                    } else {
                                        //原来已下载的设备不为空
                                        if (hasLoadDevice.endsWith("|")) {
                                            hasLoadDevice = hasLoadDevice + deviceId + "|";
                                        } else {
                                            hasLoadDevice = hasLoadDevice + "|" + deviceId + "|";
                                        }
                                    }
                                }
                                FaceLog.e(TAG, "new hasUploadDevice icCard=" + hasLoadDevice);
                                icCard.setHasLoadDevice(hasLoadDevice);
                            }
                        }
                        // The card list is serialized back even when it parsed to no cards, so the
                        // stored card string is rewritten on every update.
                        String iccardStr = StringUtils.format(cardList);
                        FaceLog.e(TAG, "new hasUploadDevice icCard=" + iccardStr);

                        velsavexUser.setIcCardList(iccardStr);
                    }
                    FaceLog.d(TAG, "new hasUploadDevice=" + hasUploadDevice);
                    velsavexUser.setHasUploadDevice(hasUploadDevice);
                    DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(velsavexUser);

                    // Only the first face row with the user's faceId is touched; its image is
                    // replaced when it differs from pic_base64, and the row is updated either way.
                    List<FaceData> faceDataList = DaoUtils.getInstance().getDaoSession().getFaceDataDao().queryBuilder().where(FaceDataDao.Properties.FaceId.eq(velsavexUser.getFaceId())).list();
                    if (faceDataList.size() > 0) {
                        FaceData faceData = faceDataList.get(0);
                        if (faceData.getFaceBase64() == null || !faceData.getFaceBase64().equals(data.optString("pic_base64"))) {
                            faceData.setFaceBase64(data.optString("pic_base64"));
                        }
                        DaoUtils.getInstance().getDaoSession().getFaceDataDao().update(faceData);
                    }
                }

            } else {
                //不存在,插入
                String faceId = StringUtils.getRandomString(16);
                // A new user gets a fresh faceId from getRandomString(16), which is the only link
                // between this user row and the FaceData row inserted below.
                VelsavexUser velsavexUser = new VelsavexUser();
                velsavexUser.setPersonId(personId);
                velsavexUser.setName(data.optString("user_name"));
                velsavexUser.setManagerId(Constant.managerId);
                velsavexUser.setClassifyId(data.optString("department_id"));
                velsavexUser.setClassifyName(data.optString("user_department"));
                velsavexUser.setOfflineThreshold(Constant.DEFAULT_DETECT_THRESHOLD);
                velsavexUser.setEndTime(data.optLong("end_time"));
                velsavexUser.setLastUpdateMessageTime(data.optLong("last_update_time"));
                velsavexUser.setLastUpdatePicTime(data.optLong("last_pic_update_time"));

                // Stored as the bare device id without a trailing comma; the update branch above
                // handles that form when a second device is added.
                velsavexUser.setHasUploadDevice(deviceId);
                velsavexUser.setFaceState(1);
                velsavexUser.setFaceId(faceId);
                ArrayList<ICCard> cardList = new ArrayList<>();
                JSONArray jsonArray = data.optJSONArray("ic_cards");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A card entry that is not a JSON object throws here and is skipped; the
                        // remaining cards are still kept.
                        try {
                            ICCard iccard = new ICCard();
                            JSONObject object = jsonArray.getJSONObject(i);
                            iccard.setIdCard(object.optString("card_id"));
                            iccard.setRemark(object.optString("card_remark"));
                            iccard.setHasLoadDevice(deviceId);
                            cardList.add(iccard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String iccardStr = StringUtils.format(cardList);
                velsavexUser.setIcCardList(iccardStr);

                FaceData faceData = new FaceData();
                faceData.setFaceBase64(data.optString("pic_base64"));
                faceData.setFaceId(faceId);
                faceData.setPersonId(personId);
                FaceLog.d(TAG, "faceData" + faceData.getFaceBase64());
                faceData.setLastUpdatePicTime(data.optLong("last_pic_update_time"));

                // The face row is inserted before the user row; both share the same faceId and
                // personId.
                DaoUtils.getInstance().getDaoSession().getFaceDataDao().insert(faceData);
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().insert(velsavexUser);
            }
            // Only the last item ends the user stream: it requests the attendance setting and
            // posts RestoreDataEvent for this device.
            boolean gotAll = data.optBoolean("is_last_item", false);
            if (gotAll) {
                getAttendanceSetting(jObj.optString("device_id"));
                RestoreDataEvent event = new RestoreDataEvent();
                event.deviceId = jObj.optString("device_id");
                EventBus.getDefault().post(event);
            }
            // These two attendance requests are sent after every user reply, not only after the
            // last one.
            restoreAttendanceData(jObj.optString("device_id"));
            restoreAttendanceDetailData(jObj.optString("device_id"));
        }else if (commandType == CommandType.TYPE_RESPOND_RESTORE_ATTENDANCE_SETTING){
            // A non-zero result leaves the stored setting as it was. On result 0 every existing
            // setting row is deleted first, so at most this one row remains.
            if(data.optInt("result") == 0){
                AttendanceSetting setting = new AttendanceSetting();
                setting.setAttendanceDevice(data.optString("attendance_device"));
                setting.setAttendanceMorning(data.optString("attendance_morning_time"));
                setting.setAttendanceAfternoon(data.optString("attendance_afternoon_time"));
                setting.setManagerId(Constant.managerId);
                setting.setAttendanceDays(data.optString("attendance_days"));
                setting.setAttendanceDepartments(data.optString("attendance_departments"));
                DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().deleteAll();
                DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().insert(setting);
            }
            // Posted whatever the result, marking the end of the restore chain for this device.
            RestoreDataEvent event = new RestoreDataEvent();
            event.deviceId = jObj.optString("device_id");
            EventBus.getDefault().post(event);
        } else if (commandType == CommandType.TYPE_SYNC_DEVICE_MESSAGE) {
            // On result 0 every local department is marked as uploaded to the replying device and
            // given upload state 1.
            if (data.optInt("result") == 0) {
                sendClassifyList.clear();
                sendClassifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
                for (VelsavexClassify classify : sendClassifyList) {
                    String receiveId = jObj.optString("device_id");
                    String reUploadId = classify.getHasUploadDevice();
                    String uploadDeviceId = reUploadId;
                    // Uses a plain substring check. An empty or "null" list becomes "D1,";
                    // otherwise the id is appended with a trailing comma, so "A," becomes "A,D1,".
                    // This relies on existing values already ending with a comma.
                    if (TextUtils.isEmpty(reUploadId) || reUploadId.equalsIgnoreCase("null") || !reUploadId.contains(receiveId)) {
                        //该device没有更新过这个部门
                        if (TextUtils.isEmpty(reUploadId) || reUploadId.equalsIgnoreCase("null")) {
                            uploadDeviceId = receiveId + ",";
                        } else {
                            uploadDeviceId = reUploadId + receiveId + ",";
                        }
                    }
                    classify.setHasUploadDevice(uploadDeviceId);
                    classify.setUploadState(1);
                    DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().update(classify);

                }
            }

        } else if (commandType == CommandType.TYPE_UNBIND_DEVICE) {
            // Unbind replies carry nothing that is used here; the empty UnBindBean alone tells
            // subscribers it happened.
            EventBus.getDefault().post(new UnBindBean());
        }

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }
}

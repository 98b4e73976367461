/*
 * Pushes the manager's users, IC cards and face photos to every bound device and stores the
 * devices' replies. syncUserData sends the full user list to each device bound to
 * Constant.managerId. The device answers with the IDs it needs, and onDataReceive matches them to
 * local users, queues them per device in waitSendUser and sends the first photo. Each per-user
 * reply updates that user's face state and upload record and then sends the next queued photo, so
 * a device gets one photo at a time. Single-person and card-binding calls send one user to every
 * bound device, and results reach listeners as EventBus posts.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;
import android.text.TextUtils;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.FaceData;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.SinglePersonResultBean;
import com.velsavex.offline.phone.bean.UserSyncResultBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.FaceDataDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSyncHelper implements OnDataReceiveListener {

    private static final String TAG = "UserSyncHelper";
    private Context mContext;

    private UserSyncHelper() {
    }

    /**
     * The JVM initializes the holder class once, on first access, so the single instance is
     * created on the first call.
     */
    public static UserSyncHelper getInstance() {

        return UserSyncHelperHolder.mInstance;
    }

    /**
     * Maps a device ID to the users whose photos that device still needs, in the order it asked
     * for them. A new sync reply replaces the device's list, and each photo reply removes one
     * entry from the head.
     */
    private HashMap<String, List<VelsavexUser>> waitSendUser = new HashMap<>();

    private static class UserSyncHelperHolder {
        private static final UserSyncHelper mInstance = new UserSyncHelper();
    }

    /**
     * Must run before any sync. It empties the photo queues and registers for device replies;
     * without the registration no reply reaches onDataReceive, so no photo queue is ever built.
     */
    public void init(Context context) {
        this.mContext = context;
        waitSendUser.clear();
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    public void syncUserData() {

        // Devices are chosen by the current manager ID; if none are bound, nothing is sent.
        List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();

        for (BindDevice device : deviceList) {
            try {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();
                List<VelsavexUser> userList = new ArrayList<>();

                FaceLog.d(TAG, "permission=" + device.getPermissionDepartment());
                // The same full user list of the manager is rebuilt for every device, so each
                // device gets identical content apart from sync_time.
                userList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder()
                        .where(VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId)).list());

                // Logs every user in the table, of any manager; this list is not used in the
                // message.
                List<VelsavexUser> dbList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().loadAll();
                for (VelsavexUser velsavexUser : dbList) {
                    FaceLog.d(TAG, "velsavexUser =" + velsavexUser.toString());
                }

                // sum_count counts all of the manager's users, including those with person ID "-1"
                // that the loop below leaves out of users, so it can be larger than the array's
                // length.
                object.put("sum_count", userList.size());
                object.put("sync_time", System.currentTimeMillis());

                for (VelsavexUser user : userList) {
                    if ("-1".equals(user.getPersonId())) continue;
                    JSONObject userObject = new JSONObject();
                    userObject.put("user_id", user.getPersonId());
                    userObject.put("user_name", user.getName());
                    userObject.put("user_department", user.getClassifyName());
                    userObject.put("end_time", user.getEndTime());
                    userObject.put("last_update_time", user.getLastUpdateMessageTime());
                    userObject.put("last_pic_update_time", user.getLastUpdatePicTime());
                    userObject.put("department_id", user.getClassifyId());
                    userObject.put("manager_id", Constant.managerId);
                    JSONArray icCardArray = new JSONArray();
                    // Cards are stored as comma-separated "id:remark" entries, so "c1:r1,c2" gives
                    // [{card_id:c1, card_remark:r1}, {card_id:c2}]. An entry made only of colons
                    // splits to an empty array and is skipped. An empty ID is still sent, and
                    // ic_cards is left out when the list is empty.
                    String icCardList = user.getIcCardList();
                    if (!TextUtils.isEmpty(icCardList)) {
                        String[] icCards = icCardList.split(",");
                        if (icCards.length > 0) {
                            for (String icCard : icCards) {
                                String[] cardInfo = icCard.split(":");
                                if (cardInfo.length < 1) continue;
                                JSONObject cardObject = new JSONObject();
                                cardObject.put("card_id", cardInfo[0]);
                                if (cardInfo.length > 1)
                                    cardObject.put("card_remark", cardInfo[1]);
                                icCardArray.put(cardObject);
                            }
                        }
                        userObject.put("ic_cards", icCardArray);
                    }
                    array.put(userObject);
                }
                object.put("users", array);
                FaceLog.d(TAG, deviceList.size() + "data.length " + object.toString().length() + "  " + object.toString().endsWith("}") + "   "
                        + object.toString());
                // A failure for one device is caught below, so the other devices still get their
                // lists.
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_USER, device.getDeviceID(), object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes the user at the head of the device's queue and sends that user's photo. It returns
     * at once if the device has no queue or the queue is empty. Each call sends one photo; the
     * next one is triggered by the device's TYPE_RESPOND_USER reply.
     */
    private void sendNextUserPhoto(String deviceID) {
        if (!waitSendUser.containsKey(deviceID) || waitSendUser.get(deviceID) == null || waitSendUser.get(deviceID).size() <= 0)
            return;
        VelsavexUser user = waitSendUser.get(deviceID).remove(0);
        List<FaceData> list = DaoUtils.getInstance().getDaoSession().getFaceDataDao()
                .queryBuilder().where(FaceDataDao.Properties.FaceId.eq(user.getFaceId())).list();
        // Users without a photo are skipped by recursion, one stack frame per user, until a user
        // with a photo is found or the queue runs out.
        if (list.isEmpty()) {
            // No photo is stored for this user: go on with the rest of the queue.
            sendNextUserPhoto(deviceID);
            return;
        }
        // Only the first FaceData that matches the user's face ID is used.
        FaceData faceData = list.get(0);
        // The user is already off the queue at this point, so if building or sending the message
        // throws, that user is not tried again.
        try {
            JSONObject userPhoto = new JSONObject();
            userPhoto.put("user_id", user.getPersonId());
            userPhoto.put("pic_base64", faceData.getFaceBase64());
            userPhoto.put("last_pic_update_time", faceData.getLastUpdatePicTime());
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_SEND_USER_PIC, deviceID, userPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends only the person ID, under TYPE_BIND_CARD, to each device bound to the current manager;
     * a failure for one device is caught on its own.
     */
    public void syncICCard(String personId) {
        List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();// 绑定的所有设备

        for (BindDevice device : deviceList) {
            try {
                JSONObject object = new JSONObject();
                object.put("user_id", personId);
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_BIND_CARD, device.getDeviceID(), object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one user to every bound device. A user with person ID "-1" still causes a send, but
     * with an empty object. Unlike the full sync, entries with an empty card ID are skipped and
     * ic_cards is always present, as an empty array when there are no cards: "c1:r1,:x" gives only
     * [{card_id:c1, card_remark:r1}].
     */
    public void syncSinglePerson(VelsavexUser user) {

        List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();// 绑定的所有设备

        for (BindDevice device : deviceList) {
            try {
                JSONObject object = new JSONObject();
                if (!"-1".equals(user.getPersonId())) {
                    object.put("user_id", user.getPersonId());
                    object.put("user_name", user.getName());
                    object.put("user_department", user.getClassifyName());
                    object.put("end_time", user.getEndTime());
                    object.put("last_update_time", user.getLastUpdateMessageTime());
                    object.put("last_pic_update_time", user.getLastUpdatePicTime());
                    object.put("department_id", user.getClassifyId());
                    object.put("manager_id", Constant.managerId);
                    object.put("sync_time", System.currentTimeMillis());
                    JSONArray icCardArray = new JSONArray();
                    String icCardList = user.getIcCardList();
                    if (!TextUtils.isEmpty(icCardList)) {
                        String[] icCards = icCardList.split(",");
                        if (icCards.length > 0) {
                            for (String icCard : icCards) {
                                String[] cardInfo = icCard.split(":");
                                if (cardInfo.length < 1 || TextUtils.isEmpty(cardInfo[0])) continue;
                                JSONObject cardObject = new JSONObject();
                                cardObject.put("card_id", cardInfo[0]);
                                if (cardInfo.length > 1)
                                    cardObject.put("card_remark", cardInfo[1]);
                                icCardArray.put(cardObject);
                            }
                        }
                    }
                    object.put("ic_cards", icCardArray);

                }
                FaceLog.d(TAG, deviceList.size() + "  " + object.toString());
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_SINGLE_PERSON, device.getDeviceID(), object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same message as syncSinglePerson, adds update_type, and sends it under the same
     * TYPE_SYNC_SINGLE_PERSON command. A "-1" user again gives an empty object without
     * update_type.
     */
    public void singlePersonOperation(VelsavexUser user, int updateType) {

        List<BindDevice> deviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();// 绑定的所有设备

        for (BindDevice device : deviceList) {
            try {
                JSONObject object = new JSONObject();
                if (!"-1".equals(user.getPersonId())) {
                    object.put("user_id", user.getPersonId());
                    object.put("user_name", user.getName());
                    object.put("user_department", user.getClassifyName());
                    object.put("end_time", user.getEndTime());
                    object.put("last_update_time", user.getLastUpdateMessageTime());
                    object.put("last_pic_update_time", user.getLastUpdatePicTime());
                    object.put("department_id", user.getClassifyId());
                    object.put("manager_id", Constant.managerId);
                    object.put("sync_time", System.currentTimeMillis());
                    object.put("update_type", updateType);              // 0: add 1: delete
                    JSONArray icCardArray = new JSONArray();
                    String icCardList = user.getIcCardList();
                    if (!TextUtils.isEmpty(icCardList)) {
                        String[] icCards = icCardList.split(",");
                        if (icCards.length > 0) {
                            for (String icCard : icCards) {
                                String[] cardInfo = icCard.split(":");
                                if (cardInfo.length < 1 || TextUtils.isEmpty(cardInfo[0])) continue;
                                JSONObject cardObject = new JSONObject();
                                cardObject.put("card_id", cardInfo[0]);
                                if (cardInfo.length > 1)
                                    cardObject.put("card_remark", cardInfo[1]);
                                icCardArray.put(cardObject);
                            }
                        }
                    }
                    object.put("ic_cards", icCardArray);

                }
                FaceLog.d(TAG, deviceList.size() + "  " + object.toString());
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_SYNC_SINGLE_PERSON, device.getDeviceID(), object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the user with update_type 1.
     */
    public void singlePersonDelete(VelsavexUser user) {

        singlePersonOperation(user, 1);
    }

    /**
     * Sends the user with update_type 0.
     */
    public void singlePersonAdd(VelsavexUser user) {

        singlePersonOperation(user, 0);
    }


    /**
     * Scan and connection events need no action here; this helper acts only on data replies.
     */
    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onDataReceive(JSONObject object) {
        // The reply is routed by its command_type. Each of the three handled types has its own
        // branch, and other types are ignored.
        int commandType = object.optInt("command_type");
        JSONObject data = object.optJSONObject("data");
        if (commandType == CommandType.TYPE_RESPOND_SYNC_USER) {
            // need_update_users lists the person IDs whose photos the device wants; it may be
            // missing or empty.
            JSONArray array = data.optJSONArray("need_update_users");
            String deviceId = object.optString("device_id");

            // For every card of users whose IcCardList is neither "" nor "null", this appends the
            // device ID to the card's "|"-separated device list. "A|" becomes "A|B|", "A" becomes
            // "A|B|", and null becomes "B|". Presence is tested as a whole entry.
            List<VelsavexUser> userList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao()
                    .queryBuilder().where(VelsavexUserDao.Properties.IcCardList.notEq(""),
                            VelsavexUserDao.Properties.IcCardList.notEq("null")).list();
            String hasUploadDevice;
            for (VelsavexUser user : userList) {
                // Rows whose card list is SQL NULL are also left out, because NULL <> '' is never
                // true.
                List<ICCard> icCardList = StringUtils.parseIcCard(user.getIcCardList());
                for (ICCard icCard : icCardList) {
                    hasUploadDevice = icCard.getHasLoadDevice();
                    if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null") || !("|" + hasUploadDevice + "|").contains("|" + deviceId + "|")) {
                        //不存在 则添加
                        if (hasUploadDevice != null && !hasUploadDevice.equalsIgnoreCase("null")) {
                            if (hasUploadDevice.endsWith("|")) {
                                hasUploadDevice = hasUploadDevice + deviceId + "|";

                            } else {
                                hasUploadDevice = hasUploadDevice + "|" + deviceId + "|";
                            }
                        } else {
                            hasUploadDevice = deviceId + "|";

                        }
                    }

                    FaceLog.e(TAG, "new hasUploadDevice icCard=" + hasUploadDevice);
                    icCard.setHasLoadDevice(hasUploadDevice);
                }

                // The cards are written back even when no entry changed, so every user with cards,
                // of any manager, is updated on each sync reply.
                String newIcCard = StringUtils.format(icCardList);

                FaceLog.e(TAG, "new hasUploadDevice icCard=" + newIcCard);

                user.setIcCardList(newIcCard);
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);


            }
            if (array != null && array.length() > 0) {

                int length = array.length();

                // IDs are matched case-insensitively against the manager's users, in the device's
                // order. An ID with no local user is dropped, and a repeated ID is queued again.
                List<VelsavexUser> managerUserList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao()
                        .queryBuilder().where(VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId)).list();

                List<VelsavexUser> sendUserList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    for (VelsavexUser velsavexUser : managerUserList) {
                        if (velsavexUser.getPersonId().equalsIgnoreCase(array.optString(i))) {
                            sendUserList.add(velsavexUser);
                            break;
                        }
                    }
                }

                FaceLog.d(TAG, "send user size=" + sendUserList.size());

                // syncCount is the number of queued users, unlike the per-photo posts, which carry
                // -1.
                UserSyncResultBean resultBean = new UserSyncResultBean();
                resultBean.syncCount = sendUserList.size();
                resultBean.deviceId = object.optString("device_id");
                EventBus.getDefault().post(resultBean);
                // Replaces any earlier queue for this device, then starts the chain with the first
                // photo.
                waitSendUser.put(object.optString("device_id"), sendUserList);
                sendNextUserPhoto(object.optString("device_id"));

            } else {
                try {
                    // With nothing to update, every user of any manager whose HAS_UPLOAD_DEVICE
                    // does not contain the device ID is recorded as uploaded to it. The pattern
                    // becomes "%" + ID + "%", since a char plus a String concatenates. A SQL NULL
                    // column never matches NOT LIKE, so such rows are not returned.
                    List<VelsavexUser> notRecordList = DaoUtils.getInstance().getDaoSession().queryRaw(VelsavexUser.class, "where HAS_UPLOAD_DEVICE not like ?", '%' + deviceId + '%');
                    if (notRecordList != null) {
                        FaceLog.e(TAG, "no body need to sync pic ->  not record " + notRecordList.size());

                        for (VelsavexUser user : notRecordList) {
                            hasUploadDevice = user.getHasUploadDevice();
                            FaceLog.e(TAG, "old hasUploadDevice=" + hasUploadDevice);
                            // Here the list is comma-separated and presence is a plain substring
                            // test. "A," becomes "A,B,", "A" becomes "A,B,", and null or "null"
                            // becomes "B,".
                            if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null") || !hasUploadDevice.contains(deviceId)) {
                                //不存在 则添加
                                if (hasUploadDevice != null && !hasUploadDevice.equalsIgnoreCase("null")) {
                                    if (hasUploadDevice.endsWith(","))
                                        hasUploadDevice = hasUploadDevice + deviceId + ",";
                                    else
                                        hasUploadDevice = hasUploadDevice + "," + deviceId + ",";
                                } else
                                    hasUploadDevice = deviceId + ",";
                            }
                            FaceLog.e(TAG, "new hasUploadDevice=" + hasUploadDevice);

                            user.setHasUploadDevice(hasUploadDevice);
                            DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
                        }
                    } else {
                        FaceLog.e(TAG, "no body need to sync pic ->  not record  user == null");
                    }
                } catch (Exception e) {
                    FaceLog.e(TAG, "Exception ->  " + e.getMessage());
                    e.printStackTrace();
                }

                // syncCount 0 reports that no photo was queued for this device.
                UserSyncResultBean resultBean = new UserSyncResultBean();
                resultBean.syncCount = 0;
                resultBean.deviceId = object.optString("device_id");
                EventBus.getDefault().post(resultBean);
            }
        }

        if (commandType == CommandType.TYPE_RESPOND_USER) {
            String userId = data.optString("user_id");
            String deviceId = object.optString("device_id");
            // An import_result of 0 sets face state 1, and any other value sets 2; a missing field
            // reads as 0.
            int importResult = data.optInt("import_result");
            FaceLog.d(TAG, "update face state " + userId + " " + importResult);
            List<VelsavexUser> users = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao()
                    .queryBuilder().where(VelsavexUserDao.Properties.PersonId.eq(userId)).list();
            for (VelsavexUser user : users) {
                user.setFaceState(importResult == 0 ? 1 : 2);



                // The device ID and a comma are appended directly: "A," becomes "A,B,", "A"
                // becomes "AB,", and null or "null" becomes "B,".
                String hasUploadDevice = user.getHasUploadDevice();
                FaceLog.d(TAG, "old hasUploadDevice=" + hasUploadDevice);
                if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null") || !hasUploadDevice.contains(deviceId)) {
                    //不存在 则添加
                    if (hasUploadDevice != null && !hasUploadDevice.equalsIgnoreCase("null"))
                        hasUploadDevice = hasUploadDevice + deviceId + ",";
                    else
                        hasUploadDevice = deviceId + ",";
                }
                FaceLog.d(TAG, "new hasUploadDevice=" + hasUploadDevice);

                user.setHasUploadDevice(hasUploadDevice);

                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
            }
            UserSyncResultBean resultBean = new UserSyncResultBean();
            // syncCount -1 marks a per-photo reply, unlike the count posted after the list sync.
            resultBean.syncCount = -1;
            resultBean.deviceId = deviceId;
            EventBus.getDefault().post(resultBean);
            // The next photo is sent only after this reply, so one photo per device is in flight
            // at a time; when the queue is empty, the call returns.
            sendNextUserPhoto(deviceId);
        }

        if (commandType == CommandType.TYPE_SYNC_SINGLE_PERSON) {
            // The device's result is posted unchanged; nothing is stored locally.
            int result = data.optInt("result");
            SinglePersonResultBean bean = new SinglePersonResultBean();
            bean.result = result;
            EventBus.getDefault().post(bean);
        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }
}

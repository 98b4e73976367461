/*
 * Sends attendance requests from this phone to the one device named in the first stored attendance
 * setting for Constant.managerId, and stores that device's replies in the local database. The
 * single shared instance is registered with CommunicationAgent by init, after which onDataReceive
 * receives incoming messages. An overview request records its year and month in
 * attendanceDateRecord. When the overview reply arrives, its entries are upserted into
 * PeopleAttendanceLog and a detail request for the same period follows. The detail reply is
 * upserted into PersonAttendanceDetailLog and announced on EventBus, and settings and close
 * replies are announced with AttendanceSettingResultBean.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;
import android.util.Log;

import com.velsavex.offline.phone.bean.AttendanceDataResultBean;
import com.velsavex.offline.phone.bean.AttendanceSetting;
import com.velsavex.offline.phone.bean.AttendanceSettingResultBean;
import com.velsavex.offline.phone.bean.PeopleAttendanceLog;
import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.AttendanceSettingDao;
import com.velsavex.offline.phone.greendao.gen.PeopleAttendanceLogDao;
import com.velsavex.offline.phone.greendao.gen.PersonAttendanceDetailLogDao;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceSyncHelper implements OnDataReceiveListener {
    private static final String TAG="AttendanceSyncHelper";
    private Context mContext;
    // The year and month of the last overview request, "" when it asked for all of them.
    private String attendanceDateRecord = "";

    private AttendanceSyncHelper(){}

    /**
     * The nested holder class is loaded on the first call, so the one instance is created then and
     * every caller gets the same object.
     */
    public static AttendanceSyncHelper getInstance(){
        return AttendanceSyncHelperHolder.mInstance;
    }

    private static class AttendanceSyncHelperHolder{
        private static final AttendanceSyncHelper mInstance=new AttendanceSyncHelper();
    }

    /**
     * onDataReceive is reached through this registration, so call this before sending requests
     * whose replies must be stored.
     */
    public void init(Context context){
        mContext=context;
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    /**
     * 同步考勤配置项
     */
    public void syncAttendanceSetting(){
        try {
            // Only the first setting row for the current manager is used; with none, nothing is
            // sent.
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"attendance setting is null");
                return;
            }
            AttendanceSetting attendanceSetting = settingList.get(0);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("attendance_device", attendanceSetting.getAttendanceDevice());
            dataJsonObject.put("attendance_morning_time", attendanceSetting.getAttendanceMorning());
            dataJsonObject.put("attendance_afternoon_time", attendanceSetting.getAttendanceAfternoon());
            // Days are stored as one comma-separated string and sent as integers, e.g. "1,3,5"
            // becomes [1,3,5]; a piece that is not a number throws NumberFormatException, the
            // catch prints it and no message is sent.
            String[] days = attendanceSetting.getAttendanceDays().split(",");
            JSONArray daysArray=new JSONArray();
            for (String day:days){
                daysArray.put(Integer.valueOf(day));
            }
            dataJsonObject.put("attendance_days", daysArray);
            // Department IDs are split the same way but kept as strings, so "7,9" becomes
            // ["7","9"].
            String[] departmentIds = attendanceSetting.getAttendanceDepartments().split(",");
            JSONArray departmentIdArray=new JSONArray();
            for (String id:departmentIds){
                departmentIdArray.put(id);
            }
            dataJsonObject.put("attendance_departments", departmentIdArray);
            // The payload goes only to the device named in the setting, which is also the only
            // device whose overview and detail replies onDataReceive accepts.
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_ATTENDANCE_SETTINGS, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            // Failures are only printed; callers get no result or exception.
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤数据
     */
    public void getAttendanceData(){
        // Only the overview is requested here: its reply triggers the detail request, so one call
        // fills both tables.
        getAttendanceOverview();
    }

    /**
     *获取指定月份的考勤数据
     * @param year
     * @param month
     */
    public void getAttendanceData(int year,int month){
        // As above, the details for this month follow automatically once the overview reply is
        // stored.
        getAttendanceOverview(year,month);
    }
    /**
     * 获取考勤概览
     */
    private void getAttendanceOverview(){
        try {
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"getAttendanceOverview attendance setting is null");
                return;
            }
            AttendanceSetting attendanceSetting = settingList.get(0);
            JSONObject dataJsonObject = new JSONObject();
            // Cleared so that the overview reply finds no year and month to parse and falls back
            // to the unfiltered detail request.
            attendanceDateRecord = "";
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_OVERVIEW, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤概览
     */
    private void getAttendanceOverview(int year,int month){
        try {
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"getAttendanceOverview attendance setting is null");
                return;
            }
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("attendance_year",year);
            dataJsonObject.put("attendance_month",month);
            // Written before sending so the reply handler can rebuild the period by splitting on
            // "-". Each new overview request overwrites it, so a reply is paired with the most
            // recent request.
            attendanceDateRecord = year + "-" + month;
            AttendanceSetting attendanceSetting = settingList.get(0);
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_OVERVIEW, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取考勤详细信息
     */
    private void getAttendanceDetail(){
        // Sends an empty payload; within this class it is reached only from the overview reply
        // when no year and month could be parsed.
        try {
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"getAttendanceDetail attendance setting is null");
                return;
            }
            AttendanceSetting attendanceSetting = settingList.get(0);
            JSONObject dataJsonObject = new JSONObject();
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_DETAIL, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据年月获取考勤详细信息
     * @param year
     * @param month
     */
    public void getAttendanceDetail(int year,int month){
        // Can be called directly to refresh one month's details without the overview step; the
        // reply is stored like any other detail reply.
        try {
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"getAttendanceDetail attendance setting is null");
                return;
            }
            AttendanceSetting attendanceSetting = settingList.get(0);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("attendance_year",year);
            dataJsonObject.put("attendance_month",month);
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_DETAIL, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据年月和员工ID获取该员工的考勤详细信息
     * @param year
     * @param month
     * @param userId
     */
    public void getAttendanceDetail(int year,int month,String userId){
        try {
            List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
            if (settingList == null||settingList.isEmpty()){
                FaceLog.e(TAG,"getAttendanceDetail attendance setting is null");
                return;
            }
            AttendanceSetting attendanceSetting = settingList.get(0);
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("attendance_year",year);
            dataJsonObject.put("attendance_month",month);
            // JSONObject.put with a null value removes the key, so a null userId makes this the
            // same as the year-and-month request.
            dataJsonObject.put("user_id",userId);
            CommunicationAgent.getInstance().sendData(CommandType.TYPE_GET_ATTENDANCE_DETAIL, attendanceSetting.getAttendanceDevice(), dataJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scan and connection callbacks belong to OnDataReceiveListener and do nothing in this class.
     */
    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        // optInt gives 0 and optString an empty string for missing keys, while optJSONObject gives
        // null; the close, overview and detail branches below read data directly, so those
        // messages need a data object.
        int commandType = jsonObject.optInt("command_type");
        String deviceID = jsonObject.optString("device_id");
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        // Close and settings replies are handled before the device check, so they are accepted
        // from any sender.
        if (commandType==CommandType.TYPE_CLOSE_ATTENDANCE){
            AttendanceSettingResultBean resultBean = new AttendanceSettingResultBean();
            // A reply without a result field is reported as -1.
            resultBean.result= dataJsonObject.optInt("result",-1);
            EventBus.getDefault().post(resultBean);
            return;
        }else if (commandType==CommandType.TYPE_ATTENDANCE_SETTINGS){
            // The settings reply carries no result; the bean is posted with its class defaults.
            EventBus.getDefault().post(new AttendanceSettingResultBean());
            return;
        }
        // From here on, a message counts only if it comes from the configured attendance device,
        // and the ID comparison ignores case.
        List<AttendanceSetting> settingList = DaoUtils.getInstance().getDaoSession().getAttendanceSettingDao().queryBuilder().where(AttendanceSettingDao.Properties.ManagerId.eq(Constant.managerId)).list();
        if (settingList == null||settingList.isEmpty()){
            FaceLog.e(TAG,"attendance setting is empty");
            return;
        }
        if (!settingList.get(0).getAttendanceDevice().equalsIgnoreCase(deviceID)){
            FaceLog.e(TAG,"is not attendance device "+settingList.get(0).getAttendanceDevice()+" "+deviceID);
            return;
        }
        if (commandType==CommandType.TYPE_RESPOND_ATTENDANCE_OVERVIEW){
            JSONArray overviewJsonArray = dataJsonObject.optJSONArray("attendance_overview");
            // A missing or empty array stores nothing, but the detail request below is still sent.
            if (overviewJsonArray != null&&overviewJsonArray.length()>0) {
                int length = overviewJsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject overviewJsonObject = overviewJsonArray.optJSONObject(i);
                    // The row is built in full before the lookup, so an update overwrites every
                    // column of the matched row, managerId included.
                    PeopleAttendanceLog attendanceLog = new PeopleAttendanceLog();
                    attendanceLog.setManagerId(Constant.managerId);
                    attendanceLog.setDeviceId(overviewJsonObject.optString("device_id"));
                    attendanceLog.setUser_id(overviewJsonObject.optString("user_id"));
                    attendanceLog.setUser_name(overviewJsonObject.optString("user_name"));
                    attendanceLog.setUser_department_id(overviewJsonObject.optString("user_department_id"));
                    attendanceLog.setUser_department_name(overviewJsonObject.optString("user_department_name"));
                    attendanceLog.setAttendance_date(overviewJsonObject.optString("attendance_date"));
                    attendanceLog.setAttendance_day(overviewJsonObject.optInt("attendance_day"));
                    attendanceLog.setAbsence_day(overviewJsonObject.optInt("absence_day"));
                    attendanceLog.setLate_day(overviewJsonObject.optInt("late_day"));
                    attendanceLog.setLeave_early_day(overviewJsonObject.optInt("leave_early_day"));
                    attendanceLog.setMissed_attendance(overviewJsonObject.optInt("missed_attendance"));

                    // The lookup uses the sender's device ID, the entry's month and user ID, while
                    // the stored row takes device_id from the entry itself. A match is updated; no
                    // match is inserted.
                    List<PeopleAttendanceLog> peopleAttendanceLogList = DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().queryBuilder().where(PeopleAttendanceLogDao.Properties.DeviceId.eq(deviceID), PeopleAttendanceLogDao.Properties.Attendance_date.eq(attendanceLog.getAttendance_date()), PeopleAttendanceLogDao.Properties.User_id.eq(attendanceLog.getUser_id())).list();
                    // Only the first returned row is used as the match; any further duplicates are
                    // left as they are.
                    if (peopleAttendanceLogList == null) {
                        DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().insert(attendanceLog);
                    } else {
                        if (peopleAttendanceLogList.size() == 0) {
                            DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().insert(attendanceLog);
                        } else {
                            // Copying the existing primary key makes greenDAO's update write over
                            // that row instead of adding a new one.
                            attendanceLog.setId(peopleAttendanceLogList.get(0).getId());
                            DaoUtils.getInstance().getDaoSession().getPeopleAttendanceLogDao().update(attendanceLog);
                        }
                    }

                }
            }
            // After the overview is stored, details are requested for the overview's year and
            // month. If none can be parsed, the unfiltered detail request is sent instead.
            try {
                // For a request with month 5 the record is the year, "-", then "5", which splits
                // back into the year and 5; a cleared record fails Integer.valueOf and goes to the
                // catch.
                String[] split = attendanceDateRecord.split("-");
                getAttendanceDetail(Integer.valueOf(split[0]),Integer.valueOf(split[1]));
            }catch (Exception e){
                getAttendanceDetail();
            }

        }else if(commandType==CommandType.TYPE_RESPOND_ATTENDANCE_DETAIL){
            // Detail entries are upserted one by one, looked up by the sender's device ID, the
            // entry's date and the user ID.
            JSONArray jsonArray = dataJsonObject.optJSONArray("attendance_detail");
            if (jsonArray != null&&jsonArray.length()>0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject attendanceDetailJsonObject = jsonArray.optJSONObject(i);
                    PersonAttendanceDetailLog attendanceDetailLog = new PersonAttendanceDetailLog();
                    attendanceDetailLog.setManagerId(Constant.managerId);
                    attendanceDetailLog.setDeviceId(attendanceDetailJsonObject.optString("device_id"));
                    attendanceDetailLog.setUser_id(attendanceDetailJsonObject.optString("user_id"));
                    attendanceDetailLog.setUser_name(attendanceDetailJsonObject.optString("user_name"));
                    // Missing is_absence or is_day_off flags read as false, missing counts as 0
                    // and missing text fields as empty strings.
                    attendanceDetailLog.setIs_absence(attendanceDetailJsonObject.optBoolean("is_absence") );
                    attendanceDetailLog.setAttendance_early_leave(attendanceDetailJsonObject.optInt("attendance_early_leave"));
                    attendanceDetailLog.setAttendance_late_time(attendanceDetailJsonObject.optInt("attendance_late_time"));
                    attendanceDetailLog.setAttendance_afternoon(attendanceDetailJsonObject.optString("attendance_afternoon"));
                    attendanceDetailLog.setAttendance_morning(attendanceDetailJsonObject.optString("attendance_morning"));
                    attendanceDetailLog.setAttendance_date(attendanceDetailJsonObject.optString("attendance_date"));
                    attendanceDetailLog.setIsDayOff(attendanceDetailJsonObject.optBoolean("is_day_off"));
                    Log.e(TAG,""+attendanceDetailLog.toString());
                    QueryBuilder<PersonAttendanceDetailLog> builder = DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao().queryBuilder();
                    WhereCondition condition = PersonAttendanceDetailLogDao.Properties.DeviceId.eq(deviceID);
                    // The date is matched with LIKE and wildcards on both sides, so any stored
                    // date whose text contains the incoming date also matches, and only the first
                    // returned row is updated.
                    List<PersonAttendanceDetailLog> attendanceDetailLogs = builder.where(condition, PersonAttendanceDetailLogDao.Properties.Attendance_date.like("%" + attendanceDetailLog.getAttendance_date() + "%"), PersonAttendanceDetailLogDao.Properties.User_id.eq(attendanceDetailLog.getUser_id())).list();
                    if (attendanceDetailLogs == null) {
                        DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao().insert(attendanceDetailLog);
                    } else {
                        if (attendanceDetailLogs.size() == 0) {
                            DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao().insert(attendanceDetailLog);
                        } else {
                            attendanceDetailLog.setId(attendanceDetailLogs.get(0).getId());
                            DaoUtils.getInstance().getDaoSession().getPersonAttendanceDetailLogDao().update(attendanceDetailLog);
                        }
                    }
                }
            }
            // Posted after every detail reply from the attendance device, even one with no
            // entries, so listeners hear about it whether or not rows changed.
            EventBus.getDefault().post(new AttendanceDataResultBean());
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

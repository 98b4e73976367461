/*
 * Fixed int codes for message types; the doc comments describe phone-to-device commands such as
 * scans, data overviews, staff, visitor and log syncing, binding and restores. A request and its
 * reply have separate codes, and the reply is usually one above the request. Code that switches on
 * a received type must therefore treat each value listed here as a distinct case. The class holds
 * only public static final ints and no methods.
 */
package com.velsavex.offline.phone.statics;

/**
 * These are compile-time constants, so a changed value reaches other classes only when they are
 * recompiled against it.
 */
public class CommandType {
    /**
     * 1:N测试功能
     * */
    public static final int TYPE_SCAN = 1;
    /**
     * Reply to TYPE_SCAN; like the pairs 3/4 through 13/14, the reply code is the request code
     * plus one.
     */
    public static final int TYPE_RESPOND_SCAN = 2;

    /**
     * 数据概述
     * */
    public static final int TYPE_GET_DATA_OVERVIEW = 3;
    /**
     * Answers TYPE_GET_DATA_OVERVIEW (3).
     */
    public static final int TYPE_RESPOND_DATA_OVERVIEW = 4;

    /**
     * 同步员工资料
     * */
    public static final int TYPE_SYNC_USER = 5;
    /**
     * Answers TYPE_SYNC_USER (5).
     */
    public static final int TYPE_RESPOND_SYNC_USER = 6;

    /**
     * 发送员工照片
     * */
    public static final int TYPE_SEND_USER_PIC = 7;
    /**
     * Answers TYPE_SEND_USER_PIC (7).
     */
    public static final int TYPE_RESPOND_USER = 8;

    /**
     * 同步通行记录
     * */
    public static final int TYPE_SYNC_DETECT_LOG = 9;
    /**
     * Answers TYPE_SYNC_DETECT_LOG (9) with an overview; single records are then fetched with
     * TYPE_GET_DETECT_LOG (11) and answered with 12.
     */
    public static final int TYPE_RESPOND_DETECT_LOG_OVERVIEW=10;

    /**
     * 获取通行记录详情
     * */
    public static final int TYPE_GET_DETECT_LOG = 11;
    /**
     * Answers TYPE_GET_DETECT_LOG (11).
     */
    public static final int TYPE_RESPOND_DETECT_LOG = 12;

    /**
     * 同步访客
     * */
    public static final int TYPE_SYNC_VISITOR = 13;
    /**
     * Answers TYPE_SYNC_VISITOR (13); none of the codes 15 to 22 that follow has a reply constant
     * of its own.
     */
    public static final int TYPE_RESPOND_VISITOR = 14;

    /**
     * 上传陌生人通行记录
     * */
    public static final int TYPE_UPLOAD_DETECT_LOG = 15;

    /**
     * 消息类型
     * */
    public static final int TYPE_FTP_MESSAGE = 16;
    /**
     * 连接设备信息
     * */
    public static final int TYPE_DEVICE_HAS_BIND = 17;
    public static final int TYPE_GET_DETECT_SUCCESS = 18;

    /**
     * 设置密码
     * */
    public static final int TYPE_SET_PASSWORD = 19;

    /**
     * 解绑设备
     * */
    public static final int TYPE_UNBIND_DEVICE = 20;

    /**
     * 手机通知设备升级
     * */
    public static final int TYPE_SYNC_DEVICE_MESSAGE = 21;

    /**
     * 下载进度
     * */
    public static final int TYPE_DOWNLOAD_PROGRESS = 22;

    /**
     * 手机绑定设备参数
     * */
    public static final int TYPE_BIND_DEVICE = 23;
    /**
     * Answers TYPE_BIND_DEVICE (23); the restore pairs 25/26, 27/28 and 29/30 follow the same
     * plus-one rule.
     */
    public static final int TYPE_RESPOND_BIND_DEVICE = 24;

    /**
     * 手机恢复分类
     * */
    public static final int TYPE_RESTORE_CLASSIFY = 25;
    public static final int TYPE_RESPOND_RESTORE_CLASSIFY = 26;

    /**
     * 手机恢复访客
     * */
    public static final int TYPE_RESTORE_VISITOR = 27;
    public static final int TYPE_RESPOND_RESTORE_VISITOR = 28;


    /**
     * 手机恢复员工
     * */
    public static final int TYPE_RESTORE_USER = 29;
    public static final int TYPE_RESPOND_RESTORE_USER = 30;

    /**
     * 手机同步分类
     * */
    public static final int TYPE_SYNC_CLASSIFY = 31;

    /**
     * 手机同步测温记录
     * */
    public static final int TYPE_SYNC_TEMP_LOG = 32;
    /**
     * Answers TYPE_SYNC_TEMP_LOG (32), the way 10 answers the pass-log sync 9.
     */
    public static final int TYPE_RESPOND_TEMP_LOG_OVERVIEW=33;

    /**
     * 获取温度记录详情
     * */
    public static final int TYPE_GET_TEMP_LOG = 34;
    /**
     * Answers TYPE_GET_TEMP_LOG (34), as 12 answers 11.
     */
    public static final int TYPE_RESPOND_TEMP_LOG = 35;

    /**
     * 手机上传陌生人温度记录
     * */
    public static final int TYPE_UPLOAD_TEMP_LOG = 36;


    public static final int TYPE_GET_TEMP_SUCCESS = 37;

    /**
     * 同步单个人脸
     * */
    public static final int TYPE_SYNC_SINGLE_PERSON = 38;

    /**
     * k3绑定门禁卡
     * */
    public static final int TYPE_BIND_CARD = 39;

    /**
     * k7绑定考勤设置
     * */
    public static final int TYPE_ATTENDANCE_SETTINGS = 40;

    /**
     * k7同步考勤记录
     * */
    public static final int TYPE_GET_ATTENDANCE_OVERVIEW = 41;
    public static final int TYPE_RESPOND_ATTENDANCE_OVERVIEW=41;

    /**
     * k7获取考勤记录
     * */
    public static final int TYPE_GET_ATTENDANCE_DETAIL = 42;
    public static final int TYPE_RESPOND_ATTENDANCE_DETAIL = 42;

    /**
     * k7手机通知设备关闭考勤
     * */
    public static final int TYPE_CLOSE_ATTENDANCE = 43;

    /**
     * 通知k7设备恢复考勤设置
     * */
    public static final int TYPE_RESTORE_ATTENDANCE_SETTING = 44;

    /**
     * 设备响应k7恢复考勤设置
     * */
    public static final int TYPE_RESPOND_RESTORE_ATTENDANCE_SETTING = 45;

}

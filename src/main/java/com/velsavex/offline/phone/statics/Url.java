/*
 * Server bases and endpoint paths for HTTP calls. Most paths are relative and must be appended to
 * a base such as ONLINE_URL; a few fields, the three bases among them, are already full URLs.
 * GET_VISITOR_CODE, GET_DEVICE_VERSION and GET_SERVER_LICENSE_FILE_STATUS end in a query key or a
 * slash, so the caller appends a value. Every field is public static and non-final, so any code
 * may repoint them at run time.
 */
package com.velsavex.offline.phone.statics;

public class Url {
    public static String BASE_URL = "http://203.0.113.1:5090/facex";
    /**
     * Base that ActivationHelper prefixes to its license paths, independent of BASE_URL and
     * CURRENT_URL.
     */
    public static String ONLINE_URL = "https://api.example/facex";
    public static String TEST_URL = "http://203.0.113.2:7777/facex";

    /**
     * Copies BASE_URL's value once, at class initialization; assigning BASE_URL later does not
     * change CURRENT_URL, and the reverse holds too.
     */
    public static String CURRENT_URL = BASE_URL;
    /**
     * 在线比对
     */
    public static String ONLINE_DETECT = Url.BASE_URL + "/api/v1/kaytioncloud/compare?type=0";

    /**
     * 获取群组id
     */
    public static String GET_GROUP_ID = "/api/v1/copconfig/id";

    /**
     * 获取所有宿舍人员照片
     */
    public static String GET_ALL_PIC = "/api/v1/kaytioncloud/pfos/device";

    /**
     * 上传陌生人通行记录
     */
    public static String UPLOAD_LOG = "/api/v1/facerec/set";

    /**
     * 请求人员基本信息
     */
    public static String QUERY_PERSON = "/api/v1/kaytioncloud/getuser";

    /**
     * 设备自动注册
     */
    public static String DEVICE_AUTO_REGISTER = "/api/v3/deviceautoregister";

    /**
     * 获取拨打号码
     */
    public static String GET_CALL_NUMBER = "/api/v2/district/roomphone";

    /**
     * 获取访客码
     */
    public static String GET_VISITOR_CODE = "/api/v2/ocode/visitor?serialnum=";

    /**
     * 上传访客记录
     */
    public static String UPLOAD_VISITOR_LOG = "/api/v2/ocode/visitor/record";


    public static String GET_DEVICE_PIC = "/api/v3/devpic";

    /**
     * 获取通知信息
     */
    public static String GET_NOTICE = "/api/v1/copconfig/notice";

    /**
     * 用户预警检测
     */
    public static String CHECK_USER_WARN = "/api/v2/construct/preWarning/check";

    /**
     * 获取区域
     */
    public static String GET_DISTRICT = "/api/v2/district/unit/room";

    /**
     * 获取房间成员
     */
    public static String GET_ROOM_STAFF = "/api/v2/district/roomStaff";

    /**
     * 后勤上报
     */
    public static String UPLOAD_DEVICE_WARN = "/api/v1/logistics/device_warn";

    /**
     * 陌生人上传地址
     */
    public static String UPLOAD_STRANGER_LOG = "/api/v1/followers";

    /**
     * 获取语音
     */
    public static String GET_VOICE_AD = "/api/v1/mp3";

    public static String CHECK_QR_CODE = "/api/v1/kaytioncloud/check_qr_code";

    public static String UPLOAD_TEMP_LOG = "/api/v1/facerec/temperature";

    public static String CHECK_USER_LIMIT = "/api/v2/enterprise/visitor/limit";

    //1：N在线比对
    public static String UPLOAD_SUIKANG = "http://203.0.113.3:8090/facex/api/v1/facerec/checkdistrictuser";

    //检测测温结果
    public static String GET_CHECK_TEMP_MESSAGE = "http://203.0.113.3:8090/facex/api/v1/device/tiwen";

    /**
     * 设置设备的版本号
     */
    public static String SET_DEVICE_VERSION = "/api/v1/copconfig/device/version";

    /**
     * Ends with ?serialnum= so the caller appends the serial number directly.
     */
    public static String GET_DEVICE_VERSION = "/api/v1/copconfig/device/version?serialnum=";

    public static String DEVICE_OTA = "/api/v1/copconfig/device/ota";

    /**
     * ActivationHelper queries this against ONLINE_URL, passing the deviceSerialnum and
     * activationType parameters.
     */
    public static String GET_LICENSE_CODE = "/api/v1/activationcode";

    public static String UPLOAD_ERROR_MESSAGE = "/api/v2/weberr/record";

    /**
     * Same path as GET_LICENSE_CODE; ActivationHelper appends /<code>/activation_file to it to
     * request the file.
     */
    public static String GET_LICENSE_FILE = "/api/v1/activationcode";

    /**
     * Shares its path with GET_LICENSE_CODE, GET_LICENSE_FILE and UPLOAD_LICENSE_FILE; requests to
     * these differ only in how the caller builds them.
     */
    public static String UPLOAD_LICENSE_CHECK_RESULT = "/api/v1/activationcode";

    /**
     * The trailing slash means a value is appended directly after it.
     */
    public static String GET_SERVER_LICENSE_FILE_STATUS = "/api/v1/activationcode/";

    public static String UPLOAD_LICENSE_FILE = "/api/v1/activationcode";
}

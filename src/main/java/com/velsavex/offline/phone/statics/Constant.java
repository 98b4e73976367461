package com.velsavex.offline.phone.statics;

import android.os.Environment;

public class Constant {
    /**
     * Not the same base as Url.BASE_URL or Url.CURRENT_URL. A setting: a run may point it at
     * another update server.
     */
    public static String BASE_URL = "https://api.example";
    public static final String destfiledir = "sdcard/velsavex";
    public static final String destfilename = "v1.apk";
    public static final String destappfilename = "v2.apk";
    public static final String CHECK_APP= "/facex/api/v1/apk/latest";
    public static final String DEVICE_OTA= "/facex/api/v1/device/apk";
    public static final String MD5_PASSWORD = "<md5_password>";
    /**
     * The three default ports are consecutive: UDP 20166, TCP 20167, FTP 20168.
     */
    public static final int DEFAULT_UDP_PORT = 20166;
    public static final int DEFAULT_TCP_PORT = 20167;
    public static final int DEFAULT_FTP_PORT = 20168;
    public static final String DB_NAME = "db_velsavex_offline_phone";
    public static final String SP_NAME = "sp_velsavex_offline_phone";
    public static final String SP_GROUP_ID = "sp_group_id";
    public static final String SP_CURRENT_LANGUAGE = "sp_current_language";
    public static final String SP_CURRENT_LANGUAGE_JUMP_MINE = "sp_current_language_jump_mine";
    public static final String SP_HAS_CHOOSE_LANGUAGE = "sp_has_choose_language";
    public static final String SP_HAS_INIT = "sp_has_init";
    /**
     * Mutable and shared across the app; it stays empty until something assigns it.
     */
    public static String managerId = "";
    public static final String DEFAULT_PASSWORD = "123456";
    public static final int DEFAULT_DETECT_THRESHOLD = 75;
    /**
     * Evaluated once, when Constant is first loaded.
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/velsavex";
    /**
     * Where the device scan is sent: the broadcast address, unless a run points it at one host.
     */
    public static String SCAN_ADDRESS = "255.255.255.255";
    public static final String FTP_ACCOUNT = "ftpuser";
    public static final String FTP_PASSWORD = "<ftp_password>";
}

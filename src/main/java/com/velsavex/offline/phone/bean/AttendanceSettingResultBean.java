package com.velsavex.offline.phone.bean;

/**
 * Posted on the device's answer to an attendance setting (40) or close (43); 0 is success.
 */
public class AttendanceSettingResultBean {
    public int result;
}

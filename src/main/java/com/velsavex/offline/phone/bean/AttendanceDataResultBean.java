package com.velsavex.offline.phone.bean;

/**
 * Posted when the attendance detail (42) has been stored.
 */
public class AttendanceDataResultBean {
}

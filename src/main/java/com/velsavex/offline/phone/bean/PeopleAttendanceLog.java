/*
 * Serializable value object for one user's attendance summary. It holds a date string and five
 * integer counts: days attended, absent, late, left early, and missed check-ins. It also holds the
 * user's ID, name and department, plus the manager and device IDs the record belongs to. It has no
 * logic: fields are set through the full constructor or the setters and read back through getters,
 * and any field not set stays null or 0.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

public class PeopleAttendanceLog implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so the writer and the
     * reader must hold the same value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, so it is null until set, unlike the int counts, which start at 0. The accessors
     * for this capitalised field are getId and setId.
     */
    private Long Id;
    private String managerId;
    private String deviceId;
    //日期
    private String attendance_date;
    //出勤天数
    private int attendance_day;
    //缺勤天数
    private int absence_day;
    //迟到天数
    private int late_day;
    //早退天数
    private int leave_early_day;
    //缺卡次数
    private int missed_attendance;

    private String user_id;
    private String user_name;
    private String user_department_name;
    private String user_department_id;

    /**
     * Arguments follow field order. The five consecutive int counts share one type, so passing
     * them in the wrong order still compiles.
     */
    public PeopleAttendanceLog(Long id, String managerId, String deviceId, String attendance_date, int attendance_day, int absence_day, int late_day, int leave_early_day, int missed_attendance, String user_id, String user_name, String user_department_name, String user_department_id) {
        Id = id;
        this.managerId = managerId;
        this.deviceId = deviceId;
        this.attendance_date = attendance_date;
        this.attendance_day = attendance_day;
        this.absence_day = absence_day;
        this.late_day = late_day;
        this.leave_early_day = leave_early_day;
        this.missed_attendance = missed_attendance;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_department_name = user_department_name;
        this.user_department_id = user_department_id;
    }

    /**
     * Leaves every reference field null and every count 0, for callers that fill the record
     * through setters.
     */
    public PeopleAttendanceLog() {
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getAttendance_date() {
        return attendance_date;
    }

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public int getAttendance_day() {
        return attendance_day;
    }

    public void setAttendance_day(int attendance_day) {
        this.attendance_day = attendance_day;
    }

    public int getAbsence_day() {
        return absence_day;
    }

    public void setAbsence_day(int absence_day) {
        this.absence_day = absence_day;
    }

    public int getLate_day() {
        return late_day;
    }

    public void setLate_day(int late_day) {
        this.late_day = late_day;
    }

    public int getLeave_early_day() {
        return leave_early_day;
    }

    public void setLeave_early_day(int leave_early_day) {
        this.leave_early_day = leave_early_day;
    }

    public int getMissed_attendance() {
        return missed_attendance;
    }

    public void setMissed_attendance(int missed_attendance) {
        this.missed_attendance = missed_attendance;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_department_name() {
        return user_department_name;
    }

    public void setUser_department_name(String user_department_name) {
        this.user_department_name = user_department_name;
    }

    public String getUser_department_id() {
        return user_department_id;
    }

    public void setUser_department_id(String user_department_id) {
        this.user_department_id = user_department_id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

/*
 * Serializable value object for one user's attendance on one date. It holds the morning and
 * afternoon check-in times as strings, an integer late value and an integer early-leave value, an
 * absence flag and a day-off flag, and the user, manager and device IDs. It has no logic beyond
 * accessors and a toString that prints every field, so its defaults decide what a partly filled
 * record means.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

public class PersonAttendanceDetailLog implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back, so the writer and the
     * reader must hold the same value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Boxed Long, so it stays null until set.
     */
    private Long Id;
    private String managerId;
    private String deviceId;
    //日期
    private String attendance_date;
    //上午打卡时间
    private String attendance_morning;
    //下午打卡时间
    private String attendance_afternoon;
    //迟到时间
    private int attendance_late_time;
    //早退时间
    private int attendance_early_leave;
    //是否缺勤
    private boolean is_absence = true;
    //是否节假日
    private boolean isDayOff = false;

    private String user_id;
    private String user_name;

    /**
     * The field initialisers give is_absence true and isDayOff false. A record built this way
     * therefore reads as an absence on a working day until setIs_absence(false) is called. Strings
     * stay null and the two int values stay 0.
     */
    public PersonAttendanceDetailLog() {
    }

    /**
     * Both boolean flags come from the arguments here, overriding the initialiser defaults. The
     * two ints are adjacent and the two booleans are adjacent, so a swapped pair still compiles.
     */
    public PersonAttendanceDetailLog(Long id, String managerId, String deviceId, String attendance_date, String attendance_morning, String attendance_afternoon, int attendance_late_time, int attendance_early_leave, boolean is_absence, boolean isDayOff, String user_id, String user_name) {
        Id = id;
        this.managerId = managerId;
        this.deviceId = deviceId;
        this.attendance_date = attendance_date;
        this.attendance_morning = attendance_morning;
        this.attendance_afternoon = attendance_afternoon;
        this.attendance_late_time = attendance_late_time;
        this.attendance_early_leave = attendance_early_leave;
        this.is_absence = is_absence;
        this.isDayOff = isDayOff;
        this.user_id = user_id;
        this.user_name = user_name;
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

    public String getAttendance_morning() {
        return attendance_morning;
    }

    public void setAttendance_morning(String attendance_morning) {
        this.attendance_morning = attendance_morning;
    }

    public String getAttendance_afternoon() {
        return attendance_afternoon;
    }

    public void setAttendance_afternoon(String attendance_afternoon) {
        this.attendance_afternoon = attendance_afternoon;
    }

    public int getAttendance_late_time() {
        return attendance_late_time;
    }

    public void setAttendance_late_time(int attendance_late_time) {
        this.attendance_late_time = attendance_late_time;
    }

    public int getAttendance_early_leave() {
        return attendance_early_leave;
    }

    public void setAttendance_early_leave(int attendance_early_leave) {
        this.attendance_early_leave = attendance_early_leave;
    }

    /**
     * Uses a get-prefixed name that mirrors the field. Only this setter and the full constructor
     * write the flag.
     */
    public boolean getIs_absence() {
        return is_absence;
    }

    public void setIs_absence(boolean is_absence) {
        this.is_absence = is_absence;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean getIsDayOff() {
        return isDayOff;
    }

    public void setIsDayOff(boolean isDayOff) {
        this.isDayOff = isDayOff;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and print as null when unset. Ints and booleans
        // print bare, so a fresh no-arg instance shows is_absence=true and isDayOff=false.
        return "PersonAttendanceDetailLog{" +
                "Id=" + Id +
                ", managerId='" + managerId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", attendance_date='" + attendance_date + '\'' +
                ", attendance_morning='" + attendance_morning + '\'' +
                ", attendance_afternoon='" + attendance_afternoon + '\'' +
                ", attendance_late_time=" + attendance_late_time +
                ", attendance_early_leave=" + attendance_early_leave +
                ", is_absence=" + is_absence +
                ", isDayOff=" + isDayOff +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                '}';
    }
}

/*
 * Holds one set of attendance rules as plain strings, tied to a manager through managerId. The
 * no-argument constructor builds an empty object to fill through setters, the full constructor
 * builds one from all its values at once, and toString prints every field.
 */
package com.velsavex.offline.phone.bean;

/**
 * The attendance rules sent to the attendance device.
 */
public class AttendanceSetting {
    /**
     * Boxed Long so it can stay null until the object has a key.
     */
    private Long Id;
    private String managerId;
    private String attendanceMorning;
    private String attendanceAfternoon;
    private String attendanceDays;
    private String attendanceDepartments;
    private String attendanceDevice;

    /**
     * Leaves every field null.
     */
    public AttendanceSetting() {
    }

    /**
     * Arguments follow the field order, from Id to attendanceDevice.
     */
    public AttendanceSetting(Long Id, String managerId, String attendanceMorning, String attendanceAfternoon, String attendanceDays, String attendanceDepartments, String attendanceDevice) {
        this.Id = Id;
        this.managerId = managerId;
        this.attendanceMorning = attendanceMorning;
        this.attendanceAfternoon = attendanceAfternoon;
        this.attendanceDays = attendanceDays;
        this.attendanceDepartments = attendanceDepartments;
        this.attendanceDevice = attendanceDevice;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getAttendanceMorning() {
        return attendanceMorning;
    }

    public void setAttendanceMorning(String attendanceMorning) {
        this.attendanceMorning = attendanceMorning;
    }

    public String getAttendanceAfternoon() {
        return attendanceAfternoon;
    }

    public void setAttendanceAfternoon(String attendanceAfternoon) {
        this.attendanceAfternoon = attendanceAfternoon;
    }

    public String getAttendanceDays() {
        return attendanceDays;
    }

    public void setAttendanceDays(String attendanceDays) {
        this.attendanceDays = attendanceDays;
    }

    public String getAttendanceDepartments() {
        return attendanceDepartments;
    }

    public void setAttendanceDepartments(String attendanceDepartments) {
        this.attendanceDepartments = attendanceDepartments;
    }

    public String getAttendanceDevice() {
        return attendanceDevice;
    }

    public void setAttendanceDevice(String attendanceDevice) {
        this.attendanceDevice = attendanceDevice;
    }

    @Override
    public String toString() {
        // Concatenates the fields without quotes, so a null field prints as null and an empty one
        // prints as nothing.
        return "AttendanceSetting{" +
                "Id=" + Id +
                ", managerId=" + managerId +
                ", attendanceMorning=" + attendanceMorning +
                ", attendanceAfternoon=" + attendanceAfternoon +
                ", attendanceDays=" + attendanceDays +
                ", attendanceDepartments=" + attendanceDepartments +
                ", attendanceDevice=" + attendanceDevice +
                '}';
    }
}

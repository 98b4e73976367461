/*
 * One terminal bound to a manager. BindDeviceDao maps it to the BIND_DEVICE table: its readEntity
 * calls the full constructor with columns 0 to 10 in the same order as the parameters, and its
 * bindValues reads every getter. Implementing Serializable with a fixed serialVersionUID lets the
 * object be written out by Java serialization.
 */
package com.velsavex.offline.phone.bean;

import java.io.Serializable;

/**
 * A terminal bound to this phone's manager.
 */
public class BindDevice implements Serializable {
    /**
     * Fixed at 1, so the serialized form keeps the same version id when fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Null until BindDeviceDao.updateKeyAfterInsert writes the new row id back; the DAO's hasKey
     * tests this field.
     */
    private Long Id;
    private String deviceID;
    private String deviceName;
    /**
     * Primitive, so it defaults to 0 and maps to a NOT NULL column.
     */
    private int deviceType;
    private String deviceIP;
    private String managerId;
    private String password;
    private String permissionDepartment;
    /**
     * Stored by the DAO as INTEGER 1 or 0.
     */
    private boolean allowVisitor;
    /**
     * Primitive long in a NOT NULL column; defaults to 0 when not set.
     */
    private long date;
    private int tempMode;

    public BindDevice() {
    }

    /**
     * Parameter order matches BindDeviceDao.readEntity's column order; reordering the parameters
     * would put values in the wrong fields when rows are read.
     */
    public BindDevice(Long Id, String deviceID, String deviceName, int deviceType, String deviceIP, String managerId, String password, String permissionDepartment, boolean allowVisitor, long date, int tempMode) {
        this.Id = Id;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.deviceIP = deviceIP;
        this.managerId = managerId;
        this.password = password;
        this.permissionDepartment = permissionDepartment;
        this.allowVisitor = allowVisitor;
        this.date = date;
        this.tempMode = tempMode;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPermissionDepartment() {
        return permissionDepartment;
    }

    public void setPermissionDepartment(String permissionDepartment) {
        this.permissionDepartment = permissionDepartment;
    }

    /**
     * Named getAllowVisitor rather than isAllowVisitor; BindDeviceDao calls it by this name.
     */
    public boolean getAllowVisitor() {
        return allowVisitor;
    }

    public void setAllowVisitor(boolean allowVisitor) {
        this.allowVisitor = allowVisitor;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getTempMode() {
        return tempMode;
    }

    public void setTempMode(int tempMode) {
        this.tempMode = tempMode;
    }

    @Override
    public String toString() {
        // Prints every field without quotes, so null fields show as null.
        return "BindDevice{" +
                "Id=" + Id +
                ", deviceID=" + deviceID +
                ", deviceName=" + deviceName +
                ", deviceType=" + deviceType +
                ", deviceIP=" + deviceIP +
                ", managerId=" + managerId +
                ", password=" + password +
                ", permissionDepartment=" + permissionDepartment +
                ", allowVisitor=" + allowVisitor +
                ", date=" + date +
                ", tempMode=" + tempMode +
                '}';
    }
}

/*
 * Describes one terminal found by a scan, filled only through setters since it has no constructor
 * beyond the default. It carries the device id, type, address, two flags and the manager id the
 * device reported. Boolean getters use the isX form.
 */
package com.velsavex.offline.phone.bean;

/**
 * A terminal that answered the scan (command 2).
 */
public class ScanDevice {
    /**
     * Null until set, like ip and managerId.
     */
    private String deviceId;
    private int deviceType;
    private String ip;
    /**
     * Both flags default to false when the answer does not set them.
     */
    private boolean hasOldData;
    private boolean needOfflineFile;
    private String managerId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isHasOldData() {
        return hasOldData;
    }

    public void setHasOldData(boolean hasOldData) {
        this.hasOldData = hasOldData;
    }

    public boolean isNeedOfflineFile() {
        return needOfflineFile;
    }

    public void setNeedOfflineFile(boolean needOfflineFile) {
        this.needOfflineFile = needOfflineFile;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * Wraps the string fields in single quotes, so an empty value shows as '' and a null one as
     * 'null'.
     */
    @Override
    public String toString() {
        return "ScanDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", ip='" + ip + '\'' +
                ", hasOldData=" + hasOldData +
                ", needOfflineFile=" + needOfflineFile +
                ", managerId='" + managerId + '\'' +
                '}';
    }
}

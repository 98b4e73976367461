/*
 * Plain holder of public, mutable device version and identity fields. Its toString prints each
 * field, quoting the strings and leaving the version code bare, for logging.
 */
package com.velsavex.offline.phone.bean;

public class UpdateEvent {
    public int versionCode;
    public String versionName;
    public String deviceName;
    public String deviceId;
    public String deviceType;

    @Override
    public String toString() {
        return "UpdateEvent{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}

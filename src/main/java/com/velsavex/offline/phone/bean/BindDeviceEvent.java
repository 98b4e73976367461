package com.velsavex.offline.phone.bean;

/**
 * Posted when a device answers the bind request (command 24).
 */
public class BindDeviceEvent {
    public String deviceId;
}

/*
 * Public holder pairing a device ID with a sync count.
 */
package com.velsavex.offline.phone.bean;

/**
 * 用户下发结果
 */
public class UserSyncResultBean {
    /**
     * Defaults to -1 rather than 0, so an unset count differs from a count of zero.
     */
    public int syncCount = -1;
    public String deviceId;

    @Override
    public String toString() {
        return "UserSyncResultBean{" +
                "syncCount=" + syncCount +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}

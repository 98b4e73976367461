/*
 * Carries a single public device ID field as its whole payload.
 */
package com.velsavex.offline.phone.bean;

public class RestoreDataEvent {
    public String deviceId;
}

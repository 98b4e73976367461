package com.velsavex.offline.phone.bean;

/**
 * Posted when a detection log has been stored.
 */
public class LogSyncBean {
}

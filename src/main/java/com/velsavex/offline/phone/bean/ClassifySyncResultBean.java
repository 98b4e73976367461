package com.velsavex.offline.phone.bean;

/**
 * Posted when a device accepted the classifications (31).
 */
public class ClassifySyncResultBean {
}

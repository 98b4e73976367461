package com.velsavex.offline.phone.bean;

/**
 * 访客下发结果
 */
public class VisitorSyncResultBean {
}

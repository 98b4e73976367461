package com.velsavex.offline.phone.listener;

import com.velsavex.offline.phone.bean.ScanDevice;

import org.json.JSONObject;

/**
 * Device events: incoming JSON, TCP link changes per ip and device id, send results, and scan hits.
 */
public interface OnDataReceiveListener {

    void onDataReceive(JSONObject jsonObject);

    void onTcpConnect(String ip, String deviceId);

    void onTcpDisconnect(String ip, String deviceId);

    void onDataSendResult(String ip, boolean isSuccess);

    void onScanDevice(ScanDevice scanDevice);

}

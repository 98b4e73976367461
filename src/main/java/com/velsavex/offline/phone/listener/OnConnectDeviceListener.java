package com.velsavex.offline.phone.listener;

/**
 * Called with the id of the device to connect and the IP typed for it.
 */
public interface OnConnectDeviceListener {

    void onConnect(String deviceId, String ip);

}

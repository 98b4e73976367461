package com.velsavex.offline.phone.listener;

/**
 * Called with the ip and sn of the device to connect.
 */
public interface OnConnectDeviceListener {

    void onConnect(String ip, String sn);

}

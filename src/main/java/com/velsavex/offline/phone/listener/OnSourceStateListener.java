/*
 * Callback for raw string data and for TCP connects and disconnects by ip and device id.
 */
package com.velsavex.offline.phone.listener;

public interface OnSourceStateListener {

    void onDataReceive(String data);

    void onTcpConnect(String ip, String deviceId);

    void onTcpDisconnect(String ip, String deviceId);

}

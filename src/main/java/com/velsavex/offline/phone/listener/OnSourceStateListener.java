package com.velsavex.offline.phone.listener;

/**
 * Like OnDataReceiveListener, but incoming data arrives as a plain string.
 */
public interface OnSourceStateListener {

    void onDataReceive(String passage);

    void onTcpConnect(String ip, String sn);

    void onTcpDisconnect(String ip, String sn);

}

/*
 * Callback for a server start, with a success flag and an Exception, and for its stop.
 */
package com.velsavex.offline.phone.listener;

public interface OnFtpServerListener {
    void onServerStartResult(boolean isSuccess, Exception e);

    void onServerStop();
}

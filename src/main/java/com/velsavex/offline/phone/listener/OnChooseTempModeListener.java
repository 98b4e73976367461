/*
 * Callback that reports a chosen temperature mode as an int.
 */
package com.velsavex.offline.phone.listener;

public interface OnChooseTempModeListener {

    void onTempModeChoose(int mode);

}

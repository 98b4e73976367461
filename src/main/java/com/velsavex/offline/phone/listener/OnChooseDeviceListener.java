/*
 * Callback that hands back the BindDevice chosen from a list.
 */
package com.velsavex.offline.phone.listener;

import com.velsavex.offline.phone.bean.BindDevice;

public interface OnChooseDeviceListener {

    void onChooseDevice(BindDevice device);

}

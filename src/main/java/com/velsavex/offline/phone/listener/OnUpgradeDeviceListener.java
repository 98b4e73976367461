/*
 * Callback with a no-argument confirmation and an upgrade request carrying an
 * UpgradeDevicePopBean.
 */
package com.velsavex.offline.phone.listener;

import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;

public interface OnUpgradeDeviceListener {

    void onUpgradeConfirm();

    void onUpgrade(UpgradeDevicePopBean upgradeDevice);

}

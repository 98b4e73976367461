/*
 * Callback that hands back the VelsavexClassify the user picked.
 */
package com.velsavex.offline.phone.listener;

import com.velsavex.offline.phone.bean.VelsavexClassify;

public interface OnChooseClassifyListener {

    void onChoose(VelsavexClassify classify);

}

/*
 * Renders devices in an upgrade picker, choosing one of three states for each row from the item
 * flags: disconnected, already on the newest firmware, or upgradable with a checked or unchecked
 * selection icon. Taps on a row's container reach the host through the adapter's child click
 * listener.
 */
package com.velsavex.offline.phone.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;
import com.velsavex.offline.phone.listener.OnUpgradeDeviceListener;

import java.util.List;

public class UpgradeDevicePopAdapter extends BaseQuickAdapter<UpgradeDevicePopBean, BaseViewHolder> {



    OnUpgradeDeviceListener onUpgradeDeviceListener;

    public UpgradeDevicePopAdapter(int layoutResId, List<UpgradeDevicePopBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UpgradeDevicePopBean item) {
        helper.addOnClickListener(R.id.ll_upgrade_device);
        helper.setText(R.id.tv_upgrade_device_name,item.deviceName);
        // Reset first because a recycled row may have hidden the status text in the upgradable
        // branch.
        helper.setGone(R.id.tv_upgrade_device_status,true);
        //是否在线
        if (!item.isConnect) {
            helper.setText(R.id.tv_upgrade_device_status,"无连接");
            helper.setTextColor(R.id.tv_upgrade_device_status, Color.parseColor("#F93434"));
            // A disconnected device shows a red no-connection label and has its check icon
            // removed.
            helper.setGone(R.id.iv_upgrade_device_check,false);
        }else {
            if (item.isNewest) {
                helper.setText(R.id.tv_upgrade_device_status,"已是最新固件");
                helper.setTextColor(R.id.tv_upgrade_device_status, Color.parseColor("#3D73DD"));
                // Devices already on the newest firmware show the status in blue and also lose the
                // check icon.
                helper.setGone(R.id.iv_upgrade_device_check,false);
            }else {
                // Upgradable devices swap the status text for the selection icon, which reflects
                // item.isCheck.
                helper.setGone(R.id.tv_upgrade_device_status,false);
                helper.setVisible(R.id.iv_upgrade_device_check,true);
                if (item.isCheck) {
                    helper.setImageResource(R.id.iv_upgrade_device_check,R.mipmap.icon_checked);
                }else {
                    helper.setImageResource(R.id.iv_upgrade_device_check,R.mipmap.icon_unchecked);
                }
            }
        }
    }


}

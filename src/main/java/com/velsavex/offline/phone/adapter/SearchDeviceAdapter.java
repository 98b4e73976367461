/*
 * Shows discovered devices as rows with the device ID, a localized type name and a type icon, both
 * resolved from the device type through DeviceType. Unlike the scan adapter, it keeps no
 * per-device state and adds no click handling.
 */
package com.velsavex.offline.phone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.statics.DeviceType;

import java.util.List;

public class SearchDeviceAdapter extends BaseQuickAdapter<ScanDevice,BaseViewHolder> {

    public SearchDeviceAdapter(int layoutResId, List<ScanDevice> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, ScanDevice item) {

        helper.setText(R.id.txt_item_mac, mContext.getString(R.string.bind_device_mac) + item.getDeviceId());
        helper.setText(R.id.txt_item_type, mContext.getString(R.string.bind_device_type) + mContext.getString(DeviceType.getTypeName(item.getDeviceType())));
        helper.setImageResource(R.id.img_scan_device, DeviceType.getTypeImageRes(item.getDeviceType()));
    }
}

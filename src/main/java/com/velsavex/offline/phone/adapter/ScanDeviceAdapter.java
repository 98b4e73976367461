/*
 * Lists scanned devices with their ID, type name and type icon, and lets the user tick, per
 * device, whether to keep its old data. The ticks live in mapSaveData keyed by device ID, so they
 * survive view recycling. The caller reads them through getSaveDataDevice, which hands back that
 * same map.
 */
package com.velsavex.offline.phone.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.statics.DeviceType;

import java.util.HashMap;
import java.util.List;

public class ScanDeviceAdapter extends BaseQuickAdapter<ScanDevice,BaseViewHolder> {

    public HashMap<String, Boolean> mapSaveData = new HashMap<>();
    public ScanDeviceAdapter(int layoutResId, List<ScanDevice> data) {
        super(layoutResId, data);

    }

    public HashMap<String, Boolean> getSaveDataDevice() {
        return mapSaveData;
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanDevice item) {
        // The first bind of a device records false, so the unboxing in setChecked below never
        // meets a missing key.
        if (!mapSaveData.containsKey(item.getDeviceId())) {
            mapSaveData.put(item.getDeviceId(), false);
        }
        helper.setText(R.id.txt_item_mac, mContext.getString(R.string.bind_device_mac) + item.getDeviceId());
        helper.setText(R.id.txt_item_type, mContext.getString(R.string.bind_device_type) + mContext.getString(DeviceType.getTypeName(item.getDeviceType())));
        helper.setImageResource(R.id.img_scan_device, DeviceType.getTypeImageRes(item.getDeviceType()));
        // The keep-data option shows only for devices reporting old data; others still get a false
        // entry in the map.
        helper.setGone(R.id.lay_save_data, item.isHasOldData());
        CheckBox cbSaveData = helper.getView(R.id.cb_save_data);
        cbSaveData.setChecked(mapSaveData.get(item.getDeviceId()));
        // Tapping the whole option area flips the box and stores the new state under this device
        // ID.
        helper.setOnClickListener(R.id.lay_save_data, v -> {
            cbSaveData.setChecked(!cbSaveData.isChecked());
            mapSaveData.put(item.getDeviceId(), cbSaveData.isChecked());
        });
    }
}

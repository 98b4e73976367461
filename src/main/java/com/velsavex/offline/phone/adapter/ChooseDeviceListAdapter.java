/*
 * Lists bound devices with a check mark on at most one of them, the chosen device. The choice is
 * passed in at construction and replaced through setChooseDevice, which redraws all rows.
 */
package com.velsavex.offline.phone.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;

import java.util.List;

public class ChooseDeviceListAdapter extends BaseQuickAdapter<BindDevice, BaseViewHolder> {

    /**
     * Null means no device is chosen, and then no row is checked.
     */
    private BindDevice chooseDevice;


    public ChooseDeviceListAdapter(int layoutResId, @Nullable List<BindDevice> data, BindDevice chooseDevice) {
        super(layoutResId, data);
        this.chooseDevice = chooseDevice;
    }

    public void setChooseDevice(BindDevice chooseDevice){
        this.chooseDevice = chooseDevice;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final BindDevice item) {
        helper.setText(R.id.txt_device_name, item.getDeviceName());
        ImageView imgCheck = helper.getView(R.id.img_device_check);
        // The check mark is on when the chosen device's id matches the row's id, ignoring case. A
        // null choice leaves every row unchecked.
        imgCheck.setSelected(chooseDevice != null && chooseDevice.getDeviceID().equalsIgnoreCase(item.getDeviceID()));
    }
}

/*
 * Lists bound devices with their type, the number of users they manage and their online state. The
 * user count adds up, across every classify id in the device's comma-separated permission list,
 * the users stored under that id. Online state comes from CommunicationAgent's connection check
 * for the device id. Row clicks and long clicks go to the adapter's child listeners.
 */
package com.velsavex.offline.phone.adapter;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.DeviceType;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<BindDevice, BaseViewHolder> {

    public DeviceListAdapter(int layoutResId, @Nullable List<BindDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BindDevice item) {
        helper.setText(R.id.txt_device_name, item.getDeviceName());
        helper.setText(R.id.txt_device_type, mContext.getString(DeviceType.getTypeName(item.getDeviceType())));
        // Both listeners sit on the same row container, so one view reports both a tap and a long
        // press.
        helper.addOnClickListener(R.id.ll_item_device);
        helper.addOnLongClickListener(R.id.ll_item_device);
        String permissionClassify = item.getPermissionDepartment();
        Log.d("DeviceListAdapter", "convert -->>> " + permissionClassify);
        // A device with no permitted departments shows a user count of 0 without running any
        // query.
        if (TextUtils.isEmpty(permissionClassify)){
            helper.setText(R.id.txt_device_manage_user,  "0");
        }else{
            // One count query runs per id. For example, "a,b" with 3 users in a and 2 in b shows
            // "5". A repeated id is counted again.
            String[] ids = permissionClassify.split(",");
            long userCount = 0L;
            for (String id : ids) {
                long count = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder()
                        .where(VelsavexUserDao.Properties.ClassifyId.eq(id)).count();
                userCount += count;
            }
            helper.setText(R.id.txt_device_manage_user, String.valueOf(userCount));
        }
        // The connection state is checked once for the text and once more for the colour.
        helper.setText(R.id.txt_device_manage_net, CommunicationAgent.getInstance().isDeviceConnect(item.getDeviceID()) ?
                R.string.device_online : R.string.device_offline);
        // Online uses opaque green and offline uses opaque red, both as ARGB values.
        helper.setTextColor(R.id.txt_device_manage_net, CommunicationAgent.getInstance().isDeviceConnect(item.getDeviceID()) ?
                0xff00ff00 : 0xfffa4f4f);
    }
}

/*
 * Lists device types offered for upgrade, each row showing the readable type name from StringUtils
 * and the current version after a fixed label. Taps on the row container are forwarded through the
 * adapter's child click listener.
 */
package com.velsavex.offline.phone.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.UpgradeDeviceTypeBean;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.List;

public class UpgradeDeviceTypeAdapter extends BaseQuickAdapter<UpgradeDeviceTypeBean,BaseViewHolder> {

    public UpgradeDeviceTypeAdapter(int layoutResId, List<UpgradeDeviceTypeBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, UpgradeDeviceTypeBean item) {
        holder.setText(R.id.tv_update_device, StringUtils.getDeviceTypeName(item.device_type));
        holder.setText(R.id.tv_update_version_name,"当前版本："+item.device_version);
        holder.addOnClickListener(R.id.rl_update_device);
    }


}

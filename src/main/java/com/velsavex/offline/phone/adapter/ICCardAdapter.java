/*
 * Binds IC card records to list rows with a numbered title, an optional remark, an unbind click
 * target and a sync marker. The marker compares the card's pipe-separated list of loaded device
 * IDs with the devices bound under the current manager. Those devices are read from the database
 * once in the constructor, so bindings added later are not seen by this adapter. The two string
 * lists are scratch buffers refilled on each bind.
 */
package com.velsavex.offline.phone.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ICCardAdapter extends BaseQuickAdapter<ICCard, BaseViewHolder> {

    List<String> allDevice = new ArrayList<>();
    List<String> uploadDevices = new ArrayList<>();
    private List<BindDevice> bindDevices;

    public ICCardAdapter(int layoutResId, List<ICCard> data) {
        super(layoutResId, data);
        // Filtered by Constant.managerId as it stands at construction time.
        bindDevices  = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
    }

    @Override
    protected void convert(BaseViewHolder helper, ICCard item) {
        // Taps on the unbind view reach the hosting screen through the adapter's child click
        // listener.
        helper.addOnClickListener(R.id.tv_unbind);
        // Numbering follows the row position, not the card: the first row reads IC卡1, and a row
        // rebound at a new position gets a new number.
        helper.setText(R.id.tv_ic_card_name, "IC卡" + (helper.getAdapterPosition()+1));
        helper.setText(R.id.tv_ic_card_remark, item.getRemark());
        helper.setGone(R.id.tv_ic_card_remark,true);
        // A remark stored as the literal text null is treated as empty and hidden.
        if (TextUtils.isEmpty(item.getRemark()) || "null".equals(item.getRemark())) {
            helper.setGone(R.id.tv_ic_card_remark,false);
        }

        /*同步状态*/
        String hasLoadDevice = item.getHasLoadDevice();
        // Reset to visible because a recycled row may have hidden it.
        helper.setGone(R.id.tv_sync_status,true);
        if (!TextUtils.isEmpty(hasLoadDevice)){
            // Literal null segments are stripped before splitting on the pipe, so A|null|B becomes
            // A||B and then the parts A, empty and B; the empty part matches no device.
            String replace = hasLoadDevice.replaceAll("null", "");
            String[]devices = replace.split("\\|");
            allDevice.clear();
            uploadDevices.clear();
            Collections.addAll(uploadDevices, devices);


            for (BindDevice bindDevice : bindDevices) {
                allDevice.add(bindDevice.getDeviceID());
            }

            // The marker is hidden only when every bound device ID is present and at least one
            // device is bound. When hasLoadDevice is empty, the marker shows.
            if (uploadDevices.containsAll(allDevice) && allDevice.size() != 0) {
                helper.setGone(R.id.tv_sync_status,false);
            }else {
               helper.setGone(R.id.tv_sync_status,true);
            }
        }
    }
}

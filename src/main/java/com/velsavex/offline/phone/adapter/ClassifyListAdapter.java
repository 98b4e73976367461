/*
 * Lists user classifications with their user counts and a sync badge. The constructor loads the
 * current manager's bound devices from the greenDAO database once. For each row, convert counts
 * that classification's users with a database query. It then shows "not synced" unless the
 * comma-separated list of devices the classification was uploaded to covers every bound device.
 * The row container reports clicks as a child click.
 */
package com.velsavex.offline.phone.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassifyListAdapter extends BaseQuickAdapter<VelsavexClassify, BaseViewHolder> {

    /**
     * These devices are read only in the constructor, so devices bound later are not seen until a
     * new adapter is built.
     */
    private List<BindDevice> bindDevices = new ArrayList<>();
    /**
     * These are scratch lists, refilled on every convert call and shared by all rows.
     */
    List<String> allDevice = new ArrayList<>();
    List<String> uploadDevices = new ArrayList<>();


    public ClassifyListAdapter(int layoutResId, @Nullable List<VelsavexClassify> data) {
        super(layoutResId, data);
        bindDevices = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "StringFormatMatches"})
    @Override
    protected void convert(BaseViewHolder helper, VelsavexClassify item) {
        helper.setText(R.id.txt_classify_name, item.getClassifyName());
        // The user count is read with a fresh count query each time a row is bound.
        helper.setText(R.id.txt_classify_count, mContext.getString(R.string.classify_count) +
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder()
                        .where(VelsavexUserDao.Properties.ClassifyId.eq(item.getClassifyId())).count());
        // The badge is shown by default; only the fully-synced case below hides it. In BRVAH, true
        // means visible.
        helper.setGone(R.id.img_sync_state, true);
        // An upload state of 0 always shows the not-synced badge, whatever devices are recorded.
        if (item.getUploadState() == 0){
            helper.setBackgroundRes(R.id.img_sync_state, R.drawable.bg_sync);
            helper.setText(R.id.img_sync_state, R.string.not_sync);
            helper.setTextColor(R.id.img_sync_state, Color.WHITE);
        } else {
            // An empty upload list, or no bound devices at all, also counts as not synced.
            if (TextUtils.isEmpty(item.getHasUploadDevice()) || bindDevices.size() == 0){
                helper.setBackgroundRes(R.id.img_sync_state, R.drawable.bg_sync);
                helper.setText(R.id.img_sync_state, R.string.not_sync);
                helper.setTextColor(R.id.img_sync_state, Color.WHITE);
            }else{
                String[] devices = item.getHasUploadDevice().split(",");
                allDevice.clear();
                uploadDevices.clear();
                Collections.addAll(uploadDevices, devices);
                for (BindDevice device : bindDevices){
                    allDevice.add(device.getDeviceID());
                }
                // Ids are compared as exact strings. For example, if devices A and B are bound, an
                // upload list of "A,B,C" hides the badge, while "A" alone leaves it shown.
                if (uploadDevices.containsAll(allDevice)){
                    helper.setGone(R.id.img_sync_state, false);
                } else {
                    helper.setGone(R.id.img_sync_state, true);
                }
            }
        }

        // Taps on the row container go to the adapter's item-child click listener rather than the
        // item click.
        helper.addOnClickListener(R.id.rl_item_classify);
    }
}

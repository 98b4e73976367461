/*
 * Binds high-temperature detection records to list rows, each showing the user name, a device
 * label, the detection time, the measured temperature and a circular photo. The device label comes
 * from a lookup in the local BindDevice table on every bind, falling back to the raw device ID.
 */
package com.velsavex.offline.phone.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HighTempListAdapter extends BaseQuickAdapter<DetectLog,BaseViewHolder> {

    public HighTempListAdapter(int layoutResId, List<DetectLog> data) {
        super(layoutResId, data);
    }

    /**
     * One formatter is shared by every bind; the pattern uses a 24-hour clock, so an afternoon
     * reading shows as 15:xx, not 03:xx.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @Override
    protected void convert(BaseViewHolder helper, DetectLog item) {
        helper.setText(R.id.tv_high_temp_username, item.getUserName());
        BindDeviceDao bindDeviceDao = DaoUtils.getInstance().getDaoSession().getBindDeviceDao();
        // Only the first matching row is used, so if several bindings share the ID the label comes
        // from whichever the query returns first.
        List<BindDevice> bindDevices = bindDeviceDao.queryBuilder().where(BindDeviceDao.Properties.DeviceID.eq(item.getDeviceId())).list();
        if (bindDevices != null && bindDevices.size() > 0) {
            helper.setText(R.id.tv_high_temp_device, mContext.getString(R.string.device_name) + bindDevices.get(0).getDeviceName());
        } else {
            // No bound device matches, so the raw device ID follows the same label prefix.
            helper.setText(R.id.tv_high_temp_device, mContext.getString(R.string.device_name) + item.getDeviceId());
        }
        helper.setText(R.id.tv_high_temp_time, simpleDateFormat.format(new Date(item.getMillTime())));
        helper.setText(R.id.tv_high_temp_degree, mContext.getString(R.string.people_temp) + item.getTemp());
        // The photo is decoded from its Base64 text before Glide loads the resulting bitmap into
        // the circular view.
        Glide.with(mContext).load(StringUtils.base64ToBitmap(item.getImgBase64())).into((CircleImageView)helper.getView(R.id.iv_high_temp_pic));
    }


}

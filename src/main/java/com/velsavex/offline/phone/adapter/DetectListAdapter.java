/*
 * Lists face-detection records. Each row shows the user name, a device label with the id, a
 * circular picture made from the record's base64 image, and the detection time.
 */
package com.velsavex.offline.phone.adapter;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DetectListAdapter extends BaseQuickAdapter<DetectLog, BaseViewHolder> {

    /**
     * Times are formatted with a 24-hour clock to the second, in the device's default locale and
     * time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


    public DetectListAdapter(int layoutResId, @Nullable List<DetectLog> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetectLog item) {
        helper.setText(R.id.txt_detect_name, item.getUserName());
        helper.setText(R.id.txt_detect_device, mContext.getString(R.string.detect_log_device) + item.getDeviceId());
        // Glide loads the bitmap returned by StringUtils.base64ToBitmap into the circular image
        // view, so the picture is decoded while the row is bound.
        Glide.with(mContext)
                .load(StringUtils.base64ToBitmap(item.getImgBase64()))
                .into((CircleImageView) helper.getView(R.id.img_detect_pic));
        // millTime is read by Date as milliseconds since the Unix epoch.
        long millTime = item.getMillTime();
        Date detectTime = new Date(millTime);
        helper.setText(R.id.txt_detect_time, simpleDateFormat.format(detectTime));
    }
}

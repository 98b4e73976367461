/*
 * Binds user records to list rows with name, category, face photo, a status text and a not-synced
 * marker. Each bind looks up the user's face record by face ID. The marker and status depend on
 * faceState and, for other states, on whether the comma-separated upload list covers every device
 * bound to the current manager. Those devices are read once in the constructor. The two string
 * lists are scratch buffers refilled on each bind.
 */
package com.velsavex.offline.phone.adapter;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.FaceData;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.FaceDataDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserListAdapter extends BaseQuickAdapter<VelsavexUser,BaseViewHolder>{

    private List<BindDevice> bindDevices = new ArrayList<>();
    List<String> allDevice = new ArrayList<>();
    List<String> uploadDevices = new ArrayList<>();

    public UserListAdapter(int layoutResId, List<VelsavexUser> data) {
        super(layoutResId,data);
        bindDevices  = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
    }

    @Override
    protected void convert(BaseViewHolder helper, VelsavexUser item) {
            helper.setText(R.id.txt_user_name, item.getName());
            helper.setText(R.id.txt_user_classify, item.getClassifyName());
            // Status text and marker are cleared first because a recycled row may carry the
            // previous user's values.
            helper.setText(R.id.txt_user_state, "");
            helper.setGone(R.id.img_not_sync, false);
            helper.addOnClickListener(R.id.rl_item_user);
            List<FaceData> faceData = DaoUtils.getInstance().getDaoSession().getFaceDataDao().queryBuilder().where(FaceDataDao.Properties.FaceId.eq(item.getFaceId())).list();
            if (faceData.size() > 0) {
                Glide.with(mContext).load(StringUtils.base64ToBitmap(faceData.get(0).getFaceBase64())).into((CircleImageView)helper.getView(R.id.img_user_pic));
            } else {
                // Clearing Glide's pending request keeps an earlier load for this recycled view
                // from replacing the placeholder.
                Glide.with(mContext).clear((CircleImageView) helper.getView(R.id.img_user_pic));
                helper.setImageResource(R.id.img_user_pic, R.drawable.ic_placeholder);
            }
            // State 0 shows the not-synced marker and state 2 shows the face error text. Any other
            // value goes through the device and photo checks below.
            if (item.getFaceState()==0){
                helper.setGone(R.id.img_not_sync,true);
            }else if (item.getFaceState() == 2) {
                helper.setText(R.id.txt_user_state,mContext.getString(R.string.user_face_error));
            }else {
                if (TextUtils.isEmpty(item.getHasUploadDevice())){
                    // With no upload record, the user counts as not synced.
                    helper.setGone(R.id.img_not_sync, true);
                }else {
                    String uploadDeviceIds = item.getHasUploadDevice();
                    String[]devices = uploadDeviceIds.split(",");
                    allDevice.clear();
                    uploadDevices.clear();
                    Collections.addAll(uploadDevices, devices);
                    for (BindDevice bindDevice : bindDevices) {
                        allDevice.add(bindDevice.getDeviceID());
                    }

                    // Example: with bound devices A and B, the upload list A,B,C hides the marker
                    // and A alone shows it. With no bound devices, the marker always shows.
                    if (uploadDevices.containsAll(allDevice) && allDevice.size() != 0) {
                        helper.setGone(R.id.img_not_sync, false);
                    }else {
                        helper.setGone(R.id.img_not_sync, true);
                    }
                }

                if (faceData.size() > 0) {
                    // Face text that is null or shorter than 10 characters is treated as unusable
                    // and flagged with the error text.
                    if (faceData.get(0).getFaceBase64() == null || faceData.get(0).getFaceBase64().length() < 10) {
                        helper.setText(R.id.txt_user_state,mContext.getString(R.string.user_face_error));
                    }
                } else {
                    helper.setText(R.id.txt_user_state,mContext.getString(R.string.user_face_error));
                }
            }
    }


}

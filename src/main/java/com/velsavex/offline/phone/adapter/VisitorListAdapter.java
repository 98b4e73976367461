/*
 * Binds visitor records to list rows with name, visitor code, a state badge and a copy button. The
 * badge checks expiry first against the current clock, so an expired visitor shows the expired
 * badge whatever its upload state. Otherwise upload state 1 shows accessible and state 0 shows not
 * synced, both in white text.
 */
package com.velsavex.offline.phone.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.VelsavexVisitor;

import java.text.SimpleDateFormat;
import java.util.List;

public class VisitorListAdapter extends BaseQuickAdapter<VelsavexVisitor,BaseViewHolder>{

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public VisitorListAdapter(int layoutResId, List<VelsavexVisitor> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VelsavexVisitor item) {
            helper.setText(R.id.txt_visitor_name, item.getName());
            helper.setText(R.id.txt_visitor_code, mContext.getString(R.string.visitor_manage_code) + item.getVisitorCode());
             // The end time is compared with System.currentTimeMillis, so it is read as epoch
             // milliseconds. A visitor shows as expired on the first bind after that moment.
             if (System.currentTimeMillis()> item.getEndTime()){
                 helper.setBackgroundRes(R.id.img_sync_state,R.drawable.bg_sync_expire);
                 helper.setText(R.id.img_sync_state,R.string.expire);
             }else if (item.getUploadState() == 1){
                    helper.setBackgroundRes(R.id.img_sync_state,R.drawable.bg_sync_accessible);
                    helper.setText(R.id.img_sync_state,R.string.accessible);
                    helper.setTextColor(R.id.img_sync_state, Color.WHITE);
            }else if (item.getUploadState() == 0) {
                    helper.setBackgroundRes(R.id.img_sync_state,R.drawable.bg_sync);
                    helper.setText(R.id.img_sync_state,R.string.not_sync);
                    helper.setTextColor(R.id.img_sync_state, Color.WHITE);
            }

            // Only the visitor code is copied, under a null clip label, and a confirmation toast
            // follows.
            helper.setOnClickListener(R.id.txt_visitor_copy, v -> {
                    ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, item.getVisitorCode()));
                    ToastUtils.show(mContext.getString(R.string.visitor_manage_copy_success));
            });
    }
}

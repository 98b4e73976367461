/*
 * Shows a bottom popup that lists devices in a RecyclerView and lets the user pick at most one to
 * upgrade. Taps on row children toggle a single selection over the shared bean list, report the
 * current selection, which may be null, through onUpgrade, and refresh the list. The confirm
 * button calls onUpgradeConfirm and dismisses only when a device is selected; otherwise it shows a
 * toast.
 */
package com.velsavex.offline.phone.main.mine;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.UpgradeDevicePopAdapter;
import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;
import com.velsavex.offline.phone.listener.OnUpgradeDeviceListener;

import java.util.List;

public class PopUpgradeDevice extends PopupWindow {
    private UpgradeDevicePopBean mSelectedBean;
    OnUpgradeDeviceListener onUpgradeDeviceListener;
    /**
     * This is the same list object the adapter shows, so changing isCheck here changes what the
     * rows draw after notifyDataSetChanged.
     */
    private List<UpgradeDevicePopBean> mUpgradeDevicePopBeanList;

    public PopUpgradeDevice(Context context, List<UpgradeDevicePopBean> upgradeDevicePopBeanList, OnUpgradeDeviceListener onUpgradeDeviceListener) {
        this.mUpgradeDevicePopBeanList = upgradeDevicePopBeanList;
        this.onUpgradeDeviceListener = onUpgradeDeviceListener;
        final View contentView = LayoutInflater.from(context).inflate(R.layout.pop_upgrade_device, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.rc_upgrade_devices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        UpgradeDevicePopAdapter upgradeDevicePopAdapter = new UpgradeDevicePopAdapter(R.layout.item_upgrade_device, mUpgradeDevicePopBeanList);
        recyclerView.setAdapter(upgradeDevicePopAdapter);
        contentView.findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_upgrade_certain).setOnClickListener(v -> {
            // Confirming with no selection keeps the popup open and only shows a prompt.
            if (mSelectedBean == null) {
                ToastUtils.show("请选择设备");
            } else {
                if (onUpgradeDeviceListener != null) {
                    // No bean is passed here; the listener learns the chosen device from the
                    // earlier onUpgrade calls.
                    onUpgradeDeviceListener.onUpgradeConfirm();
                }
                dismiss();
            }
        });
        upgradeDevicePopAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the caller's list, which must stay in step with the adapter
                // data.
                UpgradeDevicePopBean item = mUpgradeDevicePopBeanList.get(position);
                // Rows of devices that are offline or already newest cannot be chosen.
                if (item.isNewest || !item.isConnect) {
                    return;
                }
                // Example: with A checked, tapping A clears every row and sets the selection to
                // null; tapping B instead clears every row, checks B and selects B.
                boolean checked = item.isCheck;
                if (checked) {
                    for (UpgradeDevicePopBean bean : mUpgradeDevicePopBeanList) {
                        bean.isCheck = false;
                    }
                } else {
                    for (UpgradeDevicePopBean bean : mUpgradeDevicePopBeanList) {
                        bean.isCheck = false;
                    }
                    item.isCheck = true;
                }
                if (item.isCheck) {
                    mSelectedBean = item;
                } else {
                    mSelectedBean = null;
                }
                // The whole list is refreshed because one tap can change two rows.
                adapter.notifyDataSetChanged();
                if (onUpgradeDeviceListener != null) {
                    // Called on every accepted tap, with null when the tap unchecked the row.
                    onUpgradeDeviceListener.onUpgrade(mSelectedBean);
                }
            }
        });
        setContentView(contentView);
        // Uses the same 375 dp height as the language popup, converted to pixels with the display
        // metrics.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375, context.getResources().getDisplayMetrics()));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }
}

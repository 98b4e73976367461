/*
 * Shows a bottom popup that lists the devices bound to the current manager, lets the user pick at
 * most one, and reports that choice on confirm. The device list is loaded once from the local
 * database and shared by the adapter and the item-click handler, so a click position always
 * indexes the same list. The field newDevice holds the selection. Item clicks update it and push
 * it to the adapter, and the confirm button hands it to the listener before closing.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ChooseDeviceListAdapter;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnChooseDeviceListener;
import com.velsavex.offline.phone.statics.Constant;

import java.util.List;

public class PopChooseDevice extends PopupWindow {

    private static final String TAG = "PopChooseDevice";
    /**
     * Current selection. It starts as the caller's default and becomes null when the selected row
     * is tapped again, so confirm may report null to mean "no device".
     */
    private BindDevice newDevice;

    public PopChooseDevice(Context context, BindDevice defaultDevice, OnChooseDeviceListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_choose_device, null);
        newDevice = defaultDevice;
        TextView txtConfirm = contentView.findViewById(R.id.txt_device_confirm);        //确认按钮
        ImageView imgClose = contentView.findViewById(R.id.img_device_close);          //关闭按钮
        RecyclerView recyclerView = contentView.findViewById(R.id.list_choose_device);  //设备选择列表
        // Only bound-device rows whose ManagerId equals Constant.managerId are listed. The query
        // runs once per popup, so devices bound later appear only in a new popup.
        List<BindDevice> devices = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
        ChooseDeviceListAdapter adapter = new ChooseDeviceListAdapter(R.layout.item_choose_device, devices, newDevice);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        imgClose.setOnClickListener(v -> dismiss()); //关闭按钮点击
        // Confirm reports newDevice even when it is null, while the close button dismisses without
        // calling the listener at all.
        txtConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChooseDevice(newDevice);
            }
            dismiss();
        });
        // Tapping the already selected device clears the selection, and tapping any other device
        // replaces it. Device IDs are compared ignoring case, so a selected "ab12" is cleared by
        // tapping a row whose ID is "AB12".
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (newDevice != null && newDevice.getDeviceID().equalsIgnoreCase(devices.get(position).getDeviceID())) {
                newDevice = null;
            } else {
                newDevice = devices.get(position);
            }
            adapter.setChooseDevice(newDevice);
        });

        setContentView(contentView);
        // 400 dp are converted to pixels with the screen's display metrics.
        setHeight((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics())));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes input focus, so key events such as back go to it rather than to
        // the screen behind.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }
}

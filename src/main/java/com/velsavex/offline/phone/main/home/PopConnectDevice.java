/*
 * Bottom popup that lists bound devices and marks the ones the agent reports as active. The device
 * list is fixed at construction and handed to the adapter together with the connect listener.
 * refreshState only replaces the active set, and when nothing is either active or bound it shows a
 * not-found toast.
 */
package com.velsavex.offline.phone.main.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ConnectDeviceAdapter;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.listener.OnConnectDeviceListener;

import java.util.List;

public class PopConnectDevice extends PopupWindow {

    private Context mContext;
    private ConnectDeviceAdapter deviceAdapter;
    /**
     * Kept only for the empty checks that decide whether the not-found toast is shown.
     */
    private List<BindDevice> deviceList;

    public PopConnectDevice(Context context, List<BindDevice> list, OnConnectDeviceListener connectDeviceListener) {
        this.deviceList = list;
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_connect_device, null);
        ImageView imgClose = view.findViewById(R.id.img_connect_close);
        imgClose.setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = view.findViewById(R.id.list_connect_device);
        deviceAdapter = new ConnectDeviceAdapter(R.layout.item_connect_device, list, connectDeviceListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(deviceAdapter);
        deviceAdapter.setConnectedList(CommunicationAgent.getInstance().getActiveDeviceIdList());
        deviceAdapter.notifyDataSetChanged();

        List<String> activeDeviceIdList = CommunicationAgent.getInstance().getActiveDeviceIdList();
        // The toast fires only when no device is active and none is bound. A null list counts as
        // empty.
        if ((activeDeviceIdList==null||activeDeviceIdList.size()==0)&&(deviceList==null||deviceList.size()==0)){
            ToastUtils.show(mContext.getString(R.string.device_not_found));
        }

        setContentView(view);
        // 450 dp converted to pixels with the screen's display metrics.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, context.getResources().getDisplayMetrics()));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events, so the back key can dismiss it.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }

    public void refreshState() {
        deviceAdapter.setConnectedList(CommunicationAgent.getInstance().getActiveDeviceIdList());
        List<String> activeDeviceIdList = CommunicationAgent.getInstance().getActiveDeviceIdList();
        // Same rule as in the constructor: warn only when there are no active devices and no bound
        // devices.
        if (activeDeviceIdList==null||activeDeviceIdList.size()==0){
            if (deviceList==null||deviceList.size()==0){
                ToastUtils.show(mContext.getString(R.string.device_not_found));
            }
        }
    }

}

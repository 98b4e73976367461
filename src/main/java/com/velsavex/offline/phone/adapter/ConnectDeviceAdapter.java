/*
 * Lists bound devices so the user can connect to each one by typing an IP. Devices whose ids are
 * in the connected list show a connected label instead of the IP field. Tapping the state text
 * reads the typed host and shows it as connecting. The device id and host are then passed to the
 * listener given at construction.
 */
package com.velsavex.offline.phone.adapter;

import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.listener.OnConnectDeviceListener;
import com.velsavex.offline.phone.statics.DeviceType;
import com.velsavex.offline.phone.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectDeviceAdapter extends BaseQuickAdapter<BindDevice, BaseViewHolder> {

    private OnConnectDeviceListener mListener;
    /**
     * setConnectedList replaces this list with the caller's list rather than copying it. Its ids
     * are matched against device ids without regard to case.
     */
    private List<String> connectedDeviceIDs = new ArrayList<>();


    public ConnectDeviceAdapter(int layoutResId, @Nullable List<BindDevice> data, OnConnectDeviceListener mListener) {
        super(layoutResId, data);
        this.mListener = mListener;
    }

    /**
     * Every row is redrawn, so each row's connected or IP-entry state follows the new list.
     */
    public void setConnectedList(List<String> connectedDeviceIDs){
        this.connectedDeviceIDs = connectedDeviceIDs;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final BindDevice item) {
        helper.setText(R.id.txt_item_mac, mContext.getString(R.string.bind_device_mac) + item.getDeviceID());
        helper.setText(R.id.txt_item_type, mContext.getString(R.string.bind_device_type) +
                mContext.getString(DeviceType.getTypeName(item.getDeviceType())));
        helper.setImageResource(R.id.img_connect_device, DeviceType.getTypeImageRes(item.getDeviceType()));
        EditText edtIp  = helper.getView(R.id.edt_connect_ip);
        TextView txtState = helper.getView(R.id.txt_connect_state);
        // The state text is reset to waiting and unselected on every bind, because recycled rows
        // could still show connecting from an earlier tap.
        txtState.setText(R.string.connect_state_wait);
        txtState.setSelected(false);
        boolean isConnected = false;
        for (String id : connectedDeviceIDs) {
            if (id.equalsIgnoreCase(item.getDeviceID())) {
                isConnected = true;
                break;
            }
        }
        // The IP input row is visible only when the device is not connected, and the connected
        // label only when it is.
        helper.setGone(R.id.lay_item_connect_ip, !isConnected);
        helper.setGone(R.id.txt_state_connected, isConnected);
        // The host is read when the text is tapped, not when the row is bound, so it reflects what
        // the user typed. Empty text is passed on as an empty string.
        txtState.setOnClickListener(view -> {
            String host = edtIp.getText().toString();
            txtState.setText(R.string.connect_state_connecting);
            txtState.setSelected(true);
            SystemUtils.close(edtIp);
            // With no listener, a tap still switches the row to connecting but starts nothing.
            if (mListener != null){
                mListener.onConnect(item.getDeviceID(), host);
            }
        });
    }
}

/*
 * Lists the bound devices stored in the local database, twenty rows per page, and lets the user
 * edit, change the password of, or unbind each one. onRefresh, refreshDeviceList and onLoadMore
 * all fill deviceList from the BindDevice table. Each then re-sorts the list so connected devices
 * come first and, within each group, newer dates come first. The adapter shares that same list.
 * Unbinding takes two steps: showUnBindDialog remembers mDeletePosition and sends
 * TYPE_UNBIND_DEVICE to the device, and a later UnBindBean event removes that row and strips its
 * ID from each user's upload record. A red dot appears when the newest local reading above 37.2
 * for the current manager is newer than the stored "high_temp_time".
 */
package com.velsavex.offline.phone.main.function.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.DeviceListAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.LogSyncBean;
import com.velsavex.offline.phone.bean.UnBindBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.ClassifySyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.LogSyncHelper;
import com.velsavex.offline.phone.main.function.log.HighTempActivity;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.SpUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, OnItemMenuClickListener {


    private static final String TAG = "DeviceManagerActivity";
    private ImageView imgBack;
    private LinearLayout layAdd, layHighTemp;
    private SwipeRecyclerView listDevice;
    /**
     * Number of rows fetched by each refresh or load-more query.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The adapter is built on this same instance, so every change must be followed by
     * notifyDataSetChanged for the rows to update on screen.
     */
    private final List<BindDevice> deviceList = new ArrayList<>();
    private PopSearchDevice popSearchDevice;
    private DeviceListAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Total BindDevice row count taken at the last refresh, and decremented on each local delete.
     * It is compared with deviceList.size() to decide whether load-more stays enabled.
     */
    private long deviceCount = 0;
    /**
     * Index in deviceList of the device being unbound. -1 means no unbind is pending, and the
     * UnBindBean handler then does nothing.
     */
    private int mDeletePosition;
    private View viewRedDot;
    /**
     * Used only for the delayed reload scheduled when the search popup is dismissed. onDestroy
     * drops its pending callbacks.
     */
    private Handler mHandler = new Handler() {
    };

    @Override
    public void initData() {
        deviceList.clear();
    }

    private void showNewHighTempRedPoint() {
        viewRedDot.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        //注册EventBus
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.refresh_device);
        imgBack = findViewById(R.id.img_device_manage_back);
        layAdd = findViewById(R.id.lay_device_add);
        layHighTemp = findViewById(R.id.lay_high_temp);
        listDevice = findViewById(R.id.list_device);
        viewRedDot = findViewById(R.id.view_red_dot);

        listDevice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new DeviceListAdapter(R.layout.item_device, deviceList);
        // The adapter shows this view in place of rows whenever deviceList is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_device_empty, null);
        mAdapter.setEmptyView(emptyView);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        // 60 dp converted to pixels for the current display. The password item is 20 px wider.
        int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        // Only the password and unbind items are added to the right-hand menu, so menu position 0
        // means password and 1 means unbind, as onItemClick expects.
        SwipeMenuCreator mSwipeMenuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
            SwipeMenuItem passwdItem = new SwipeMenuItem(this);
            passwdItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            passwdItem.setBackgroundColor(0xff3d73dd);
            passwdItem.setWidth(menuWidth + 20);
            passwdItem.setTextColor(Color.WHITE);
            passwdItem.setText(R.string.device_password);

            SwipeMenuItem editItem = new SwipeMenuItem(this);
            editItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            editItem.setBackgroundColor(Color.BLACK);
            editItem.setWidth(menuWidth);
            editItem.setTextColor(Color.WHITE);
            editItem.setText(R.string.device_edit);

            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setBackgroundColor(0xfffa4f4f);
            deleteItem.setWidth(menuWidth);
            deleteItem.setTextColor(Color.WHITE);
            deleteItem.setText(R.string.device_unbind);

            swipeRightMenu.addMenuItem(passwdItem);
            swipeRightMenu.addMenuItem(deleteItem);
        };

        listDevice.setSwipeMenuCreator(mSwipeMenuCreator);
        listDevice.setOnItemMenuClickListener(this);

        listDevice.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        layHighTemp.setOnClickListener(this);

        // Tapping a child view in a row opens EditDeviceMessage with the device at that position.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                startActivity(new Intent(DeviceManagerActivity.this, EditDeviceMessage.class).putExtra("device", deviceList.get(position)));
            }
        });

        // A long press deletes the device locally without contacting it. It removes the database
        // row and the list entry, decrements deviceCount, then scrubs the device ID from every
        // user's upload record.
        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

                BindDevice bindDeviceToDelete = deviceList.get(position);
                DaoUtils.getInstance().getDaoSession().getBindDeviceDao().delete(bindDeviceToDelete);
                deviceList.remove(position);
                mAdapter.notifyDataSetChanged();
                deviceCount = deviceCount - 1;
                List<VelsavexUser> velsavexUserList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().loadAll();

                for (VelsavexUser velsavexUser : velsavexUserList) {
                    String uploadRecord = velsavexUser.getHasUploadDevice();
                    if (uploadRecord != null && uploadRecord.contains(bindDeviceToDelete.getDeviceID())) {
                        // The first replaceAll removes the ID together with its trailing comma.
                        // The second catches the ID when nothing follows it. For example, removing
                        // B2 from "A1,B2,C3" gives "A1,C3", and removing C3 from "A1,C3" gives
                        // "A1,".
                        velsavexUser.setHasUploadDevice(uploadRecord.replaceAll(bindDeviceToDelete.getDeviceID() + ",", "").replaceAll(bindDeviceToDelete.getDeviceID(), ""));
                        DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(velsavexUser);
                    }
                }
                // Returns false, so the long click is reported as not consumed.
                return false;
            }
        });

    }

    /**
     * Runs on the main thread whenever a LogSyncBean is posted, and repeats the same red-dot check
     * as onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(LogSyncBean event) {
        long highTempTime = SpUtil.getLong(this, "high_temp_time", 0L);
        // Fetches at most one row: the newest reading for Constant.managerId whose temperature is
        // above 37.2.
        List<DetectLog> detectLogList = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().orderDesc(DetectLogDao.Properties.MillTime).where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId), DetectLogDao.Properties.Temp.gt(37.2)).limit(1).list();
        if (detectLogList != null && detectLogList.size() > 0) {
            DetectLog latestRecord = detectLogList.get(0);
            // The comparison is strict. With a stored time of 1000, a record at 1500 shows the dot
            // and a record at 1000 does not. This check never hides the dot.
            if (latestRecord.getMillTime() > highTempTime) {
                showNewHighTempRedPoint();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(UnBindBean unBindBean) {
        // -1 is set when the dialog is cancelled or the device was found disconnected at confirm
        // time, so those cases skip deletion.
        if (mDeletePosition == -1) {
            return;
        }
        // Uses the index remembered when the dialog opened, so deviceList is expected to keep the
        // same order until this event arrives.
        BindDevice bindDeviceToDelete = deviceList.get(mDeletePosition);
        DaoUtils.getInstance().getDaoSession().getBindDeviceDao().delete(bindDeviceToDelete);
        deviceList.remove(mDeletePosition);
        mAdapter.notifyDataSetChanged();
        deviceCount = deviceCount - 1;
        List<VelsavexUser> velsavexUserList = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().loadAll();
        for (VelsavexUser velsavexUser : velsavexUserList) {
            String uploadRecord = velsavexUser.getHasUploadDevice();
            if (uploadRecord != null && uploadRecord.contains(bindDeviceToDelete.getDeviceID())) {
                // Strips the unbound ID from each user's upload record in the same way as the
                // long-press delete.
                velsavexUser.setHasUploadDevice(uploadRecord.replaceAll(bindDeviceToDelete.getDeviceID() + ",", "").replaceAll(bindDeviceToDelete.getDeviceID(), ""));
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(velsavexUser);
            }
        }
        ToastUtils.show("解绑成功");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // autoRefresh makes the refresh layout call onRefresh, so the list is reloaded from the
        // database each time the screen comes back.
        refreshLayout.autoRefresh();
        long highTempTime = SpUtil.getLong(this, "high_temp_time", 0L);
        List<DetectLog> detectLogList = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().orderDesc(DetectLogDao.Properties.MillTime).where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId), DetectLogDao.Properties.Temp.gt(37.2)).limit(1).list();
        if (detectLogList != null && detectLogList.size() > 0) {
            DetectLog latestRecord = detectLogList.get(0);
            if (latestRecord.getMillTime() > highTempTime) {
                showNewHighTempRedPoint();
            }
        }
        // Starts log and classification sync every time the screen resumes, after the local
        // red-dot check.
        LogSyncHelper.getInstance().syncDetectLog();
        ClassifySyncHelper.getInstance().syncClassifyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing pending callbacks stops the delayed refreshDeviceList from running against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        FaceLog.d(TAG, "onLoadMoreRequested");
        // The offset equals the rows already loaded, so the next page continues where the list
        // ends. This query filters on a non-null device ID, as refresh does.
        List<BindDevice> partList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.isNotNull()).offset(deviceList.size()).limit(PAGE_SIZE).list();

        // The new page is appended and then the whole list is re-sorted, so loaded rows take their
        // sorted places among the earlier ones.
        deviceList.addAll(partList);

        Collections.sort(deviceList, new Comparator<BindDevice>() {
            @Override
            public int compare(BindDevice o1, BindDevice o2) {
                // Connection status outranks date. A connected device dated 5 sorts before a
                // disconnected one dated 9. Two disconnected devices dated 5 and 9 sort with 9
                // first, because the date comparison is reversed.
                if (CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) != CommunicationAgent.getInstance().isDeviceConnect(o2.getDeviceID())) {

                    return CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) ? -1 : 1;
                } else {
                    return Long.compare(o2.getDate(), o1.getDate());
                }
            }
        });

        mAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
        // With deviceCount 45, load-more stays on after 40 rows are loaded and turns off once 45
        // are present.
        refreshLayout.setEnableLoadMore(deviceCount > deviceList.size());

        // The high-temperature entry is shown only while the loaded list contains at least one
        // device of type 0x1B.
        if(containTempMachine(deviceList)){
            layHighTemp.setVisibility(View.VISIBLE);
        }else{
            layHighTemp.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the list and returns at the first match. An empty list gives false.
     */
    private boolean containTempMachine(List<BindDevice> deviceList) {

         for(int i =0;i<deviceList.size();i++){
             if(deviceList.get(i).getDeviceType() == 0x1B)
                 return true;
         }

        return false;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The total is taken before the first page is loaded, and later load-more calls compare
        // against it.
        deviceCount = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().count();
        deviceList.clear();
        // Offset 0 restarts paging, so after a refresh deviceList holds at most PAGE_SIZE rows.
        List<BindDevice> partList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.isNotNull()).offset(0).limit(PAGE_SIZE).list();
        deviceList.addAll(partList);

        for (BindDevice bindDevice : deviceList) {
            Log.d(TAG, "device list --> " + bindDevice.toString());
        }
        Collections.sort(deviceList, new Comparator<BindDevice>() {
            @Override
            public int compare(BindDevice o1, BindDevice o2) {
                if (CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) != CommunicationAgent.getInstance().isDeviceConnect(o2.getDeviceID())) {

                    return CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) ? -1 : 1;
                } else {
                    return Long.compare(o2.getDate(), o1.getDate());
                }
            }
        });


        mAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh animation started by the user or by autoRefresh.
        refreshLayout.finishRefresh();
        refreshLayout.setEnableLoadMore(deviceCount > deviceList.size());
        if(containTempMachine(deviceList)){
            layHighTemp.setVisibility(View.VISIBLE);
        }else{
            layHighTemp.setVisibility(View.GONE);
        }


    }

    /**
     * Does the same reload as onRefresh without calling finishRefresh, because it is invoked from
     * the popup's delayed runnable rather than by the refresh layout.
     */
    final void refreshDeviceList() {
        deviceCount = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().count();
        deviceList.clear();
        List<BindDevice> partList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.DeviceID.isNotNull()).offset(0).limit(PAGE_SIZE).list();
        deviceList.addAll(partList);

        for (BindDevice bindDevice : deviceList) {
            Log.d(TAG, "device list --> " + bindDevice.toString());
        }
        Collections.sort(deviceList, new Comparator<BindDevice>() {
            @Override
            public int compare(BindDevice o1, BindDevice o2) {
                if (CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) != CommunicationAgent.getInstance().isDeviceConnect(o2.getDeviceID())) {

                    return CommunicationAgent.getInstance().isDeviceConnect(o1.getDeviceID()) ? -1 : 1;
                } else {
                    return Long.compare(o2.getDate(), o1.getDate());
                }
            }
        });


        mAdapter.notifyDataSetChanged();
        refreshLayout.setEnableLoadMore(deviceCount > deviceList.size());
        if(containTempMachine(deviceList)){
            layHighTemp.setVisibility(View.VISIBLE);
        }else{
            layHighTemp.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        // Dispatches by view ID for the three views registered in initListener. Other IDs are
        // ignored.
        switch (view.getId()) {
            case R.id.img_device_manage_back:
                finish();
                break;
            case R.id.lay_high_temp:
                startActivity(new Intent(DeviceManagerActivity.this, HighTempActivity.class));
                break;
            case R.id.lay_device_add:
                showSearchDevicePop();
                break;
            default:
                break;
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_device_manager;
    }


    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        // 先关闭菜单。
        menuBridge.closeMenu();
        // The device is read before the switch, so both menu actions act on the row that was
        // swiped.
        BindDevice bindDevice = deviceList.get(position);
        // 菜单在Item中的Position：
        int menuPosition = menuBridge.getPosition();
        // Unbinding is offered only while the device is connected. Otherwise a toast is shown and
        // mDeletePosition is left as it was.
        switch (menuPosition) {
            case 0:
                startActivity(new Intent(DeviceManagerActivity.this, ChangePasswordActivity.class).putExtra("device", bindDevice));
                break;
            case 1:
                boolean isConnected = CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID());
                if (isConnected){
                    showUnBindDialog(position);
                }
                else{
                    ToastUtils.show("设备断开连接,无法解绑");
                }

                break;
        }

    }

    /**
     * Stores the position for the UnBindBean handler, then shows a custom dialog. Confirm
     * re-checks the connection, because it may drop while the dialog is open.
     */
    public void showUnBindDialog(int position) {
        mDeletePosition = position;
        BindDevice bindDevice = deviceList.get(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogUnBind = View.inflate(this, R.layout.dialog_unbind, null);
        TextView txtCancel = dialogUnBind.findViewById(R.id.txt_dialog_cancel);
        TextView txtConfirm = dialogUnBind.findViewById(R.id.txt_dialog_confirm);
        dialogBuilder.setView(dialogUnBind);
        AlertDialog dialog = dialogBuilder.show();
        // A fully transparent background lets the custom layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
            mDeletePosition = -1;
        });

        txtConfirm.setOnClickListener(view -> {
            boolean isConnected = CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID());
            if (isConnected) {
                try {
                    JSONObject dataFrame = new JSONObject();
                    // The frame carries no fields: the command type and device ID alone identify
                    // the request.
                    CommunicationAgent.getInstance().sendData(CommandType.TYPE_UNBIND_DEVICE, bindDevice.getDeviceID(), dataFrame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                ToastUtils.show("设备断开连接,无法解绑");
                dialog.dismiss();
                mDeletePosition = -1;

                return;
            }


            // mDeletePosition is deliberately kept after sending, so the later UnBindBean handler
            // can still find the row to remove.
            dialog.dismiss();
        });

    }

    public void showSearchDevicePop() {
        // Dims the activity to 40 percent while the popup is shown, and restores full alpha when
        // it is dismissed.
        setWindowAlpha(0.4f);
        if (popSearchDevice == null) {
            popSearchDevice = new PopSearchDevice(this);
        }
        popSearchDevice.setOutsideTouchable(true);
        popSearchDevice.setTouchable(true);
        popSearchDevice.setBackgroundDrawable(new BitmapDrawable());
        popSearchDevice.showAtLocation((View) findViewById(R.id.lay_device_manager_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // On dismiss the popup reference is dropped, so the next open builds a new one. The list
        // is refreshed immediately and again after 5000 ms through refreshDeviceList.
        popSearchDevice.setOnDismissListener(() -> {
            popSearchDevice = null;
            setWindowAlpha(1f);
            refreshLayout.autoRefresh();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDeviceList();
                }
            }, 5000);
        });
    }
}

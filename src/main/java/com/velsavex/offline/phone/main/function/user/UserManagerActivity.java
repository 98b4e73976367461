/*
 * Shows the locally stored users as a paged, swipeable list and pushes user changes to the devices
 * bound to the current manager. Pages are read from the greenDAO user table and held in userList,
 * which backs mAdapter. Add, edit, IC-card and delete actions either start other screens, whose
 * results are sent with UserSyncHelper, or change the table directly. Sync and single-delete
 * outcomes come back as EventBus events on the main thread, and mHandler turns them into timeout
 * toasts and reloads. initView registers with EventBus and onDestroy unregisters, so events are
 * only handled while the screen exists.
 */
package com.velsavex.offline.phone.main.function.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.UserListAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.SinglePersonResultBean;
import com.velsavex.offline.phone.bean.UserSyncResultBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.helper.UserSyncHelper;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//用户管理界面
public class UserManagerActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, OnItemMenuClickListener {


    private static final String TAG = "UserManagerActivity";
    /**
     * Rows per page for both a full refresh and each load-more step.
     */
    private static final int PAGE_SIZE = 20;

    private SmartRefreshLayout refreshLayout;
    private ImageView imgBack;
    private SwipeRecyclerView listUser;
    private LinearLayout laySync, layAdd;
    private UserListAdapter mAdapter;
    private final List<VelsavexUser> userList = new ArrayList<>();
    /**
     * Comes from an unfiltered count() of the user table and decides whether load-more stays
     * enabled. It is cut by one on each confirmed delete, while the list pages skip rows whose
     * PersonId is "-1".
     */
    private long userCount = 0;
    private TextView tvTitle;
    // The user whose delete is pending, null when none is; a reload may move it to another
    // position.
    private VelsavexUser mDeleteUser;

    private static final int REQUEST_ADD_USER = 0x0a;
    private static final int REQUEST_EDIT_USER = 0x0b;
    /**
     * Only incremented and logged, once per sync result event.
     */
    private int hadSyncCount = 0;
    /**
     * Maps a device id to the number of sync items still expected from it. A sync counts as
     * finished once no entry is above zero.
     */
    private Map<String, Integer> syncMap = new HashMap<>();


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void initData() {
        // The list is emptied here, before initView builds the adapter over it.
        userList.clear();
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_user);
        imgBack = findViewById(R.id.img_user_manager_back);
        laySync = findViewById(R.id.lay_user_sync);
        layAdd = findViewById(R.id.lay_user_add);
        listUser = findViewById(R.id.list_user);
        listUser.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is built over userList itself, and every later change to userList is
        // followed by notifyDataSetChanged.
        mAdapter = new UserListAdapter(R.layout.item_user, userList);
        tvTitle = findViewById(R.id.tv_title);
        View view = LayoutInflater.from(this).inflate(R.layout.view_user_empty, null);
        // Layout params are not given when inflating the empty view, so its root layout attributes
        // are not applied against a parent.
        mAdapter.setEmptyView(view);
        refreshLayout.setOnRefreshLoadMoreListener(this);


        // Builds the same two right-side items for every row. The order they are added fixes the
        // menu positions that onItemClick switches on: edit is 0 and delete is 1.
        SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            // 60 dp is converted to pixels for the current display, so both menu items get the
            // same physical width.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

            SwipeMenuItem deleteItem = new SwipeMenuItem(this)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackgroundColor(0xfffa4f4f)
                    .setWidth(width)
                    .setText(R.string.string_delete)
                    .setTextColor(Color.WHITE);

            SwipeMenuItem editItem = new SwipeMenuItem(this)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackgroundColor(0xff000000)
                    .setWidth(width)
                    .setText(R.string.string_edit)
                    .setTextColor(Color.WHITE);

            rightMenu.addMenuItem(editItem);
            rightMenu.addMenuItem(deleteItem);
        };

        listUser.setSwipeMenuCreator(mSwipeMenuCreator);
        listUser.setOnItemMenuClickListener(this);
        listUser.setAdapter(mAdapter);
        // Tapping a child view in a row opens the edit screen with that row's user. When it
        // returns, onActivityResult treats it as an add, because the request code passed is
        // REQUEST_ADD_USER.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                startActivityForResult(new Intent(UserManagerActivity.this, EditUserActivity.class).putExtra("user", userList.get(position)), REQUEST_ADD_USER);

            }
        });
        // Registration is needed for the two onGetMessage subscribers. It is undone in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        laySync.setOnClickListener(this);
        layAdd.setOnClickListener(this);

    }

    /**
     * Message 0 is the sync or delete timeout, which only shows a toast. Message 1 is the delayed
     * check that decides whether every device has finished syncing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastUtils.show(getString(R.string.update_overtime));
            } else if (msg.what == 1) {
                // Each result event queues its own delayed message 1. Removing the rest here means
                // that a burst of results, for example three within two seconds, leads to a single
                // check.
                mHandler.removeMessages(1);
                Log.e(TAG, "begin to sync");
                boolean isSyncFinish = true;
                Set<String> keySet = syncMap.keySet();
                for (String key : keySet) {
                    Log.e(TAG, "key --> " + key + "   " + syncMap.get(key));
                    // A device that first reported 3 and then sent three -1 results ends at 0 and
                    // no longer blocks. An empty map counts as finished.
                    if (syncMap.get(key) > 0) {
                        isSyncFinish = false;
                        break;
                    }
                }
                Log.e(TAG, "begin to sync isSyncFinish " + isSyncFinish);
                // When the sync is finished, the timeout is cancelled and the list is rebuilt as
                // the first page only, dropping any pages that were loaded earlier.
                if (isSyncFinish) {
                    mHandler.removeMessages(0);
                    ToastUtils.show(getString(R.string.update_success));
                    userList.clear();
                    userList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.PersonId.notEq("-1")).offset(0).orderDesc(VelsavexUserDao.Properties.Id).limit(PAGE_SIZE).list());
                    for (VelsavexUser user : userList) {
                        FaceLog.d(TAG, "User " + user.toString());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(UserSyncResultBean bean) {
        Log.e(TAG, "onGetMessage syncCount : " + bean.toString() + "  hadSyncCount : " + hadSyncCount);

        hadSyncCount++;
        // A real count replaces that device's remaining total. A -1 means one item was done, so
        // the entry is decremented, but only if the device already has an entry.
        if (bean.syncCount != -1)
            syncMap.put(bean.deviceId, bean.syncCount);
        else {
            if (syncMap.get(bean.deviceId) != null) {
                int countNow = syncMap.get(bean.deviceId) - 1;
                syncMap.put(bean.deviceId, countNow);
            }
        }
        // Each report pushes the 60-second timeout back, so the timeout only fires after a full
        // minute with no reports. The finish check runs 2 seconds after the report.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 60000);
        mHandler.sendEmptyMessageDelayed(1,2000);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(SinglePersonResultBean bean) {
        // Any single-person result cancels a pending timeout toast, even when no delete is
        // pending.
        mHandler.removeMessages(0);
        // Results act only while a delete is pending. Both outcomes drop the pending user's local
        // row, but only result 0 shows the success toast. The pending user is cleared afterwards so
        // later results are ignored.
        if (mDeleteUser != null) {
            if (bean.result == 0) {
                ToastUtils.show(getString(R.string.delete_success));
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().delete(mDeleteUser);
                userList.remove(mDeleteUser);
                mAdapter.notifyDataSetChanged();
            } else {
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().delete(mDeleteUser);
                userList.remove(mDeleteUser);
                mAdapter.notifyDataSetChanged();

            }
        }

        mDeleteUser = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        userCount = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().count();
        tvTitle.setText(getString(R.string.user_manager_title) + "(" + userCount + ")");
        // A long press on the title clears the whole user table locally and then reloads the list
        // through autoRefresh.
        tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils.show("删除所有人员");
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().deleteAll();
                refreshLayout.autoRefresh();
                return false;
            }
        });
        // Load-more is only offered while the table holds more rows than the list currently shows.
        refreshLayout.setEnableLoadMore(userCount > userList.size());
        refreshLayout.autoRefresh();
        // The threshold works out to 30 * 7 + 10 = 220. With fewer stored users, a full user sync
        // is started on every resume.
        if (userCount < 30 * 7 + 10) {
            UserSyncHelper.getInstance().syncUserData();
        }

        // Every device bound to the current managerId is asked to sync its messages.
        List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
        for (BindDevice device : bindDeviceList) {
            DeviceMessageSyncHelper.getInstance().syncDeviceMessage(device);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes send the returned user to the devices as a single-person
        // registration. Nothing happens when the result is not OK or no data is returned.
        if (requestCode == REQUEST_ADD_USER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                VelsavexUser user = (VelsavexUser) data.getSerializableExtra("user");
                //发送单人注册协议
                UserSyncHelper.getInstance().syncSinglePerson(user);

            }

        } else if (requestCode == REQUEST_EDIT_USER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                VelsavexUser user = (VelsavexUser) data.getSerializableExtra("user");
                //发送单人注册协议
                UserSyncHelper.getInstance().syncSinglePerson(user);

            }
        }
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        FaceLog.d(TAG, "onLoadMoreRequested");
        // The offset is the current list size, so each call appends the next page. For example,
        // with 45 rows, refresh shows 20, the first load-more gives 40 and the second gives 45.
        // The filter and descending Id order must match onRefresh, or pages would overlap or skip
        // rows.
        List<VelsavexUser> velsavexUsers = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.PersonId.notEq("-1")).orderDesc(VelsavexUserDao.Properties.Id).offset(userList.size()).limit(PAGE_SIZE).list();
        userList.addAll(velsavexUsers);
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(userCount > userList.size());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        userList.clear();
        // Reloads only the first page, newest Id first, and leaves out rows whose PersonId is
        // "-1".
        userList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.PersonId.notEq("-1")).orderDesc(VelsavexUserDao.Properties.Id).offset(0).limit(PAGE_SIZE).list());
        for (VelsavexUser user : userList) {
            FaceLog.d(TAG, "User " + user.toString());
        }
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();

        // userCount is not recomputed here, so after the long-press delete-all it still holds the
        // value read in onResume.
        refreshLayout.setEnableLoadMore(userCount > userList.size());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_manager_back:
                this.finish();
                break;
            case R.id.lay_user_sync:
                // The wait toast is shown before the connection check. It is shown again below
                // only when a device is connected.
                ToastUtils.show(getString(R.string.wait_sync));
                List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
                for (BindDevice device : bindDeviceList) {
                    DeviceMessageSyncHelper.getInstance().syncDeviceMessage(device);
                }
                // If no bound device is connected, the method returns before the timeout is armed
                // and before the user sync starts.
                boolean noDeviceConnected = true;
                for (BindDevice device : bindDeviceList) {
                    if (CommunicationAgent.getInstance().isDeviceConnect(device.getDeviceID())) {
                        noDeviceConnected = false;
                        break;
                    }
                }
                if (noDeviceConnected) {
                    ToastUtils.show(getString(R.string.no_device_to_update));
                    return;
                }
                ToastUtils.show(getString(R.string.wait_sync));
                // Arms the 60-second timeout. Each incoming sync report then pushes it back.
                mHandler.sendEmptyMessageDelayed(0, 60000);

                UserSyncHelper.getInstance().syncUserData();

                break;
            case R.id.lay_user_add:
                startActivityForResult(new Intent(UserManagerActivity.this, AddUserActivity.class), REQUEST_ADD_USER);
                break;

        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        menuBridge.closeMenu();
        int menuPosition = menuBridge.getPosition();
        switch (menuPosition) {
            case 0:
                //编辑or添加IC卡
                startActivityForResult(new Intent(UserManagerActivity.this, ICCardActivity.class).putExtra("user", userList.get(adapterPosition)), REQUEST_ADD_USER);
                break;
            case 1:
                showDeleteDialog(adapterPosition);
                break;
        }
    }

    /**
     * position must still index userList when confirm is tapped, because the user is read from the
     * list at that moment.
     */
    public void showDeleteDialog(int position) {

        //创建样式的一个对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView cancel = view.findViewById(R.id.txt_dialog_cancel);
        TextView confirm = view.findViewById(R.id.txt_dialog_confirm);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.delete_person);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        //去掉默认背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //取消
        cancel.setOnClickListener(v -> dialog.dismiss());
        //删除
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Clears any earlier pending delete before a new path is chosen. Only the
            // connected-device branch sets a new one.
            mDeleteUser = null;
            // Above 200 stored users, a delete is sent to the devices as a single-person operation
            // when possible. At 200 or fewer, the row is removed locally and a full user sync
            // follows.
            if (userCount > 200) {
                List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
                boolean noDeviceConnected = true;
                for (BindDevice device : bindDeviceList) {
                    if (CommunicationAgent.getInstance().isDeviceConnect(device.getDeviceID())) {
                        noDeviceConnected = false;
                        break;
                    }
                }
                if (noDeviceConnected) {
                    // No device can receive the delete, so the row is only removed from the local
                    // table and the list.
                    DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().delete(userList.get(position));
                    userList.remove(position);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // The row stays in the list until onGetMessage receives the device's result
                    // and removes this user.
                    mDeleteUser = userList.get(position);
                    //单人删除
                    UserSyncHelper.getInstance().singlePersonDelete(userList.get(position));
                    bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
                    for (BindDevice device : bindDeviceList) {
                        DeviceMessageSyncHelper.getInstance().syncDeviceMessage(device);
                    }
                }

            } else {
                ToastUtils.show(getString(R.string.delete_success));
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().delete(userList.get(position));
                userList.remove(position);
                mAdapter.notifyDataSetChanged();
                UserSyncHelper.getInstance().syncUserData();
            }
            // The count drops on every confirmed delete, including the pending path whose row is
            // removed later.
            userCount -= 1;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no further events reach mHandler. Removing all messages stops a
        // pending timeout or finish check from firing after the screen is gone.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_user_manager;
    }
}

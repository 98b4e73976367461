/*
 * Lists stored classifications in pages of 20 with pull-to-refresh and load-more, and opens the
 * add and edit screens. It also deletes an entry through a swipe menu and requests a sync.
 * classifyList is shared by the adapter and the paging callbacks, while classifyCount, read in
 * onResume, decides whether load-more stays enabled. A sync click arms a 10-second timeout on
 * mHandler, and a ClassifySyncResultBean arriving over EventBus cancels it and reloads the first
 * page. Deleting removes the record, strips its id from each bound device's permission list and
 * pushes each changed device, and clears the classification from matching users.
 */
package com.velsavex.offline.phone.main.function.classify;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ClassifyListAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ClassifySyncResultBean;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.ClassifySyncHelper;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyManagerActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, OnItemMenuClickListener {

    private static final String TAG = "ClassifyManagerActivity";
    /**
     * Both onRefresh and onLoadMore use this as the limit, and onLoadMore uses the list size as
     * the offset.
     */
    private static final int PAGE_SIZE = 20;
    private SwipeRecyclerView listClassify;
    private ImageView imgBack;
    private LinearLayout layAdd;
    private LinearLayout laySync;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list of the adapter. It is mutated in place, then notifyDataSetChanged is called, so
     * the adapter always sees the same instance.
     */
    private final List<VelsavexClassify> classifyList = new ArrayList<>();
    /**
     * Total row count of the classify table as of the last onResume, decremented on delete.
     * Example with 45 rows: refresh loads 20, load-more grows the list to 40 and then 45, at which
     * point 45 > 45 is false and load-more is disabled.
     */
    private long classifyCount = 0L;
    private ClassifyListAdapter mAdapter;
    /**
     * Any message shows the update-timeout toast. Only the sync click sends one (what 0, delayed
     * 10 s), and onGetMessage removes it when a result arrives first.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ToastUtils.show(getString(R.string.update_overtime));
        }
    };
    @Override
    public void initData() {
        classifyList.clear();
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_classify);
        imgBack = findViewById(R.id.img_classify_manager_back);
        layAdd = findViewById(R.id.lay_classify_add);
        laySync = findViewById(R.id.lay_classify_sync);
        listClassify = findViewById(R.id.list_classify);
        listClassify.setLayoutManager(new LinearLayoutManager(ClassifyManagerActivity.this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ClassifyListAdapter(R.layout.item_classify, classifyList);
        // The adapter shows this view whenever classifyList is empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.view_classify_empty,null);
        mAdapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // 60 dp converted to pixels with the current display metrics, used as the width of each
        // swipe menu item.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        // Only the delete item is added to the right menu, so it is menu position 0, which
        // onItemClick checks.
        SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setBackgroundColor(0xFFFA4F4F);
            deleteItem.setWidth(width);
            deleteItem.setTextColor(Color.WHITE);
            deleteItem.setText(R.string.string_delete);
            SwipeMenuItem editItem = new SwipeMenuItem(this);
            editItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            editItem.setBackgroundColor(Color.BLACK);
            editItem.setWidth(width);
            editItem.setTextColor(Color.WHITE);
            editItem.setText(R.string.string_edit);
            rightMenu.addMenuItem(deleteItem);
        };
        listClassify.setSwipeMenuCreator(mSwipeMenuCreator);
        listClassify.setOnItemMenuClickListener(this);
        listClassify.setAdapter(mAdapter);
        // Registration is needed for onGetMessage to receive results; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        layAdd.setOnClickListener(this);
        laySync.setOnClickListener(this);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's entity is passed as the "classify" extra, which EditClassifyActivity
                // reads back as a Serializable.
                startActivity(new Intent(ClassifyManagerActivity.this, EditClassifyActivity.class)
                        .putExtra("classify", classifyList.get(position)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is taken over the whole table, not filtered by manager, and is re-read on
        // every resume so records added in AddClassifyActivity are included.
        classifyCount = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().count();
        refreshLayout.setEnableLoadMore(classifyCount > classifyList.size());
        // autoRefresh triggers onRefresh, which reloads the first page from the database.
        refreshLayout.autoRefresh();
        // A sync is also requested on every resume without arming the timeout, so a result only
        // toasts and refreshes.
        ClassifySyncHelper.getInstance().syncClassifyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ClassifySyncResultBean resultBean){
        // The pending timeout is cancelled on every result, including ones not started by the sync
        // button.
        mHandler.removeMessages(0);
        ToastUtils.show(getString(R.string.update_success));
        refreshLayout.autoRefresh();
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        FaceLog.d(TAG, "onLoadMoreRequested");
        // Using the current size as the offset makes the next page follow what is shown. For
        // example, with 20 rows loaded, this fetches rows 20 to 39.
        classifyList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder()
                .offset(classifyList.size()).limit(PAGE_SIZE).list());
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishLoadMore();
        refreshLayout.setEnableLoadMore(classifyCount > classifyList.size());
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh drops any pages already loaded and starts again from the first 20 rows.
        classifyList.clear();
        classifyList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder().offset(0).limit(PAGE_SIZE).list());
        mAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
        refreshLayout.setEnableLoadMore(classifyCount > classifyList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_classify_manager_back:
                finish();
                break;
            case R.id.lay_classify_add:
                startActivity(new Intent(this, AddClassifyActivity.class));
                break;
            case R.id.lay_classify_sync:
                // A sync is attempted only if at least one device bound to the current manager is
                // connected; the loop stops at the first connected one.
                List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao()
                        .queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
                boolean noDeviceConnected = true;
                for (BindDevice bindDevice : bindDeviceList) {
                    if (CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID())) {
                        noDeviceConnected = false;
                        break;
                    }
                }
                if (noDeviceConnected) {
                    ToastUtils.show(getString(R.string.no_device_to_update));
                    return;
                }
                // If no sync result clears this message within 10000 ms, the handler shows the
                // timeout toast.
                mHandler.sendEmptyMessageDelayed(0,10 * 1000);
                ClassifySyncHelper.getInstance().syncClassifyList();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        menuBridge.closeMenu();
        // menuBridge.getPosition() is the index of the menu item, while position is the list row.
        if (menuBridge.getPosition() == 0) {
            showDeleteDialog(position);
        }
    }

    public void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView txtCancel = view.findViewById(R.id.txt_dialog_cancel);
        TextView txtConfirm = view.findViewById(R.id.txt_dialog_confirm);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        txtConfirm.setText(R.string.determine_to_delete);
        tvMessage.setText(R.string.delete_classify);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtCancel.setOnClickListener(v -> dialog.dismiss());
        txtConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().delete(classifyList.get(position));
            ToastUtils.show(getString(R.string.delete_success));
            List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                    .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            for (BindDevice bindDevice : bindDeviceList) {
                if (!TextUtils.isEmpty(bindDevice.getPermissionDepartment())) {
                    // String.split drops trailing empty strings, so "a,x,b," yields [a, x, b].
                    // Every part not matching the deleted id (ignoring case) is kept with a comma
                    // after it. Removing x gives "a,b,", which is then trimmed to "a,b"; a list
                    // holding only the id becomes "".
                    String[] oldPermission = bindDevice.getPermissionDepartment().split(",");
                    StringBuilder sbPermission = new StringBuilder();
                    for (String s : oldPermission) {
                        if (!s.equalsIgnoreCase(classifyList.get(position).getClassifyId())) {
                            sbPermission.append(s);
                            sbPermission.append(",");
                        }
                    }
                    // Removes the trailing comma left by the loop, only when something was kept.
                    if (sbPermission.length() > 0) {
                        sbPermission.deleteCharAt(sbPermission.length() - 1);
                    }
                    FaceLog.d(TAG,"sbPermission:" + sbPermission.toString());
                    // Each changed device is saved and then pushed through
                    // DeviceMessageSyncHelper, while devices with an empty permission field are
                    // skipped.
                    bindDevice.setPermissionDepartment(sbPermission.toString());
                    DaoUtils.getInstance().getDaoSession().getBindDeviceDao().update(bindDevice);
                    //同步到设备端
                    DeviceMessageSyncHelper.getInstance().syncDeviceMessage(bindDevice);
                }
            }
            // Users store both the classification id and name, so the deleted classification is
            // cleared from each user of this manager that pointed to it.
            List<VelsavexUser> users = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder()
                    .where(VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId),
                            VelsavexUserDao.Properties.ClassifyId.eq(classifyList.get(position).getClassifyId())).list();
            for (VelsavexUser user : users) {
                user.setClassifyName("");
                user.setClassifyId("");
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
            }
            // The row is removed only after every lookup above has finished, since they read
            // classifyList.get(position) and an earlier removal would shift the index.
            classifyList.remove(position);
            mAdapter.notifyDataSetChanged();
            // This keeps classifyCount in line with the table so the next load-more check stays
            // correct.
            classifyCount--;
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_classify_manager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending timeout messages are dropped so no toast fires after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

}

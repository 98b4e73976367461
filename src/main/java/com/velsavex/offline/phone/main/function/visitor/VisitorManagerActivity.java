/*
 * Lists stored visitors in pages of 20, with pull-to-refresh and load-more, and lets the manager
 * open, add, swipe-delete and sync them. onResume reads the total count, triggers a refresh and
 * starts a sync through VisitorSyncHelper. onRefresh and onLoadMore read pages from the visitor
 * DAO into the shared visitorList that backs the adapter, then re-sort it. A manual sync first
 * requires that at least one of the current manager's bound devices is connected. It then arms a
 * 10-second timeout on mHandler, which a VisitorSyncResultBean event cancels. Comparing
 * visitorCount with the list size decides whether load-more stays enabled.
 */
package com.velsavex.offline.phone.main.function.visitor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.VisitorListAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.bean.VisitorSyncResultBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.VisitorSyncHelper;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 访客管理页
 */

public class VisitorManagerActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, OnItemMenuClickListener {

    private static final String TAG = "VisitorManagerActivity";

    private SmartRefreshLayout refreshLayout;
    private ImageView imgBack;
    private LinearLayout laySync;
    private LinearLayout layAdd;
    private SwipeRecyclerView listVisitor;
    private VisitorListAdapter mAdapter;
    /**
     * Shared with the adapter and used by the loading, sorting and deletion paths. It is changed
     * in place and the adapter is notified afterwards, so the reference must stay the same object.
     */
    private final List<VelsavexVisitor> visitorList = new ArrayList<>();
    /**
     * Total number of rows in the visitor table, read in onResume and lowered on delete. Load-more
     * stays on while it exceeds the loaded count: 45 total with 40 loaded keeps it on, while 45
     * loaded turns it off.
     */
    private long visitorCount = 0;

    /**
     * Any message that reaches this handler means no sync result arrived in time, so it only shows
     * the overtime toast. onGetMessage removes message 0 to cancel it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ToastUtils.show(getString(R.string.update_overtime));
        }
    };

    /**
     * Request code used for AddVisitorActivity. On return, the list is reloaded by onResume and
     * its autoRefresh, not by onActivityResult.
     */
    private static final int REQUEST_ADD_VISITOR = 10;
    private static final int PAGE_SIZE = 20;

    @Override
    public void initData() {
        //清空集合
        visitorList.clear();
    }

    @Override
    public void initView() {
        refreshLayout = findViewById(R.id.refresh_visitor);
        imgBack = findViewById(R.id.img_visitor_manage_back);
        laySync = findViewById(R.id.lay_visitor_sync);
        layAdd = findViewById(R.id.lay_visitor_add);
        listVisitor = findViewById(R.id.list_visitor);
        listVisitor.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));

        mAdapter = new VisitorListAdapter(R.layout.item_visitor, visitorList);
        View view = LayoutInflater.from(this).inflate(R.layout.view_visitor_empty, null);
        // The adapter shows this view while visitorList is empty.
        mAdapter.setEmptyView(view);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        // The delete button is 60 dp wide, converted to pixels for this display.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        // Each row gets a single right-side delete item that fills the row height. Tapping it
        // reaches onItemClick(SwipeMenuBridge, int).
        SwipeMenuCreator mSwipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(this);

            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            deleteItem.setBackgroundColor(0xFFFA4F4F);
            // 宽度。
            deleteItem.setWidth(width);
            // 文字。
            deleteItem.setText(R.string.string_delete);
            // 菜单文字颜色。
            deleteItem.setTextColor(Color.WHITE);

            // 添加到菜单。
            rightMenu.addMenuItem(deleteItem);
        };

        listVisitor.setSwipeMenuCreator(mSwipeMenuCreator);

        listVisitor.setOnItemMenuClickListener(this);
        listVisitor.setAdapter(mAdapter);

        // Registered here and unregistered in onDestroy, so sync results are delivered only while
        // this page exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        laySync.setOnClickListener(this);
        layAdd.setOnClickListener(this);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sends the tapped visitor as a Serializable extra under "visitor", the key
                // VisitorMessageActivity reads. The position indexes visitorList, which the
                // adapter wraps directly.
                startActivity(new Intent(VisitorManagerActivity.this, VisitorMessageActivity.class)
                        .putExtra("visitor", visitorList.get(position)));
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(VisitorSyncResultBean visitorSyncResultBean) {
        // Removes the pending 10-second timeout so the overtime toast does not follow a successful
        // sync.
        mHandler.removeMessages(0);
        ToastUtils.show(getString(R.string.update_success));
        //刷新
        refreshLayout.autoRefresh();
    }


    @Override
    protected void onResume() {
        super.onResume();

        //获取访客总数
        visitorCount = DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().count();
        // Compares against the list size before the refresh. onRefresh sets this flag again once
        // its first page is loaded.
        refreshLayout.setEnableLoadMore(visitorCount > visitorList.size());
        refreshLayout.autoRefresh();

        //调用同步
        VisitorSyncHelper.getInstance().syncVisitorList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        FaceLog.d(TAG, "onLoadMoreRequested");
        //加载更多数据
        List<VelsavexVisitor> moreData = DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().queryBuilder()
                .offset(visitorList.size())
                .limit(PAGE_SIZE)
                .list();
        // The offset is the number of rows already loaded, so 20 loaded rows fetch rows 20–39 in
        // the DAO's query order. The whole list is then re-sorted.
        visitorList.addAll(moreData);

        //加载完数据后对数据进行重新排序
        Collections.sort(visitorList, new Comparator<VelsavexVisitor>() {
            // Ordering: a visitor whose end time is still ahead comes before one already past it.
            // Between two on the same side, uploadState 0 comes before any other state, and after
            // that the later end time comes first. Example: ends at now+1h versus now−1h returns
            // −1, so the valid one comes first. Two unsynced valid visitors ending at now+2h and
            // now+5h put the +5h one first.
            @Override
            public int compare(VelsavexVisitor velsavexVisitor, VelsavexVisitor t1) {
                //在有效期内的排到最上面
                if (System.currentTimeMillis() < velsavexVisitor.getEndTime() && System.currentTimeMillis() > t1.getEndTime()) {
                    return -1;
                }
                if (System.currentTimeMillis() > velsavexVisitor.getEndTime() && System.currentTimeMillis() < t1.getEndTime()) {
                    return 1;
                }
                //不在有效期的根据同步情况进行排序，未同步排上面，已同步排到下面
                if (velsavexVisitor.getUploadState() == 0 && t1.getUploadState() != 0) {
                    return -1;
                }

                if (velsavexVisitor.getUploadState() != 0 && t1.getUploadState() == 0) {
                    return 1;
                }
                //而后根据过期日期进行排序
                return Long.compare(t1.getEndTime(), velsavexVisitor.getEndTime());
            }
        });

        //刷新列表
        mAdapter.notifyDataSetChanged();

        //结束加载状态
        refreshlayout.finishLoadMore();

        // Turns load-more off once every counted row is in the list.
        refreshlayout.setEnableLoadMore(visitorCount > visitorList.size());

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //清空集合
        visitorList.clear();
        // A refresh always restarts from the first 20 rows and drops anything that earlier
        // load-more calls added.
        List<VelsavexVisitor> moreData = DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().queryBuilder()
                .offset(0)
                .limit(PAGE_SIZE)
                .list();
        visitorList.addAll(moreData);
        //加载完数据后对数据进行重新排序
        Collections.sort(visitorList, new Comparator<VelsavexVisitor>() {
            // Same ordering as the comparator in onLoadMore.
            @Override
            public int compare(VelsavexVisitor velsavexVisitor, VelsavexVisitor t1) {
                //在有效期内的排到最上面
                if (System.currentTimeMillis() < velsavexVisitor.getEndTime() && System.currentTimeMillis() > t1.getEndTime()) {
                    return -1;
                }
                if (System.currentTimeMillis() > velsavexVisitor.getEndTime() && System.currentTimeMillis() < t1.getEndTime()) {
                    return 1;
                }
                //不在有效期的根据同步情况进行排序，未同步排上面，已同步排到下面
                if (velsavexVisitor.getUploadState() == 0 && t1.getUploadState() != 0) {
                    return -1;
                }

                if (velsavexVisitor.getUploadState() != 0 && t1.getUploadState() == 0) {
                    return 1;
                }
                //而后根据过期日期进行排序
                return Long.compare(t1.getEndTime(), velsavexVisitor.getEndTime());
            }
        });
        mAdapter.notifyDataSetChanged();

        //结束加载状态
        refreshlayout.finishRefresh();

        refreshlayout.setEnableLoadMore(visitorCount > visitorList.size());

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_visitor_manage_back) {
            finish();
        } else if (id == R.id.lay_visitor_sync) {
            //发起访客同步
            List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder()
                    .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId))
                    .list();

            //检查设备是否有一台连接
            boolean allOfflineFlag = true;
            // With an empty device list the flag stays true, so a manager with no bound devices
            // gets the no-device toast and no sync starts.
            for (BindDevice bindDevice : bindDeviceList) {
                if (CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID())) {
                    allOfflineFlag = false;
                    break;
                }
            }

            if (allOfflineFlag) {
                ToastUtils.show(getString(R.string.no_device_to_update));
                return;
            }

            ToastUtils.show(getString(R.string.wait_sync));

            // Posts message 0 after 10 × 1000 = 10,000 ms. It shows the overtime toast unless a
            // sync result event removes it first.
            mHandler.sendEmptyMessageDelayed(0, 10 * 1000);

            VisitorSyncHelper.getInstance().syncVisitorList();
        } else if (id == R.id.lay_visitor_add) {
            //跳到添加页面
            Intent intent = new Intent(VisitorManagerActivity.this, AddVisitorActivity.class);
            startActivityForResult(intent, REQUEST_ADD_VISITOR);
        }
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        // Closes the swiped row before showing the dialog so the row does not stay open behind it.
        menuBridge.closeMenu();
        showDeleteDialog(position);
    }

    public void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VisitorManagerActivity.this);

        View dialogView = View.inflate(VisitorManagerActivity.this, R.layout.dialog_delete, null);

        TextView txtCancel = dialogView.findViewById(R.id.txt_dialog_cancel);
        TextView txtConfirm = dialogView.findViewById(R.id.txt_dialog_confirm);

        builder.setView(dialogView);

        // show() builds and displays the dialog. The returned instance is kept so the custom
        // buttons in the inflated layout can dismiss it.
        final AlertDialog alertDialog = builder.show();

        Window window = alertDialog.getWindow();
        // A transparent window background lets the dialog layout draw its own shape instead of the
        // default frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtCancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        txtConfirm.setOnClickListener(view -> {
            alertDialog.dismiss();

            ToastUtils.show(getString(R.string.delete_success));
            // Uses the position captured when the menu was tapped. The database row, the list
            // entry and visitorCount are all updated together, so the load-more check stays
            // consistent, and then a sync is started.
            DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().delete(visitorList.get(position));
            visitorList.remove(position);
            mAdapter.notifyDataSetChanged();
            visitorCount--;

            //执行同步
            VisitorSyncHelper.getInstance().syncVisitorList();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears pending messages before dropping the handler, so no timeout toast is posted after
        // the page is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_visitor_manager;
    }
}

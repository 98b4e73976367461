/*
 * Lists the current manager's detection records with Temp greater than 37.2, newest first. A
 * refresh, which onResume also starts, runs the database query on a single background thread. The
 * worker posts a task to the handler that ends the refresh animation and replaces the adapter's
 * list, and then sends REFRESH_DATA so the handler calls updateList to redraw. On destroy, the
 * MillTime of the first record shown, or 0 when there is none, is saved under "high_temp_time".
 */
package com.velsavex.offline.phone.main.function.log;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.HighTempListAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.SpUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HighTempActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    private final String TAG = HighTempActivity.class.getSimpleName();
    /**
     * The only message code that CustomHandler acts on; it leads to updateList.
     */
    private static final int REFRESH_DATA = 0x02; //刷新显示
    /**
     * Created in initView, and the worker thread uses it to reach the UI thread, so initView must
     * run before the first refresh.
     */
    private CustomHandler customHandler;
    private ImageView ivBack;
    private RecyclerView listHighTempPeople;
    private HighTempListAdapter adapter;
    private SmartRefreshLayout refresh_high_temp;
    /**
     * A single thread runs queries one at a time in the order they are submitted; it is created in
     * initData and shut down in onDestroy.
     */
    private ExecutorService singleThreadPool;

    /**
     * Static and holding only a weak reference, so a queued message does not keep the activity
     * alive; if the activity is gone, the message is dropped.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<HighTempActivity> mTarget;

        private CustomHandler(HighTempActivity highTempActivity) {
            this.mTarget = new WeakReference<>(highTempActivity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            HighTempActivity highTempActivity = this.mTarget.get();

            if (highTempActivity != null) {
                switch (message.what) {
                    case REFRESH_DATA:
                        highTempActivity.updateList();

                        break;
                }
            }
        }
    }

    /**
     * The adapter's data; it is changed only in tasks run through customHandler.
     */
    List<DetectLog> detectLogList = new ArrayList<>();

    @Override
    public void initData() {

        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    @Override
    public void initView() {
        customHandler = new CustomHandler(this);
        ivBack = findViewById(R.id.img_back);
        listHighTempPeople = findViewById(R.id.list_high_temp_people);
        listHighTempPeople.setLayoutManager(new LinearLayoutManager(this));

        //创建适配器

        adapter = new HighTempListAdapter(R.layout.item_high_temp_people, detectLogList);
        //设置适配器
        listHighTempPeople.setAdapter(adapter);

        refresh_high_temp = findViewById(R.id.refresh_high_temp);
        refresh_high_temp.setOnRefreshListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls onRefresh through the listener set in initView, so the list is queried again each
        // time the screen resumes.
        refresh_high_temp.autoRefresh();
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * 刷新事件,查询检测到异常体温的人
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        queryHighTempLog();
    }

    private void queryHighTempLog() {
        // The query runs off the UI thread; its result reaches the views only through
        // customHandler.
        singleThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // No limit or paging: every matching row is loaded at once.
                List<DetectLog> detectLogs = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder().
                        orderDesc(DetectLogDao.Properties.MillTime).where(DetectLogDao.Properties.ManagerId.eq(Constant.managerId), DetectLogDao.Properties.Temp.gt(37.2)).list();
                // The list the adapter draws is replaced on the UI thread, so an overlapping
                // refresh replaces it again instead of adding to it.
                customHandler.post(() -> {
                    refresh_high_temp.finishRefresh();
                    detectLogList.clear();
                    detectLogList.addAll(detectLogs);
                });
                // Sent after the replacement, so updateList sees the full result.
                customHandler.sendEmptyMessage(REFRESH_DATA);
                for (DetectLog detectLog : detectLogs
                ) {
                    FaceLog.d(TAG, "highTemp -> " + detectLog.toString());
                }
            }
        });
    }


    private void updateList() {


        // The list was already replaced by the posted task, so only the redraw is needed here.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new queries from being accepted.
        singleThreadPool.shutdown();
        // Index 0 is the newest row because the query orders by MillTime descending; an empty list
        // stores 0.
        if (detectLogList.size() > 0) {
            SpUtil.putLong(this, "high_temp_time", detectLogList.get(0).getMillTime());
        } else {
            SpUtil.putLong(this, "high_temp_time", 0);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_high_temp_people;
    }
}

/*
 * Runs the main screen as three tab fragments kept in one container and switched by show and hide,
 * not by replacement. initData requests permissions, builds the fragments, records the stored
 * language and deletes bound-device and visitor rows whose ManagerId differs from
 * Constant.managerId. Each onResume starts a device scan that a handler repeats every ten seconds
 * until onDestroy clears it. When the stored language differs from the recorded one, the activity
 * starts a fresh copy of itself and finishes; a preference flag can carry a request to open the
 * Mine tab across that restart.
 */
package com.velsavex.offline.phone.main;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexVisitorDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.main.function.FunctionFragment;
import com.velsavex.offline.phone.main.home.HomeFragment;
import com.velsavex.offline.phone.main.mine.MineFragment;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;
import com.velsavex.offline.phone.utils.SpUtil;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout layHome, layFunction, layMine;
    private Fragment[] mFragments;
    /**
     * Asked for together in initData under request code 1.
     */
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };
    /**
     * Language captured in initData; checkLanguage compares the stored value against it to spot a
     * change made on another screen.
     */
    private int language;
    private CustomHandler mHandler;
    /**
     * Delay between scans: 1000 * 10 = 10,000 ms. SCAN_DEVICE is the Message.what that drives the
     * repeating scan.
     */
    private static final int SCAN_DEVICE_INTERVAL = 1000 * 10;
    private static final int SCAN_DEVICE = 108;

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        //申请权限
        ActivityCompat.requestPermissions(this, permissions, 1);

        mHandler = new CustomHandler(this);
        mFragments = new Fragment[3];
        mFragments[0] = HomeFragment.newInstance();
        mFragments[1] = FunctionFragment.newInstance();
        mFragments[2] = MineFragment.newInstance();
        // Falls back to LANGUAGE_CHINESE when nothing is stored, the same default checkLanguage
        // uses, so an unset value never counts as a change.
        language = SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        //删除不属于当前ManagerId的数据
        DaoUtils.getInstance()
                .getDaoSession()
                .getBindDeviceDao()
                .queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.notEq(Constant.managerId))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
        // Same cleanup for visitor rows; forCurrentThread is needed because greenDAO queries are
        // bound to one thread, and the delete runs in the database without detaching entities
        // already loaded into the session.
        DaoUtils.getInstance()
                .getDaoSession()
                .getVelsavexVisitorDao()
                .queryBuilder()
                .where(VelsavexVisitorDao.Properties.ManagerId.notEq(Constant.managerId))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    public void initView() {
        layHome = findViewById(R.id.lay_tab_home);
        layFunction = findViewById(R.id.lay_tab_function);
        layMine = findViewById(R.id.lay_tab_mine);

        // All three fragments are added up front and onClick only shows or hides them. Each must
        // be added exactly once, and mFragments must already be filled by initData. A recreated
        // screen gets back the tabs it had; those go first, so only these three are shown.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_container) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // Transactions are committed in order, so the removals above are applied before these
        // three adds.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mFragments[0]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mFragments[1]).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mFragments[2]).commit();
    }

    @Override
    public void initListener() {
        layHome.setOnClickListener(this);
        layFunction.setOnClickListener(this);
        layMine.setOnClickListener(this);

        // Starts on the Home tab, which hides the Function and Mine fragments that were just
        // added.
        onClick(layHome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kicks off the scan loop; the handler drops any pending scan before it reschedules, so
        // repeated resumes never stack a second loop.
        mHandler.sendEmptyMessage(SCAN_DEVICE);
        checkLanguage();
        // Set by checkLanguage(true) before a restart; it is cleared right after so later resumes
        // stay on the current tab.
        if (SpUtil.getBoolean(this, Constant.SP_CURRENT_LANGUAGE_JUMP_MINE, false)) {
            layMine.performClick();
        }
        SpUtil.putBoolean(this, Constant.SP_CURRENT_LANGUAGE_JUMP_MINE, false);
    }

    /**
     * Compares the stored language with the one captured in initData and restarts on any
     * difference; the new instance reads the new value again.
     */
    public void checkLanguage() {
        int newLanguage = SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        if (language != newLanguage) {
            restartActivity();
        }
    }

    /**
     * Like checkLanguage(), but first stores a flag so the restarted screen opens on the Mine tab
     * in onResume.
     */
    public void checkLanguage(boolean jumpMineFragment) {
        int newLanguage = SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        if (language != newLanguage) {
            if (jumpMineFragment) {
                SpUtil.putBoolean(this, Constant.SP_CURRENT_LANGUAGE_JUMP_MINE, true);
            }
            restartActivity();
        }
    }

    /**
     * The new instance redoes initData, so fragments and language are rebuilt; the zero
     * transitions hide the swap and finish drops the old screen.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the pending scan; otherwise the handler would keep scanning every ten seconds for
        // as long as this object is still reachable.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Each case marks one tab as selected and, in one transaction, shows its fragment while
        // hiding the other two; ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.lay_tab_home:
                layHome.setSelected(true);
                layFunction.setSelected(false);
                layMine.setSelected(false);
                getSupportFragmentManager().
                        beginTransaction().
                        show(mFragments[0]).
                        hide(mFragments[1]).hide(mFragments[2])
                        .commit();
                break;
            case R.id.lay_tab_function:
                layHome.setSelected(false);
                layFunction.setSelected(true);
                layMine.setSelected(false);
                getSupportFragmentManager().
                        beginTransaction().
                        show(mFragments[1]).
                        hide(mFragments[0])
                        .hide(mFragments[2])
                        .commit();
                break;
            case R.id.lay_tab_mine:
                layHome.setSelected(false);
                layFunction.setSelected(false);
                layMine.setSelected(true);
                getSupportFragmentManager().
                        beginTransaction().
                        show(mFragments[2]).
                        hide(mFragments[0])
                        .hide(mFragments[1])
                        .commit();
                break;
            default:
                break;
        }
    }

    /**
     * Static and holding only a WeakReference, so delayed scan messages do not keep a finished
     * activity alive.
     */
    private static class CustomHandler extends Handler {
        private final WeakReference<MainActivity> mTarget;

        private CustomHandler(MainActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mTarget.get();
            // Once the activity is gone, returning here without rescheduling ends the loop.
            if (activity == null) {
                return;
            }
            if (msg.what == SCAN_DEVICE) {
                // 周期性扫描设备
                removeMessages(SCAN_DEVICE);
                // Removing first leaves at most one scan queued, so an onResume that fires while a
                // delayed scan is pending still gives one scan every ten seconds; the next scan is
                // queued before this one runs.
                sendEmptyMessageDelayed(SCAN_DEVICE, SCAN_DEVICE_INTERVAL);
                CommunicationAgent.getInstance().scanDevice(Constant.managerId);
            }
        }
    }

}

package com.velsavex.offline.phone.init;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

/**
 * Start-up router: language choice, then device binding, then MainActivity, each step skipped once
 * its flag is saved.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    public void initData() {
        // managerId is created once as a random 16-character string kept in sp_group_id; later
        // launches reuse it.
        Constant.managerId = getSharedPreferences("sp_velsavex_offline_phone", Context.MODE_PRIVATE).getString("sp_group_id", "");
        if (TextUtils.isEmpty(Constant.managerId)) {
            Constant.managerId = StringUtils.getRandomString(16);
            getSharedPreferences("sp_velsavex_offline_phone", Context.MODE_PRIVATE).edit().putString("sp_group_id", Constant.managerId).apply();
        }
        //手机语言选择
        if (!getSharedPreferences("sp_velsavex_offline_phone", Context.MODE_PRIVATE).getBoolean("sp_has_choose_language", false)) {
            startActivity(new Intent(this, SetLanguageActivity.class));
            finish();
        } else {
            // sp_has_init is set only when binding finishes or times out; until then every launch
            // returns to the bind screen.
            if (getSharedPreferences("sp_velsavex_offline_phone", Context.MODE_PRIVATE).getBoolean("sp_has_init", false)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, BindDeviceActivity.class));
            }
            finish();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initListener() {

    }
}

/*
 * Routes each launch. It first makes sure a manager id exists, generating a random 16-character
 * one only once and saving it, so Constant.managerId stays the same across launches. It then opens
 * language selection if no language was chosen, MainActivity if setup is done, and
 * BindDeviceActivity otherwise.
 */
package com.velsavex.offline.phone.init;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

public class WelcomeActivity extends BaseActivity {

    @Override
    public void initData() {
        // Constant.managerId is shared static state; BindDeviceActivity scans for and stores
        // devices under it.
        Constant.managerId = getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getString(Constant.SP_GROUP_ID, "");
        if (TextUtils.isEmpty(Constant.managerId)) {
            Constant.managerId = StringUtils.getRandomString(16);
            getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putString(Constant.SP_GROUP_ID, Constant.managerId).apply();
        }
        //手机语言选择
        if (!getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getBoolean(Constant.SP_HAS_CHOOSE_LANGUAGE, false)) {
            startActivity(new Intent(this, SetLanguageActivity.class));
            finish();
        } else {
            if (getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).getBoolean(Constant.SP_HAS_INIT, false)) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, BindDeviceActivity.class));
            }
            // Finishing on both branches keeps this screen off the back stack.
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

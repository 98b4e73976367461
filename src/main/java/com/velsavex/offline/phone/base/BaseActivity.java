/*
 * Applies the saved language before the layout is set, then hands control to the subclass through
 * four abstract hooks: getContentView supplies the layout, and initData, initView and initListener
 * run in a fixed order. Screens also get a shared dialog field and a helper that fades the window
 * behind a popup.
 */
package com.velsavex.offline.phone.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;
import com.velsavex.offline.phone.utils.LocaleUtil;
import com.velsavex.offline.phone.utils.SpUtil;

/**
 * Applies the saved language, sets the layout, then runs initData, initView and initListener in
 * that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned by subclasses; dismissDialog only acts on it.
     */
    protected Dialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout picks up strings for the saved
        // language; with nothing saved it falls back to LANGUAGE_CHINESE.
        LocaleUtil.updateLocale(this, SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE));
        setContentView(getContentView());
        // initData runs before initView so views can be filled from loaded data; initListener
        // comes last so handlers attach to views that already exist.
        initData();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initData();

    public abstract void initView();

    public abstract void initListener();

    /**
     * Dims the screen behind a popup: 0.4 while it is open, 1 when it closes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // The fade comes from the window's own alpha, so the system dim is switched off.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
    }

    public void dismissDialog() {
        // Does nothing when no dialog was set or it is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

/*
 * Lets the user pick Chinese or English during setup. Tapping a language applies the locale. If
 * the choice differs from the saved one, it is saved and this screen reopens without animation so
 * its texts reload in that language. Next saves the language and a chosen-language flag, then
 * moves on to BindDeviceActivity. updateLanguage reads the saved choice, defaulting to Chinese, to
 * set the starting selection.
 */
package com.velsavex.offline.phone.init;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;
import com.velsavex.offline.phone.utils.LocaleUtil;
import com.velsavex.offline.phone.utils.SpUtil;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtNext, txtChinese, txtEnglish;

    /**
     * Current choice; updateLanguage replaces it with the saved value.
     */
    private int language = Language.LANGUAGE_CHINESE;
    private int lastLanguage = -1;

    @Override
    public void initData() {


    }

    @Override
    public void initView() {
        txtChinese = findViewById(R.id.txt_language_chinese);
        txtEnglish = findViewById(R.id.txt_language_english);
        txtNext = findViewById(R.id.txt_language_next);
    }

    @Override
    public void initListener() {
        txtChinese.setOnClickListener(this);
        txtEnglish.setOnClickListener(this);
        txtNext.setOnClickListener(this);

        // Runs after the views are found, because it highlights one of them and syncs language
        // with the saved value.
        updateLanguage();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_language_chinese:
                language = Language.LANGUAGE_CHINESE;
                txtChinese.setSelected(true);
                txtEnglish.setSelected(false);
                Log.d("TAG", "onClick : " + language);
                LocaleUtil.updateLocale(SetLanguageActivity.this, language);
                this.restartActivity();
                break;
            case R.id.txt_language_english:
                language = Language.LANGUAGE_ENGLISH;
                txtChinese.setSelected(false);
                txtEnglish.setSelected(true);
                Log.d("TAG", "onClick : " + language);
                LocaleUtil.updateLocale(SetLanguageActivity.this, language);
                this.restartActivity();
                break;
            case R.id.txt_language_next:
                // Saving SP_HAS_CHOOSE_LANGUAGE makes WelcomeActivity skip this screen on later
                // launches.
                getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putInt(Constant.SP_CURRENT_LANGUAGE, language).apply();
                getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constant.SP_HAS_CHOOSE_LANGUAGE, true).apply();
                LocaleUtil.updateLocale(SetLanguageActivity.this, language);
                startActivity(new Intent(this, BindDeviceActivity.class));
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_set_language;
    }

    private void updateLanguage() {
        int currentSavedLanguage = SpUtil.getInt(SetLanguageActivity.this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        if (currentSavedLanguage == Language.LANGUAGE_CHINESE) {
            txtChinese.setSelected(true);
            txtEnglish.setSelected(false);
        } else {
            txtChinese.setSelected(false);
            txtEnglish.setSelected(true);
        }
        this.language = currentSavedLanguage;
    }

    private void restartActivity() {
        int currentSavedLanguage = SpUtil.getInt(SetLanguageActivity.this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        // Tapping the language that is already saved keeps the screen as it is; only a change
        // saves it and reopens the screen.
        if (currentSavedLanguage != language) {
            SpUtil.putInt(SetLanguageActivity.this, Constant.SP_CURRENT_LANGUAGE, language);
            Intent intent = new Intent(SetLanguageActivity.this, SetLanguageActivity.class);
            startActivity(intent);
            // Zero animations make the reopen look like an in-place refresh.
            this.overridePendingTransition(0, 0);
            finish();
        }
    }
}

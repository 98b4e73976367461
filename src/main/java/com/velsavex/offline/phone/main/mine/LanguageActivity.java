/*
 * Lets the user choose between Chinese and English for the app. The stored language is read into
 * the language field and shown as the selected one of two text rows. Tapping a row applies the
 * locale through LocaleUtil. When that choice differs from the stored one, it is stored and this
 * screen relaunches so its views are built again under the new locale. The complete button writes
 * the choice plus a has-chosen flag and closes, while back closes without writing anything more.
 */
package com.velsavex.offline.phone.main.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;
import com.velsavex.offline.phone.utils.LocaleUtil;
import com.velsavex.offline.phone.utils.SpUtil;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView txtChinese, txtEnglish, txtComplete;
    /**
     * Holds -1 until initData reads the stored value; after that it holds the choice shown on
     * screen, which the complete button saves.
     */
    private int language = -1;

    @Override
    public void initData() {
        SharedPreferences sp = getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE);
        language = sp.getInt(Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
    }

    @Override
    public void initView() {
        txtChinese = findViewById(R.id.txt_language_chinese);
        txtEnglish = findViewById(R.id.txt_language_english);
        txtComplete = findViewById(R.id.txt_language_complete);
        imgBack = findViewById(R.id.img_mine_language_back);
    }

    @Override
    public void initListener() {
        txtChinese.setOnClickListener(this);
        txtEnglish.setOnClickListener(this);
        txtComplete.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        // Runs after the listeners are set, and needs initView to have filled the text fields
        // first, otherwise they are null.
        updateLanguage();
    }

    private void updateLanguage() {
        int currentLanguage = SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        // Any stored value other than Chinese, the English value included, marks the English row.
        if(currentLanguage == Language.LANGUAGE_CHINESE){
            txtChinese.setSelected(true);
            txtEnglish.setSelected(false);
        }else {
            txtChinese.setSelected(false);
            txtEnglish.setSelected(true);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_mine_language;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_language_chinese:
                language = Language.LANGUAGE_CHINESE;
                txtChinese.setSelected(true);
                txtEnglish.setSelected(false);
                Log.d("TAG", "onClick : " + language);
                // The locale is applied before restartActivity so the relaunched instance is built
                // under it.
                LocaleUtil.updateLocale(this, language);
                restartActivity();
                break;
            case R.id.txt_language_english:
                language = Language.LANGUAGE_ENGLISH;
                txtChinese.setSelected(false);
                txtEnglish.setSelected(true);
                Log.d("TAG", "onClick : " + language);
                LocaleUtil.updateLocale(this, language);
                restartActivity();
                break;
            case R.id.txt_language_complete:
                // On a change, restartActivity has usually written the language already; this
                // write also covers a choice equal to the stored one.
                SpUtil.putInt(this, Constant.SP_CURRENT_LANGUAGE, language);
                SpUtil.putBoolean(this, Constant.SP_HAS_CHOOSE_LANGUAGE, true);
                finish();
                break;
            case R.id.img_mine_language_back:
                finish();
                break;
        }
    }

    private void restartActivity() {
        int currentLanguage = SpUtil.getInt(this, Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        // Example: stored Chinese and the user taps English, so the values differ, English is
        // stored and the screen relaunches; tapping English again in the new instance finds them
        // equal and does nothing.
        if (currentLanguage != language) {
            SpUtil.putInt(this, Constant.SP_CURRENT_LANGUAGE, language);
            Intent intent = new Intent(this, LanguageActivity.class);
            startActivity(intent);
            // Zero animation ids make the relaunch look like an in-place refresh.
            overridePendingTransition(0, 0);
            finish();
        }
    }
}

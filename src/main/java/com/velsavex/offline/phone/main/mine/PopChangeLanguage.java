/*
 * Shows a bottom popup with a Chinese row and an English row, each marked by a check icon. It
 * starts from the stored language and moves the check as rows are tapped. On confirm it writes the
 * choice to shared preferences, reports it to the listener and dismisses; the close button
 * dismisses without saving.
 */
package com.velsavex.offline.phone.main.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.listener.OnChangeLanguageListener;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.statics.Language;

public class PopChangeLanguage extends PopupWindow {
    /**
     * Replaced in the constructor by the stored value; it holds the pending choice until confirm.
     */
    int language = Language.LANGUAGE_CHINESE;
    OnChangeLanguageListener onChangeLanguageListener;

    private final ImageView
            iv_language_chinese_check,
            iv_language_english_check;

    public PopChangeLanguage(Context context, OnChangeLanguageListener onChangeLanguageListener) {
        this.onChangeLanguageListener = onChangeLanguageListener;
        SharedPreferences sp = context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
        language = sp.getInt(Constant.SP_CURRENT_LANGUAGE, Language.LANGUAGE_CHINESE);
        final View contentView = LayoutInflater.from(context)
                .inflate(R.layout.pop_change_language, null);
        contentView.findViewById(R.id.ll_change_language_chinese).setOnClickListener(v -> {
            language = Language.LANGUAGE_CHINESE;
            check(language);
        });
        contentView.findViewById(R.id.ll_change_language_english).setOnClickListener(v -> {
            language = Language.LANGUAGE_ENGLISH;
            check(language);
        });

        iv_language_chinese_check = contentView.findViewById(R.id.iv_language_chinese_check);
        iv_language_english_check = contentView.findViewById(R.id.iv_language_english_check);
        // This call must come after the two icon lookups, because check sets their images.
        check(language);
        contentView.findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_language_certain).setOnClickListener(v -> {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later reads of the same preferences already see the new value.
            context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE).edit().putInt(Constant.SP_CURRENT_LANGUAGE, language).apply();
            if (onChangeLanguageListener != null) {
                onChangeLanguageListener.onLanguageChange(language);
            }
            dismiss();
        });

        setContentView(contentView);
        // The height is 375 dp converted to pixels with the display metrics.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 375, context.getResources().getDisplayMetrics()));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is focusable so it receives touch and back-key input while shown.
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);
    }

    private void unCheckAll() {
        iv_language_chinese_check.setImageResource(R.mipmap.icon_unchecked);
        iv_language_english_check.setImageResource(R.mipmap.icon_unchecked);
    }

    private void check(int language) {
        // Clearing both icons first keeps at most one checked; a value that matches neither
        // language leaves both unchecked.
        unCheckAll();
        if (language == Language.LANGUAGE_CHINESE) {
            iv_language_chinese_check.setImageResource(R.mipmap.icon_checked);
        } else if (language == Language.LANGUAGE_ENGLISH) {
            iv_language_english_check.setImageResource(R.mipmap.icon_checked);
        }
    }
}

/*
 * Callback that reports a newly chosen language as an int.
 */
package com.velsavex.offline.phone.listener;

public interface OnChangeLanguageListener {

    void onLanguageChange(int language);

}

/*
 * Callback that delivers a weekday selection as Integer keys mapped to flags.
 */
package com.velsavex.offline.phone.listener;

import java.util.HashMap;

public interface OnChooseWeekdayListener {
    void onChooseWeekday(HashMap<Integer, Boolean> weekday);
}

/*
 * Callback that reports a chosen time as hour and minute ints.
 */
package com.velsavex.offline.phone.listener;

public interface OnChooseTimeListener {

    void onChooseTime(int hour, int minute);

}

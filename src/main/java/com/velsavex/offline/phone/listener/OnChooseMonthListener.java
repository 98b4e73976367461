/*
 * Callback that reports a chosen year and month as two ints.
 */
package com.velsavex.offline.phone.listener;

public interface OnChooseMonthListener {

    void onChooseYearMonth(int year, int month);

}

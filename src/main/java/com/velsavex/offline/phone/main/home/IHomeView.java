/*
 * View contract that HomePresenter calls with device counts, user and classify counts, and the
 * per-day detection list.
 */
package com.velsavex.offline.phone.main.home;

import com.velsavex.offline.phone.bean.DetectPreview;

import java.util.List;

public interface IHomeView {

    void showDeviceState(int sum,int online,int offline);

    void showUserData(int userSum,int classifySum);

    void showDetectLogChart(List<DetectPreview> list);

}

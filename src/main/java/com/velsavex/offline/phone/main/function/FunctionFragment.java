/*
 * Shows the function tab as six entries, each opening its own management screen; it loads no data
 * of its own.
 */
package com.velsavex.offline.phone.main.function;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseFragment;
import com.velsavex.offline.phone.main.function.attendance.AttendanceManagerActivity;
import com.velsavex.offline.phone.main.function.classify.ClassifyManagerActivity;
import com.velsavex.offline.phone.main.function.device.DeviceManagerActivity;
import com.velsavex.offline.phone.main.function.log.DetectLogActivity;
import com.velsavex.offline.phone.main.function.user.UserManagerActivity;
import com.velsavex.offline.phone.main.function.visitor.VisitorManagerActivity;

public class FunctionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Looked up in initView and wired in initListener, so initListener only works once initView
     * has filled these fields.
     */
    private RelativeLayout layLog, layUser, layDevice, layVisitor, layClassify, layAttendance;


    /**
     * Takes no arguments; MainActivity creates one and keeps it as its second tab.
     */
    public static FunctionFragment newInstance() {
        return new FunctionFragment();
    }


    @Override
    public int getContentView() {
        return R.layout.fragment_function;
    }

    @Override
    public void initView(View view) {
        layLog = view.findViewById(R.id.lay_function_log);
        layUser = view.findViewById(R.id.lay_function_user);
        layDevice = view.findViewById(R.id.lay_function_device);
        layVisitor = view.findViewById(R.id.lay_function_visitor);
        layClassify = view.findViewById(R.id.lay_function_classify);
        layAttendance = view.findViewById(R.id.lay_function_attendance);

    }

    @Override
    public void initListener() {
        layLog.setOnClickListener(this);
        layUser.setOnClickListener(this);
        layDevice.setOnClickListener(this);
        layVisitor.setOnClickListener(this);
        layClassify.setOnClickListener(this);
        layAttendance.setOnClickListener(this);

    }

    /**
     * Left empty because every entry only opens another screen.
     */
    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        // Each entry starts its activity from the hosting activity; a click on any other view
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.lay_function_log:
                startActivity(new Intent(getActivity(), DetectLogActivity.class));
                break;
            case R.id.lay_function_user:
                startActivity(new Intent(getActivity(), UserManagerActivity.class));
                break;
            case R.id.lay_function_device:
                startActivity(new Intent(getActivity(), DeviceManagerActivity.class));
                break;
            case R.id.lay_function_visitor:
                startActivity(new Intent(getActivity(), VisitorManagerActivity.class));
                break;
            case R.id.lay_function_classify:
                startActivity(new Intent(getActivity(), ClassifyManagerActivity.class));
                break;
            case R.id.lay_function_attendance:
                startActivity(new Intent(getActivity(), AttendanceManagerActivity.class));
                break;
        }
    }
}

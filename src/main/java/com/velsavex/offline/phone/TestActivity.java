/*
 * Shows the main layout and, on creation, asks the user for external storage read and write
 * permissions. It implements the TCP, data, scan and FTP server callbacks, and only the TCP
 * connect and disconnect callbacks log anything.
 */
package com.velsavex.offline.phone;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;

import org.json.JSONObject;

/**
 * Implements the data and FTP server callbacks, but only TCP connect and disconnect do anything
 * here: they log the IP and ignore the device id.
 */
public class TestActivity extends AppCompatActivity implements OnDataReceiveListener, OnFtpServerListener {
    private static final String TAG = "TestActivity";
    private Button btnScan,btnSend,btnSendFile;
    private ImageView imgTest;
    /**
     * Both storage permissions go in one request, so the system shows them together and reports
     * the result under a single request code.
     */
    private final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request runs right after the layout is set, using request code 1; this
        // class does not override the permission result callback.
        setContentView(R.layout.activity_main);
        // 验证文件存储权限
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the IP is written to the log under TAG.
     */
    @Override
    public void onTcpConnect(String ip, String deviceId) {
        Log.d(TAG, "onTcpConnect: " + ip);
    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {
        Log.d(TAG, "onTcpDisconnect: " + ip);
    }

    @Override
    public void onDataReceive(JSONObject data) {

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onServerStartResult(boolean success, Exception e) {
    }

    @Override
    public void onServerStop() {

    }
}

/*
 * Lets the user change a bound device's password by sending the old and new values to the device,
 * and saves the new one locally only after the device replies with success. initData reads the
 * device from the "device" intent extra. initView registers the activity with the
 * CommunicationAgent singleton so that replies reach onDataReceive, and onDestroy removes it
 * again. The confirm handler keeps the candidate in pendingPassword and sends a TYPE_SET_PASSWORD
 * frame. onDataReceive reads the reply's result, and on 0 copies pendingPassword into the
 * BindDevice and updates its database row.
 */
package com.velsavex.offline.phone.main.function.device;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements OnDataReceiveListener {


    private ImageView imgBack;
    private TextView txtConfirm;
    private EditText edtOld,edtNew1,edtNew2;
    private BindDevice bindDevice;
    /**
     * Holds the new password between sending the request and the device's reply. It is cleared
     * after a successful save, so a repeated success reply does not write to the database again.
     */
    private String pendingPassword;

    @Override
    public void initData() {

        // The confirm handler and onDataReceive both dereference this object, so the activity must
        // be started with a "device" extra.
        bindDevice = (BindDevice) getIntent().getSerializableExtra("device");

    }

    @Override
    public void initView() {

        imgBack = findViewById(R.id.img_change_password_back);
        txtConfirm = findViewById(R.id.txt_change_password_confirm);
        edtOld = findViewById(R.id.edt_old_password);
        edtNew1 = findViewById(R.id.edt_new_password1);
        edtNew2 = findViewById(R.id.edt_new_password2);
        // The agent delivers every incoming frame to this listener, not only password replies,
        // which is why onDataReceive switches on the command type.
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }

    @Override
    public void initListener() {

        imgBack.setOnClickListener(view -> finish());

        txtConfirm.setOnClickListener(view -> {

            String oldPassword = edtOld.getText().toString();
            String pw1 = edtNew1.getText().toString();
            String pw2 = edtNew2.getText().toString();

            // Checks run in order: all three fields must be non-empty, then the two new entries
            // must match, then the device must be connected. The request is sent only when all
            // three pass.
            if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(pw1) || TextUtils.isEmpty(pw2)) {
                ToastUtils.show(getString(R.string.change_password_null));
            } else {
                if (!pw1.equals(pw2)) {
                    ToastUtils.show(getString(R.string.change_password_new_error));
                } else {
                    boolean isConnected = CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID());
                    if (isConnected) {
                        // Set before sending so the reply handler has a value to persist. If the
                        // device is not connected, the screen closes with a toast and nothing is
                        // sent.
                        pendingPassword = pw1;
                        try {
                            JSONObject dataFrame = new JSONObject();
                            dataFrame.put("old_password", oldPassword);
                            dataFrame.put("new_password", pw1);
                            CommunicationAgent.getInstance().sendData(CommandType.TYPE_SET_PASSWORD, bindDevice.getDeviceID(), dataFrame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(getString(R.string.can_not_change_password));
                        finish();
                    }

                }
            }

        });

    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        int commandType = jsonObject.optInt("command_type");
        switch (commandType) {
            case CommandType.TYPE_SET_PASSWORD:
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // A missing "result" field defaults to -1 and counts as failure, because only 0 is
                // treated as success.
                int result = dataObject.optInt("result", -1);
                if (result == 0) {
                    // A success reply with no pending request still shows the toast and closes the
                    // screen, but leaves the database untouched.
                    if (pendingPassword != null) {
                        bindDevice.setPassword(pendingPassword);
                        DaoUtils.getInstance().getDaoSession().getBindDeviceDao().update(bindDevice);
                        pendingPassword = null;
                    }
                    ToastUtils.show("修改成功");
                    finish();
                } else {
                    // On any non-zero result the screen stays open, so the user can correct the
                    // old password and try again.
                    ToastUtils.show("修改失败,密码不正确");
                }
                break;
        }
    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_change_password;
    }
}

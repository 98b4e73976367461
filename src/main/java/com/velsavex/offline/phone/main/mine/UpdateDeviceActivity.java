/*
 * Lets a manager push firmware packages to bound devices. On start it loads the devices bound to
 * the current manager from the local database and asks each one for its version. Answers arrive as
 * UpdateEvent on the main thread and mark the matching popup entries as connected. It also posts
 * to the OTA endpoint for the package list per device type and starts a local FTP server. Tapping
 * a type opens a popup of matching devices; picking one and confirming either reuses a package
 * already in Constant.FILE_PATH or downloads it first, then sends the device an FTP message naming
 * the file, and the device's own progress reports come back through onDataReceive to drive a
 * second dialog.
 */
package com.velsavex.offline.phone.main.mine;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.UpgradeDeviceTypeAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.UpdateEvent;
import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;
import com.velsavex.offline.phone.bean.UpgradeDeviceTypeBean;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.listener.OnFtpServerListener;
import com.velsavex.offline.phone.listener.OnUpgradeDeviceListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备升级
 */
public class UpdateDeviceActivity extends BaseActivity implements OnDataReceiveListener, OnFtpServerListener,
        OnUpgradeDeviceListener {

    private final String TAG = UpdateDeviceActivity.class.getSimpleName();

    private ImageView imgBack;

    private RecyclerView list_update_device;
    private UpgradeDeviceTypeAdapter adapter;

    /**
     * Package types from the OTA response, one adapter row each; getOta clears and refills this
     * same list in place, so the adapter keeps its reference to it.
     */
    private List<UpgradeDeviceTypeBean> upgradeDeviceTypeBeanList = new ArrayList<>();
    /**
     * Devices bound to Constant.managerId, loaded once in queryBindDevice; findBindDevice searches
     * it.
     */
    private List<BindDevice> bindDeviceList;

    /**
     * pbGraph and progressDialog follow the phone's own package download, while pbGraphFtp and
     * ftpProgressDialog follow the progress the device reports back. Each bar field is replaced
     * whenever its dialog is rebuilt.
     */
    private ProgressBar pbGraph;
    private ProgressBar pbGraphFtp;
    private AlertDialog progressDialog;
    private AlertDialog ftpProgressDialog;

    private int minVersionCode;
    /**
     * Type chosen by the last row tap; onUpgradeConfirm and the download callback build the
     * package file name from it.
     */
    private UpgradeDeviceTypeBean mSelectUpgradeDeviceType;

    @Override
    public int getContentView() {
        return R.layout.activity_update_device;
    }

    @Override
    public void initData() {
        // Removed again in onDestroy; onDataReceive only acts on download-progress messages.
        CommunicationAgent.getInstance().addDataReceiverListener(this);
        queryBindDevice();
        EventBus.getDefault().register(this);
        getOta();
        // This activity is the listener, so a failed start shows up through onServerStartResult as
        // a toast.
        CommunicationAgent.getInstance().startFtpServer(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps either dialog from outliving the activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (ftpProgressDialog != null) {
            ftpProgressDialog.dismiss();
        }
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
    }

    private void getVersionInfo(BindDevice bindDevice) {
        Log.d(TAG, "getVersionInfo ->> ");
        // Nothing is returned here; the reply comes back later as an UpdateEvent handled by
        // onGetMessage.
        DeviceMessageSyncHelper.getInstance().getDeviceInfo(bindDevice);
    }

    /**
     * 收到版本信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(UpdateEvent event) {
        Log.d(TAG, "onGetMessage -> " + event.toString());
        addToUpgradeList(event);
    }

    /**
     * Matches by deviceId across every popup entry, so duplicate entries are all updated and an
     * event for a device not bound to this manager changes nothing. deviceType is overwritten from
     * the event, which decides the type popup the device is listed under.
     */
    private void addToUpgradeList(UpdateEvent event) {
        for (UpgradeDevicePopBean upgradeDevicePopBean : upgradeDevicePopBeans) {
            if (upgradeDevicePopBean.deviceId.equals(event.deviceId)) {
                upgradeDevicePopBean.isConnect = true;
                upgradeDevicePopBean.version = event.versionCode;
                upgradeDevicePopBean.deviceName = event.deviceName;
                upgradeDevicePopBean.deviceType = event.deviceType;
            }
        }
    }

    /**
     * Set by onUpgrade; onUpgradeConfirm refuses to go on while it is null.
     */
    private BindDevice upgradeBindDevice;
    private String ota_url;

    @Override
    public void initView() {
        imgBack = findViewById(R.id.img_update_device_back);
        list_update_device = findViewById(R.id.list_update_device);
        list_update_device.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UpgradeDeviceTypeAdapter(R.layout.item_update_device_type, upgradeDeviceTypeBeanList);
        list_update_device.setAdapter(adapter);

        // position indexes upgradeDeviceTypeBeanList, which is the adapter's own list, so the two
        // stay aligned.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                UpgradeDeviceTypeBean upgradeDeviceTypeBean = upgradeDeviceTypeBeanList.get(position);
                showPopUpgradeDevice(upgradeDeviceTypeBean);
            }
        });

    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(v -> finish());
    }

    private void queryBindDevice() {
        // greenDAO query filtered on ManagerId; each result becomes an unchecked,
        // not-yet-connected popup entry and triggers one version request.
        bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao
                .Properties.ManagerId.eq(Constant.managerId)).list();
        if (bindDeviceList != null && bindDeviceList.size() > 0) {
            Log.d(TAG, "queryBindDeviceByType ->>  list " + bindDeviceList.size());
            for (BindDevice bindDevice : bindDeviceList) {
                UpgradeDevicePopBean upgradeDevicePopBean = new UpgradeDevicePopBean();
                upgradeDevicePopBean.deviceName = bindDevice.getDeviceName();
                upgradeDevicePopBean.deviceId = bindDevice.getDeviceID();
                upgradeDevicePopBean.isConnect = false;
                upgradeDevicePopBean.isCheck = false;
                // Stored as text so it can be compared with the string device_type from the OTA
                // response, e.g. type 19 becomes "19".
                upgradeDevicePopBean.deviceType = String.valueOf(bindDevice.getDeviceType());
                upgradeDevicePopBeans.add(upgradeDevicePopBean);

                getVersionInfo(bindDevice);
            }
        }
    }

    List<Map<String, String>> otaUrlList = new ArrayList<>();

    private void getOta() {
        // The token is md5(md5(accessKey) + random), and the same random number is sent alongside
        // it. For example, randomNum 137 gives md5 of md5(accessKey) followed by "137";
        // nextInt(500) yields 0 to 499.
        Random rand = new Random();
        int randomNum = rand.nextInt(500);
        String accessKey = "YOUR_ACCESS_KEY";
        String accessToken = StringUtils.md5(StringUtils.md5(accessKey) + randomNum);

        JSONArray deviceTypeArray = new JSONArray();
        // Device types whose packages are requested from the OTA endpoint.
        deviceTypeArray.put("19");
        deviceTypeArray.put("27");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("random", String.valueOf(randomNum));
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("device_type", deviceTypeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a JSON body; the callback runs only after the request completes, so the list
        // starts empty and fills when the response arrives.
        OkGo.<String>post(Constant.BASE_URL + Constant.DEVICE_OTA)//
                .headers("Content-Type", "application/json")//
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("TAG", "response " + response.body());

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String message = jsonObject.optString("message");
                            String status = jsonObject.optString("status");
                            // Only status "0" counts as success; any other status shows the
                            // server's message as a toast and leaves the list unchanged.
                            if ("0".equals(status)) {

                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray infoArray = data.optJSONArray("Info");
                                // Cleared before refilling, so a repeated call replaces rows
                                // instead of appending; an absent or empty Info array leaves an
                                // empty list.
                                upgradeDeviceTypeBeanList.clear();
                                otaUrlList.clear();
                                if (infoArray != null && infoArray.length() > 0) {
                                    for (int i = 0; i < infoArray.length(); i++) {
                                        JSONObject infoJsonObject = infoArray.getJSONObject(i);
                                        Log.d(TAG, "infoJsonObject " + infoJsonObject.toString());

                                        UpgradeDeviceTypeBean upgradeDeviceTypeBean = new UpgradeDeviceTypeBean();
                                        upgradeDeviceTypeBean.device_type = infoJsonObject.optString("device_type");
                                        // optInt gives 0 when version is missing, so such a row
                                        // reads "0"; the version also becomes part of the cached
                                        // file name.
                                        upgradeDeviceTypeBean.device_version = String.valueOf(infoJsonObject.optInt
                                                ("version"));
                                        upgradeDeviceTypeBean.ota_url = infoJsonObject.optString("ota_url");

                                        upgradeDeviceTypeBeanList.add(upgradeDeviceTypeBean);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(message);
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
    }

    /**
     * 下载安装包
     *
     * @param upgradeDeviceTypeBean
     */
    public void downloadApk(UpgradeDeviceTypeBean upgradeDeviceTypeBean) {
        // Stops when the computed file name would resolve outside Constant.FILE_PATH.
        if (apkFile(upgradeDeviceTypeBean) == null) {
            ToastUtils.show("下载出错");
            return;
        }

        // The package is saved as <device_type>_<device_version>.apk, the same name apkFile
        // checks, so a later confirm finds it and skips the download.
        OkGo.<File>get(upgradeDeviceTypeBean.ota_url)
                .execute(new FileCallback(Constant.FILE_PATH,
                        upgradeDeviceTypeBean.device_type + "_" + upgradeDeviceTypeBean.device_version + ".apk") {
                    // onStart opens the progress dialog, and with it pbGraph, before any
                    // downloadProgress call uses the bar.
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        FaceLog.e(TAG, "正在加载中");
                        downLoadProgressDialogShow();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Both sizes are cast to int to fit ProgressBar and the max is reset on
                        // every callback, e.g. 2,000,000 of 8,000,000 bytes shows the bar a
                        // quarter full.
                        pbGraph.setMax((int) progress.totalSize);
                        pbGraph.setProgress((int) progress.currentSize);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // On failure the dialog is closed and the user is told; no FTP message is
                        // sent.
                        super.onError(response);
                        FaceLog.e(TAG, "下载出错" + response.code());
                        ToastUtils.show("下载出错");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        FaceLog.e(TAG, "下载成功");
                        ToastUtils.show("下载成功");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Once the file is saved, the same FTP message as in onUpgradeConfirm goes
                        // to the selected device, carrying the FTP login and the file name.
                        File file = apkFile(mSelectUpgradeDeviceType);
                        if (file != null && file.exists()) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ftp_account", Constant.FTP_ACCOUNT);
                                jsonObject.put("ftp_password", Constant.FTP_PASSWORD);
                                jsonObject.put("ftp_file_name", mSelectUpgradeDeviceType.device_type + "_" + mSelectUpgradeDeviceType.device_version + ".apk");
                                jsonObject.put("file_type", 1);
                                CommunicationAgent.getInstance().sendData(CommandType.TYPE_FTP_MESSAGE, upgradeBindDevice.getDeviceID(), jsonObject);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        FaceLog.e(TAG, "结束");
                    }
                });
    }

    public void downLoadProgressDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = View.inflate(this, R.layout.dialog_progress, null);
        pbGraph = dialog_view.findViewById(R.id.pbGraph);
        TextView tvMessage = dialog_view.findViewById(R.id.tv_message);
        builder.setView(dialog_view);
        // builder.show() creates and shows the dialog in one step; its window background is then
        // made transparent so only the layout's own drawing shows.
        progressDialog = builder.show();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void ftpProgressDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog_view = View.inflate(this, R.layout.dialog_progress, null);
        pbGraphFtp = dialog_view.findViewById(R.id.pbGraph);
        // Progress values from onDataReceive are applied against this fixed maximum of 100, e.g.
        // 45 fills 45 percent of the bar.
        pbGraphFtp.setMax(100);
        TextView tvMessage = dialog_view.findViewById(R.id.tv_message);
        tvMessage.setText("升级硬件固件");

        TextView tvDeviceName = dialog_view.findViewById(R.id.tv_message_second);
        tvDeviceName.setVisibility(View.VISIBLE);
        builder.setView(dialog_view);
        ftpProgressDialog = builder.show();
        ftpProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private PopUpgradeDevice popUpgradeDevice;
    /**
     * One entry per bound device, filled by queryBindDevice and updated by addToUpgradeList; every
     * popup filters from this shared list.
     */
    private List<UpgradeDevicePopBean> upgradeDevicePopBeans = new ArrayList<>();
    private UpgradeDevicePopBean mSelectUpgradeItem;

    public void showPopUpgradeDevice(UpgradeDeviceTypeBean upgradeDeviceTypeBean) {
        this.mSelectUpgradeDeviceType = upgradeDeviceTypeBean;

        // Only devices whose deviceType string equals the tapped row's device_type are offered; if
        // none match, the popup opens with an empty list.
        List<UpgradeDevicePopBean> mUpgradeDevicePopBeans = new ArrayList<>();
        for (UpgradeDevicePopBean upgradeDevicePopBean : upgradeDevicePopBeans) {
            if (upgradeDevicePopBean.deviceType.equals(upgradeDeviceTypeBean.device_type)) {
                mUpgradeDevicePopBeans.add(upgradeDevicePopBean);
            }
        }
        setWindowAlpha(0.4f);
        // Built only when none exists; the dismiss listener below clears it, so the next tap
        // builds a fresh popup with that tap's filtered list.
        if (popUpgradeDevice == null) {
            popUpgradeDevice = new PopUpgradeDevice(UpdateDeviceActivity.this, mUpgradeDevicePopBeans, this);
        }

        popUpgradeDevice.setOutsideTouchable(true);
        popUpgradeDevice.setTouchable(true);
        // A background drawable is what lets a PopupWindow close on outside touches.
        popUpgradeDevice.setBackgroundDrawable(new BitmapDrawable());
        popUpgradeDevice.showAtLocation((View) findViewById(R.id.rl_update_device), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Restores the window alpha dimmed to 0.4 above.
        popUpgradeDevice.setOnDismissListener(() -> {
            popUpgradeDevice = null;
            setWindowAlpha(1f);
        });
    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        Log.d(TAG, "onDataReceive ->  " + jsonObject.toString());
        // Only download-progress messages are acted on; all others are just logged.
        if (jsonObject.optInt("command_type") == CommandType.TYPE_DOWNLOAD_PROGRESS) {
            int downProgress = jsonObject.optJSONObject("data").optInt("download_progress");
            boolean downloadResult = jsonObject.optJSONObject("data").optBoolean("download_result");
            Log.d(TAG, "onDataReceive " + jsonObject.toString());
            // UI work is posted to the main thread. The dialog is created on the first progress
            // message, or again after it was dismissed, so a later transfer reopens it.
            runOnUiThread(() -> {
                if (ftpProgressDialog == null || !ftpProgressDialog.isShowing()) {
                    ftpProgressDialogShow();
                }
                pbGraphFtp.setProgress(downProgress);
                // download_result true closes the dialog; any progress message after that would
                // open a new one.
                if (downloadResult) {
                    ToastUtils.show("推送成功");
                    ftpProgressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onServerStartResult(boolean success, Exception e) {
        FaceLog.d(TAG, "onServerStartResult: isSuccess=" + success);
        if (!success) {
            ToastUtils.show("FTP 服务器初始化失败");
        }
    }

    @Override
    public void onServerStop() {

    }

    @Override
    public void onUpgrade(UpgradeDevicePopBean upgradeDevicePopBean) {
        // Only records the choice, and nothing is sent until onUpgradeConfirm. upgradeBindDevice
        // is null when the id is not in bindDeviceList.
        upgradeBindDevice = findBindDevice(upgradeDevicePopBean.deviceId);
        ota_url = getOtaUrl(upgradeDevicePopBean.deviceType);
        this.mSelectUpgradeItem = upgradeDevicePopBean;
    }

    @Override
    public void onUpgradeConfirm() {
        if (upgradeBindDevice == null) {
            ToastUtils.show("未选定设备");
            return;
        }

        // Reuses a package already in Constant.FILE_PATH; otherwise downloadApk fetches it and
        // sends the same message on success.
        File file = apkFile(mSelectUpgradeDeviceType);
        if (file == null) {
            ToastUtils.show("下载出错");
            return;
        }
        if (file.exists()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ftp_account", Constant.FTP_ACCOUNT);
                jsonObject.put("ftp_password", Constant.FTP_PASSWORD);
                jsonObject.put("ftp_file_name", mSelectUpgradeDeviceType.device_type + "_" + mSelectUpgradeDeviceType.device_version + ".apk");
                jsonObject.put("file_type", 1);
                CommunicationAgent.getInstance().sendData(CommandType.TYPE_FTP_MESSAGE, upgradeBindDevice.getDeviceID(), jsonObject);
            } catch (Exception e) {
            }
        } else {
            downloadApk(mSelectUpgradeDeviceType);
        }

    }

    /**
     * Builds <device_type>_<device_version>.apk under Constant.FILE_PATH. Returns null when the
     * file's canonical parent is not that directory, e.g. for a type containing "../" or a path
     * separator, or when resolving the canonical path fails. The file does not have to exist yet.
     */
    private File apkFile(UpgradeDeviceTypeBean upgradeDeviceTypeBean) {
        File dir = new File(Constant.FILE_PATH);
        File file = new File(dir,
                upgradeDeviceTypeBean.device_type + "_" + upgradeDeviceTypeBean.device_version + ".apk");
        try {
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(dir.getCanonicalFile())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Returns the first bound device with that id, or null when none matches.
     */
    private BindDevice findBindDevice(String deviceId) {
        for (BindDevice bindDevice : bindDeviceList) {
            if (bindDevice.getDeviceID().equals(deviceId)) {
                return bindDevice;
            }
        }
        return null;
    }

    /**
     * Returns the ota_url of the first type row matching deviceType, or null when the OTA list has
     * no such type.
     */
    private String getOtaUrl(String deviceType) {
        for (UpgradeDeviceTypeBean upgradeDeviceTypeBean : upgradeDeviceTypeBeanList) {
            if (upgradeDeviceTypeBean.device_type.equals(deviceType)) {
                return upgradeDeviceTypeBean.ota_url;
            }
        }
        return null;
    }
}

/*
 * Fetches a device's license archive in three chained asynchronous HTTP steps. It looks up an
 * activation code for the serial number, asks for that code's file URL, then downloads the file as
 * <serial>.zip into the SD path. Each step starts only from the previous step's success callback
 * and first returns early if the zip already exists, so a file already present stops the chain.
 * The code from step one reaches step two through the licenseCode field. Failures are reported
 * with toasts and logs; only a failed download reaches the registered listener.
 */
package com.velsavex.offline.phone.utils;

import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.statics.Url;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationHelper {
    private Context mContext;
    private static final String TAG = "ActivationHelper";
    /**
     * Set in getLicenseCode's success callback and read when getLicenseFileByCode builds its URL.
     */
    private String licenseCode;
    /**
     * Optional; it may be null and is checked before use.
     */
    OnLicenseFileDownloadListener onLicenseFileDownloadListener;

    public ActivationHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns at once; results arrive later through callbacks, toasts and the listener.
     */
    public void checkLicenseFile(String serialNum) {
        getLicenseCode(serialNum);
    }

    public void setOnLicenseFileListener(OnLicenseFileDownloadListener onLicenseFileDownloadListener) {
        this.onLicenseFileDownloadListener = onLicenseFileDownloadListener;
    }

    private void getLicenseCode(final String serialNum) {
        String fileName = serialNum + ".zip";
        // Skips the network when the archive, e.g. ABC123.zip for serial ABC123 under
        // FileUtils.getSDPath(), is already there.
        if (FileUtils.fileIsExists(FileUtils.getSDPath() + "/" + fileName)) {
            FaceLog.d(TAG, "license file is exist");
            return;
        }
        OkGo.<String>get(Url.ONLINE_URL + Url.GET_LICENSE_CODE)
                .params("deviceSerialnum", serialNum)
                .params("activationType", "prd")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // A missing status reads as -1, so only an explicit 0 continues the
                            // chain.
                            int status = object.optInt("status", -1);
                            if (status == 0) {
                                // getString throws JSONException if serialnum is absent; the catch
                                // below swallows it and the chain ends.
                                licenseCode = object.getString("serialnum");
                                getLicenseFileByCode(serialNum);
                            } else {
                                // A missing message also throws JSONException, which is swallowed
                                // the same way.
                                FaceLog.d(TAG, "onSuccess: " + object.getString("message"));
                                ToastUtils.show(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.show(response.message());
                    }

                });
    }

    private void getLicenseFileByCode(final String serialNum) {
        String fileName = serialNum + ".zip";
        if (FileUtils.fileIsExists(FileUtils.getSDPath() + "/" + fileName)) {
            FaceLog.d(TAG, "license file is exist");
            return;
        }
        // For code XYZ the URL is ONLINE_URL + /api/v1/activationcode/XYZ/activation_file.
        OkGo.<String>get(Url.ONLINE_URL + Url.GET_LICENSE_FILE + "/" + licenseCode + "/activation_file")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        FaceLog.d(TAG, "getLicenseFileByCode:" + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // optString turns a numeric 0 into "0", so both 0 and "0" pass; any
                            // other status, or a missing one, ends the chain without a toast.
                            String status = object.optString("status", "");
                            if (status.equalsIgnoreCase("0")) {
                                // The data field is taken as the download URL, and the serial
                                // becomes the file name.
                                downLicenseFile(object.optString("data"), serialNum);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * fileName is the bare serial; .zip is appended here, matching the name the earlier checks
     * look for.
     */
    private void downLicenseFile(String url, String fileName) {
        final String destFileDir = FileUtils.getSDPath();
        if (FileUtils.fileIsExists(destFileDir + "/" + fileName + ".zip")) {
            FaceLog.d(TAG, "license file is exist");
            return;
        }
        // Tagging the request with its URL lets OkGo cancel this download by that tag.
        OkGo.<File>get(url)
                .tag(url)
                .execute(new FileCallback(destFileDir, fileName + ".zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        ToastUtils.show("download success");
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        FaceLog.d(TAG, "downLicenseFile: totalSize=" + progress.totalSize + "  speed=" + progress.speed);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        // The listener may be unset, so it is checked first.
                        if (onLicenseFileDownloadListener != null) {
                            onLicenseFileDownloadListener.onFail();
                        }
                        ToastUtils.show("download fail : " + response.message());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }

                });

    }

    public interface OnLicenseFileDownloadListener {
        void onLicenseFileDownloadComplete();

        void onFail();
    }
}

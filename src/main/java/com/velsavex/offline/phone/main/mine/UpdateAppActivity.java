/*
 * Shows the installed version, asks the server whether a newer build exists, and on the user's
 * confirmation downloads the APK and hands it to the system installer. initData reads the local
 * version name and starts checkVersion, whose success handler stores release_text and apk_path in
 * fields and reveals the txtAppNew marker. A tap on the version text reads that marker and those
 * fields to open the confirm dialog, whose confirm button calls downloadApk. downloadApk opens the
 * progress dialog when the download starts, moves its bar as bytes arrive, then closes it and
 * calls install when the download finishes.
 */
package com.velsavex.offline.phone.main.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;
import com.velsavex.offline.phone.utils.SystemUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;

import org.json.JSONObject;

//升级app
public class UpdateAppActivity extends BaseActivity {


    private final String TAG = UpdateAppActivity.class.getSimpleName();
    private ImageView imgBack;
    //升级app
    private RelativeLayout layUpdate;
    /**
     * Created anew by progressDialogShow at each download start and null before the first one,
     * which is why the download callbacks check it before dismissing.
     */
    private AlertDialog progressDialog;
    /**
     * Assigned only inside progressDialogShow, so downloadProgress depends on onStart having
     * already built the progress dialog.
     */
    private ProgressBar pbGraph;
    private TextView txtVersion;

    /**
     * Filled from the server's data object in checkVersion; until a check returns data, this and
     * release_text stay null.
     */
    private String apk_path;
    private String version_name;
    private TextView txtAppNew;
    /**
     * Installed version name, sent to the server as the "version" parameter and compared locally
     * against the server's version_name.
     */
    private String versionName;
    String release_text;

    @Override
    public void initData() {

        // Must be read before checkVersion, because the request includes it as a parameter.
        versionName = SystemUtils.getVersionName(this);
        checkVersion();


    }

    @Override
    public void initView() {
        imgBack = findViewById(R.id.img_update_app_back);
        layUpdate = findViewById(R.id.lay_update_app);
        txtVersion = findViewById(R.id.txt_app_version);
        txtAppNew = findViewById(R.id.txt_app_new);

        TextView tvPrivacy = findViewById(R.id.tv_privacy);

        tvPrivacy.setOnClickListener(v -> startActivity(new Intent(this, ServerActivity.class)));

        txtVersion.setText(versionName);

        // The update dialog opens only once the check has found a newer version.
        txtVersion.setOnClickListener(v -> {
            if (txtAppNew.getVisibility() == View.VISIBLE) {
                showUpdateDialog(release_text, apk_path);
            }
        });
    }


    @Override
    public int getContentView() {
        return R.layout.activity_update_app;
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(v -> finish());
        // Tapping the update row repeats the whole check, so each tap can produce another toast or
        // reveal the marker again.
        layUpdate.setOnClickListener(view -> {
            checkVersion();
        });
    }

    private void checkVersion() {
        // GET with fixed app_type 3 and platform 1 plus the local version name; the JSON reply is
        // parsed in onSuccess below.
        GetRequest<String> request = OkGo.<String>get(Constant.BASE_URL + Constant.CHECK_APP)
                .params("app_type", 3)
                .params("platform", 1)
                .params("version", versionName);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.d("TAG", "checkVersion response " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String msg = jsonObject.optString("message");
                    String status = jsonObject.optString("status");
                    // Status "0" means the server answered normally; any other status only shows
                    // the server's message text. A missing data object is treated as "already
                    // latest".
                    if ("0".equals(status)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            ToastUtils.show(getString(R.string.latest_version));
                            return;
                        }
                        // These fields are stored even when the version is not newer, but the
                        // dialog can only open after the marker below is made visible.
                        version_name = data.optString("version_name");
                        release_text = data.optString("release_text");
                        String created_at = data.optString("created_at");
                        apk_path = data.optString("apk_path");
                        boolean is_mandatory = data.optBoolean("is_mandatory");
                        boolean has_new = data.optBoolean("has_new");

                        // The update decision comes from the local comparison in canUpdate, not
                        // from the server's flags.
                        boolean canUpdate = canUpdate(versionName, version_name);
                        if (canUpdate) {
                            txtAppNew.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.show(getString(R.string.latest_version));
                        }
                    }else{
                        ToastUtils.show(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.show(UpdateAppActivity.this.getString(R.string.net_error));
            }
        });
    }

    private void showUpdateDialog(String release_text,String apk_path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this,R.layout.dialog_update_app,null);

        TextView txtMessage = dialogView.findViewById(R.id.txt_message);
        TextView txtDialogCancel = dialogView.findViewById(R.id.txt_dialog_cancel);
        TextView txtDialogConfirm = dialogView.findViewById(R.id.txt_dialog_confirm);
        txtMessage.setText(release_text);

        builder.setView(dialogView);
        AlertDialog alertDialog = builder.show();
        // Transparent window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        txtDialogCancel.setOnClickListener((view)->{
            alertDialog.dismiss();
        });

        txtDialogConfirm.setOnClickListener((view)->{
            // The download runs on its own after this dialog is dismissed; its progress is shown
            // in a separate dialog.
            downloadApk(apk_path);
            alertDialog.dismiss();
        });
    }

    public void downloadApk(String download_url) {
        // The file is written to Constant.destfiledir under Constant.destappfilename, and
        // onSuccess rebuilds the same path for install.
        OkGo.<File>get(download_url)
                .execute(new FileCallback(Constant.destfiledir, Constant.destappfilename) {
                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        FaceLog.e(TAG, "正在加载中");
                        progressDialogShow();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // The long byte counts become the bar's range; for example, 4,000,000 of
                        // 20,000,000 bytes sets max 20000000 and progress 4000000, showing one
                        // fifth.
                        pbGraph.setMax((int) progress.totalSize);
                        pbGraph.setProgress((int) progress.currentSize);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        FaceLog.e(TAG, "下载出错" + response.code());
                        ToastUtils.show("下载出错");
                        if (progressDialog != null) progressDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        FaceLog.e(TAG, "下载成功");
                        ToastUtils.show("下载成功");
                        if (progressDialog != null) progressDialog.dismiss();
                        // Joining directory and file name with "/" reproduces the location passed
                        // to the FileCallback constructor.
                        install(Constant.destfiledir + "/" + Constant.destappfilename);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    public void progressDialogShow() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_progress, null);
        /*为进度条控件赋值*/
        pbGraph = dialogView.findViewById(R.id.pbGraph);
        TextView tv_message = dialogView.findViewById(R.id.tv_message);
        build.setView(dialogView);
        progressDialog = build.show();
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Opens the downloaded APK with an ACTION_VIEW intent using the package-archive MIME type.
     */
    public void install(String path) {
        FaceLog.i(TAG, "开始执行安装: " + path);
        try {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "com.velsavex.offline.phone.fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                FaceLog.i(TAG, "进行安装");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "install " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Converts both names to integers with StringUtils.parseVersionName and returns true only when
     * the server's value is strictly greater; equal versions give false. For example, parsed
     * values 120 and 121 give true. An empty server name always returns false, whatever the parsed
     * numbers are.
     */
    private boolean canUpdate(String currentVersion, String newVersion) {

        int currentVersionCode = StringUtils.parseVersionName(currentVersion);
        int newVersionCode = StringUtils.parseVersionName(newVersion);


        if (TextUtils.isEmpty(newVersion))
            return false;

        return currentVersionCode < newVersionCode;
    }
}

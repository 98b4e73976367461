/*
 * Drives the mine tab, where three rows open the language popup, the device upgrade screen and the
 * app upgrade screen. On each resume it asks the server whether a newer app build exists and shows
 * a badge if so. It also posts a signed request for firmware update entries and collects them into
 * upgradeDeviceTypeBeanList. The language popup dims the host window while open and is rebuilt on
 * each opening, because its dismiss listener drops the reference. queryBindDevice reads the
 * current manager's bound devices from the local database and asks DeviceMessageSyncHelper for
 * each device's info.
 */
package com.velsavex.offline.phone.main.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseFragment;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;
import com.velsavex.offline.phone.bean.UpgradeDeviceTypeBean;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnChangeLanguageListener;
import com.velsavex.offline.phone.main.MainActivity;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;
import com.velsavex.offline.phone.utils.SystemUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout ll_mine;
    private final String TAG = MineFragment.class.getSimpleName();

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    private RelativeLayout layLanguage, layUpdateDevice, layUpdateApp;
    private PopChangeLanguage popChooseLanguage;
    /**
     * Filled only by the firmware response parsing in getOta; each successful response appends its
     * entries here.
     */
    private List<UpgradeDeviceTypeBean> upgradeDeviceTypeBeanList = new ArrayList<>();

    @Override
    public void initView(View view) {
        ll_mine = view.findViewById(R.id.ll_mine);
        layLanguage = view.findViewById(R.id.lay_mine_language);
        layUpdateDevice = view.findViewById(R.id.lay_mine_device);
        layUpdateApp = view.findViewById(R.id.lay_mine_app);
        txt_app_new = view.findViewById(R.id.txt_app_new);
        txt_device_new = view.findViewById(R.id.txt_device_new);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        layLanguage.setOnClickListener(this);
        layUpdateDevice.setOnClickListener(this);
        layUpdateApp.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both network checks run on every resume, so coming back from the upgrade screens
        // refreshes the badge and the update list.
        checkVersion();
        getOta();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lay_mine_language:
                showPopChangeLanguage();
                break;
            case R.id.lay_mine_device:
                startActivity(new Intent(getActivity(), UpdateDeviceActivity.class));
                break;
            case R.id.lay_mine_app:
                startActivity(new Intent(getActivity(), UpdateAppActivity.class));
                break;
        }
    }

    //修改语言弹框
    public void showPopChangeLanguage() {
        // This 0.4 alpha is set back to 1 by the dismiss listener below, so the two calls must
        // stay paired.
        setWindowAlpha(0.4f);
        if (popChooseLanguage == null) {
            // The callback casts the host to MainActivity, so this fragment must be attached to
            // that activity when the user confirms a language.
            popChooseLanguage = new PopChangeLanguage(getContext(), new OnChangeLanguageListener() {
                @Override
                public void onLanguageChange(int language) {
                    ((MainActivity) getActivity()).checkLanguage(true);
                }
            });
        }
        popChooseLanguage.setOutsideTouchable(true);
        popChooseLanguage.setTouchable(true);
        // The popup gets a background drawable so that, with outside touches enabled, a tap
        // outside it dismisses it.
        popChooseLanguage.setBackgroundDrawable(new BitmapDrawable());
        popChooseLanguage.showAtLocation(ll_mine, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseLanguage.setOnDismissListener(() -> {
            // Clearing the reference makes the next opening build a new popup, which reads the
            // stored language again.
            popChooseLanguage = null;
            setWindowAlpha(1f);
        });
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // The fragment must be attached here, because getActivity() is used without a check.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = alpha;
        // The dim flag is cleared, so it is the lowered alpha of the whole window that darkens the
        // screen behind the popup.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);
    }

    TextView txt_app_new;
    TextView txt_device_new;

    private void checkVersion() {
        String localVersion = SystemUtils.getVersionName(getContext());
        // Without a version name there is nothing to compare against, so the request is skipped.
        if (localVersion == null) {
            return;
        }
        OkGo.<String>get(Constant.BASE_URL + Constant.CHECK_APP)
                .params("app_type", 3)
                .params("platform", 1)
                .params("version", localVersion)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("TAG", "checkVersion response " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String message = jsonObject.optString("message");
                            String status = jsonObject.optString("status");
                            // The badge is shown only for status "0" with a non-empty apk_path in
                            // data; any other reply leaves it as it was.
                            if ("0".equals(status)) {
                                JSONObject jsonData = jsonObject.optJSONObject("data");
                                if (jsonData == null) {
                                    return;
                                }
                                String downloadUrl = jsonData.optString("apk_path");
                                if (!TextUtils.isEmpty(downloadUrl))
                                    txt_app_new.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A malformed body is only printed, and the badge stays unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Only network failures show a toast; a parse failure above does not.
                        ToastUtils.show(R.string.net_error);
                    }
                });
    }

    private void getOta() {
        // A random number from 0 to 499, sent in the body as a string so the server can rebuild
        // the token.
        int randomNum = new Random().nextInt(500);
        String tokenSource = StringUtils.md5("YOUR_ACCESS_KEY") + randomNum;
        // The token is the md5 of the access key's md5 followed by the decimal random number; with
        // 42, for example, it is md5(md5(key) + "42").
        String accessToken = StringUtils.md5(tokenSource);
        JSONArray jsonArray = new JSONArray();
        // The requested device types are fixed to these two values.
        jsonArray.put("19");
        jsonArray.put("27");
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("random", String.valueOf(randomNum));
            jsonParams.put("accessToken", accessToken);
            jsonParams.put("device_type", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<String>post(Constant.BASE_URL + Constant.DEVICE_OTA)
                .headers("Content-Type", "application/json")
                .upJson(jsonParams.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("TAG", "response " + response.body());
                        UpgradeDeviceTypeBean upgradeDeviceTypeBean;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String message = jsonObject.optString("message");
                            String status = jsonObject.optString("status");
                            // Entries are read from data.Info only when status is "0"; a missing
                            // data or Info object leaves the list unchanged.
                            if ("0".equals(status)) {
                                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                JSONArray infoJsonArray = jsonObjectData == null ? null : jsonObjectData.optJSONArray("Info");
                                if (infoJsonArray != null && infoJsonArray.length() > 0) {
                                    for (int i = 0; i < infoJsonArray.length(); i++) {
                                        // getJSONObject throws if an Info element is not an
                                        // object, which ends the loop, and entries added before it
                                        // stay in the list.
                                        JSONObject infoJsonObject = infoJsonArray.getJSONObject(i);
                                        upgradeDeviceTypeBean = new UpgradeDeviceTypeBean();
                                        upgradeDeviceTypeBean.device_type = infoJsonObject.optString("device_type");
                                        // optInt gives 0 for a missing or non-numeric version, so
                                        // such an entry is stored as "0".
                                        upgradeDeviceTypeBean.device_version = String.valueOf(infoJsonObject.optInt("version"));
                                        upgradeDeviceTypeBean.ota_url = infoJsonObject.optString("ota_url");
                                        upgradeDeviceTypeBeanList.add(upgradeDeviceTypeBean);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    private void queryBindDevice() {
        BindDeviceDao bindDeviceDao = DaoUtils.getInstance().getDaoSession().getBindDeviceDao();
        // Returns only the devices bound to the manager held in Constant.managerId.
        List<BindDevice> bindDeviceList = bindDeviceDao.queryBuilder()
                .where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
        if (bindDeviceList != null && bindDeviceList.size() > 0) {
            UpgradeDevicePopBean upgradeDevicePopBean;
            for (BindDevice bindDevice : bindDeviceList) {
                upgradeDevicePopBean = new UpgradeDevicePopBean();
                upgradeDevicePopBean.deviceName = bindDevice.getDeviceName();
                upgradeDevicePopBean.deviceId = bindDevice.getDeviceID();
                upgradeDevicePopBean.isConnect = false;
                upgradeDevicePopBean.isCheck = false;
                upgradeDevicePopBean.deviceType = String.valueOf(bindDevice.getDeviceType());
                // Each bound device gets its own info request.
                getVersionInfo(bindDevice);
            }
        }
    }

    private void getVersionInfo(BindDevice bindDevice) {
        Log.d(TAG, "getVersionInfo ->> ");
        // The DeviceMessageSyncHelper singleton carries out the info request for this device.
        DeviceMessageSyncHelper.getInstance().getDeviceInfo(bindDevice);
    }
}

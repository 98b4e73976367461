/*
 * Edits one bound device, passed in as a serialized "device" extra: its name, its visitor flag,
 * the set of classify ids it grants, and, for one device type, a temperature mode. initData loads
 * the device and copies its mode into tempMode. initView fills the views and builds one check-box
 * row per stored classify. The listeners keep permissionMap and tempMode in step with the user's
 * choices. Save checks the name and the device connection, writes everything back into the same
 * BindDevice, updates it in the local database, hands it to DeviceMessageSyncHelper, then closes
 * the screen.
 */
package com.velsavex.offline.phone.main.function.device;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.DeviceMessageSyncHelper;
import com.velsavex.offline.phone.listener.OnChooseTempModeListener;
import com.velsavex.offline.phone.statics.DetectTempMode;
import com.velsavex.offline.phone.utils.FaceLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the listener for every classify check box, and it tells the boxes apart
 * by the classify id stored as each box's tag.
 */
public class EditDeviceMessage extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private static final String TAG = "EditDeviceMessage";
    private TextView txtMac, txtSave;
    private ImageView imgBack, imgVisitor;
    private EditText edtName;
    private LinearLayout layChooseAll, layClassifyList;
    private CheckBox cbChooseAll;
    /**
     * Maps each classify id to whether its box is checked. showAllClassify writes every shown id,
     * onCheckedChanged updates one, and save joins the true keys. The map is cleared only in
     * initData, so rebuilding the rows overwrites entries by id rather than starting empty.
     */
    private HashMap<String, Boolean> permissionMap = new HashMap<>();
    private BindDevice bindDevice;

    /**
     * Working temperature mode. It is seeded from the device in initData, replaced when the popup
     * confirms a choice, and written back to the device only on save.
     */
    int tempMode = DetectTempMode.MODE_ONLY_TEMP;

    private PopChooseTempMode popChooseTempMode;
    private RelativeLayout rl_temp_mode;
    private TextView tv_temp_mode;

    @Override
    public int getContentView() {
        // A theme affects only views inflated after it is set, so it is applied here together with
        // returning the layout id.
        setTheme(R.style.permission_check_box);
        return R.layout.activity_edit_device;
    }

    @Override
    public void initData() {
        permissionMap.clear();

        // No null check follows, so the launching intent must carry a BindDevice under "device".
        // initView reads bindDevice, so this must run before it.
        bindDevice = (BindDevice) getIntent().getSerializableExtra("device");

        tempMode = bindDevice.getTempMode();
    }

    @Override
    public void initView() {
        txtMac = findViewById(R.id.txt_edit_device_mac);
        txtSave = findViewById(R.id.txt_edit_device_save);
        imgBack = findViewById(R.id.img_edit_device_back);
        imgVisitor = findViewById(R.id.img_edit_device_visitor);
        edtName = findViewById(R.id.edt_edit_device_name);
        layChooseAll = findViewById(R.id.lay_edit_device_all);
        layClassifyList = findViewById(R.id.lay_permission_list);
        cbChooseAll = findViewById(R.id.cb_edit_device_all);
        rl_temp_mode = findViewById(R.id.rl_temp_mode);
        tv_temp_mode = findViewById(R.id.tv_temp_mode);

        txtMac.setText(bindDevice.getDeviceID());
        edtName.setText(bindDevice.getDeviceName());
        imgVisitor.setSelected(bindDevice.getAllowVisitor());
        edtName.setLongClickable(false);

        // Maps the stored mode to its label, and the value 3 takes the mode_no_temp string. Any
        // other unmatched value leaves the label as the layout set it.
        if (tempMode == DetectTempMode.MODE_ONLY_TEMP) {
            tv_temp_mode.setText(getString(R.string.mode_only_temp));
        } else if (tempMode == DetectTempMode.MODE_DETECT_AFTER_TEMP) {
            tv_temp_mode.setText(getString(R.string.mode_temp_detect));
        } else if (tempMode == DetectTempMode.MODE_DETECT_BEFORE_TEMP) {
            tv_temp_mode.setText(getString(R.string.mode_detect_temp));
        } else if (tempMode == 3) {
            tv_temp_mode.setText(getString(R.string.mode_no_temp));
        }

        // Rows are first checked from the stored permission string rather than from a choose-all
        // state.
        showAllClassify(false, false);
        // The temperature-mode row stays visible only for device type 27. For other types tempMode
        // is still written back unchanged on save.
        if (bindDevice.getDeviceType() != 27)
            rl_temp_mode.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(view -> finish());

        imgVisitor.setOnClickListener(view -> imgVisitor.setSelected(!imgVisitor.isSelected()));

        // Flips the choose-all box first and then rebuilds every row with that new state, which
        // also rewrites every entry of permissionMap.
        layChooseAll.setOnClickListener(view -> {
            cbChooseAll.setChecked(!cbChooseAll.isChecked());
            showAllClassify(true, cbChooseAll.isChecked());
        });

        txtSave.setOnClickListener(view -> {
            String name = edtName.getText().toString();
            // An empty name or an offline device both stop the save before any field of bindDevice
            // changes, so nothing is stored or synced.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.edit_message_null));
                return;
            }
            if (!CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID())){
                ToastUtils.show(getString(R.string.device_offline_error));
                return;
            }
            bindDevice.setDeviceName(name);
            bindDevice.setAllowVisitor(imgVisitor.isSelected());
            // Joins the checked classify ids with commas, then drops the trailing comma. For
            // example, {a=true, b=false, c=true} gives "a,c," and then "a,c". HashMap order is not
            // fixed, so the ids may come out in any order, and with nothing checked the result is
            // empty.
            StringBuilder sbPermission = new StringBuilder();
            for (Map.Entry<String, Boolean> entry : permissionMap.entrySet()) {
                if (entry.getValue()) {
                    sbPermission.append(entry.getKey()).append(",");
                }
            }
            if (sbPermission.length() > 0) {
                sbPermission.deleteCharAt(sbPermission.length() - 1);
            }
            FaceLog.d(TAG, "sbPermission:" + sbPermission.toString());
            bindDevice.setPermissionDepartment(sbPermission.toString());
            bindDevice.setTempMode(tempMode);

            // The local row is updated before the sync helper gets the same object, and only then
            // does the screen close.
            DaoUtils.getInstance().getDaoSession().getBindDeviceDao().update(bindDevice);

            DeviceMessageSyncHelper.getInstance().syncDeviceMessage(bindDevice);

            ToastUtils.show(getString(R.string.edit_device_save_complete));

            finish();

        });

        // Both the row and its label open the same mode popup.
        rl_temp_mode.setOnClickListener(view -> showPopChooseTempMode());
        tv_temp_mode.setOnClickListener(view -> showPopChooseTempMode());
    }

    /**
     * Rebuilds one row per stored classify. With isChooseAll, every box takes isChoose. Otherwise
     * a box is checked when its id is an entry of the stored comma-separated permission string.
     */
    private void showAllClassify(boolean isChooseAll, boolean isChoose) {
        // Old rows are removed first, and the classify list is reloaded from the database on every
        // call.
        layClassifyList.removeAllViews();
        List<VelsavexClassify> classifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
        // Sizes given in dp are converted to pixels from the display metrics.
        // topMargin is in raw pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        layoutParams.topMargin = 2;
        // tvParam and ckParam are shared by every row. The name sits vertically centred at the
        // start and the box at the end, each 12dp in from its edge.
        RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
        tvParam.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams ckParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ckParam.addRule(RelativeLayout.CENTER_VERTICAL);
        ckParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        ckParam.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        for (VelsavexClassify classify : classifyList) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackgroundColor(Color.WHITE);
            TextView tvClassify = new TextView(this);
            tvClassify.setText(classify.getClassifyName());
            tvClassify.setTextColor(Color.BLACK);
            tvClassify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvClassify.setLayoutParams(tvParam);
            CheckBox checkBox = new CheckBox(this);
            // The checked state is set before the listener is attached, so building rows never
            // calls onCheckedChanged. That is why permissionMap is filled directly just below.
            if (isChooseAll) {
                checkBox.setChecked(isChoose);
            } else {
                // This is an exact match on the split entries: with a stored "1,12", the id "2"
                // does not match even though "12" contains it.
                checkBox.setChecked(Arrays.asList(bindDevice.getPermissionDepartment().split(",")).contains(classify.getClassifyId()));
            }
            permissionMap.put(classify.getClassifyId(), checkBox.isChecked());
            checkBox.setLayoutParams(ckParam);
            checkBox.setTag(classify.getClassifyId());
            checkBox.setOnCheckedChangeListener(this);
            relativeLayout.addView(tvClassify);
            relativeLayout.addView(checkBox);
            relativeLayout.setLayoutParams(layoutParams);
            layClassifyList.addView(relativeLayout);
        }
        // Choose-all ends checked only if every map entry is true and at least one classify
        // exists. With no classifies it keeps its current state.
        for (Map.Entry<String, Boolean> entry : permissionMap.entrySet()) {
            if (!entry.getValue()) {
                cbChooseAll.setChecked(false);
                return;
            }
        }
        if (classifyList.size() > 0) {
            cbChooseAll.setChecked(true);
        }
    }

    /**
     * Records the box's state under its tag, then re-derives choose-all: any false entry unchecks
     * it, otherwise it is checked. Setting cbChooseAll here does not rebuild the rows, because
     * only the layChooseAll click does that.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        permissionMap.put((String) compoundButton.getTag(), isChecked);
        for (Map.Entry<String, Boolean> entry : permissionMap.entrySet()) {
            if (!entry.getValue()) {
                cbChooseAll.setChecked(false);
                return;
            }
        }
        cbChooseAll.setChecked(true);
    }


    /**
     * Calls setWindowAlpha with 0.4 when opening and with 1 on dismiss, and shows the popup at the
     * bottom of the ll_edit_device view.
     */
    public void showPopChooseTempMode() {
        setWindowAlpha(0.4f);
        // The dismiss listener sets this field back to null. Each opening therefore builds a new
        // popup seeded with the current tempMode, so the last confirmed mode is shown checked.
        if (popChooseTempMode == null) {
            popChooseTempMode = new PopChooseTempMode(this,tempMode, new OnChooseTempModeListener() {
                @Override
                public void onTempModeChoose(int mode) {
                    // Only a confirmed choice reaches here. The mode is kept in tempMode and the
                    // label is updated, but nothing is stored until Save is pressed.
                    tempMode = mode;
                    if (mode == DetectTempMode.MODE_ONLY_TEMP) {
                        tv_temp_mode.setText(getString(R.string.mode_only_temp));
                    } else if (mode == DetectTempMode.MODE_DETECT_AFTER_TEMP) {
                        tv_temp_mode.setText(getString(R.string.mode_temp_detect));
                    } else if (mode == DetectTempMode.MODE_DETECT_BEFORE_TEMP) {
                        tv_temp_mode.setText(getString(R.string.mode_detect_temp));
                    } else if (mode == 3) {
                        tv_temp_mode.setText(getString(R.string.mode_no_temp));
                    }
                }
            });
        }
        popChooseTempMode.setOutsideTouchable(true);
        popChooseTempMode.setTouchable(true);
        // A background drawable is set so that touches outside the window can dismiss it.
        popChooseTempMode.setBackgroundDrawable(new BitmapDrawable());
        popChooseTempMode.showAtLocation((View) findViewById(R.id.ll_edit_device), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        popChooseTempMode.setOnDismissListener(() -> {
            popChooseTempMode = null;
            setWindowAlpha(1f);
        });
    }
}

/*
 * Creates a new classification from the typed name. On confirm, it rejects an empty name or one
 * already stored, inserts a record with a random 16-character id under the current manager, then
 * adds that id to the permission list of each device bound to that manager. initListener relies on
 * the views that initView looks up.
 */
package com.velsavex.offline.phone.main.function.classify;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexClassifyDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.List;

public class AddClassifyActivity extends BaseActivity {
    private final String TAG = AddClassifyActivity.class.getSimpleName();
    private ImageView imageBack;
    private TextView txtConfirm;
    private EditText edtName;

    @Override
    public void initData(){

    }

    @Override
    public void initView() {
        imageBack = findViewById(R.id.img_add_classify_back);
        txtConfirm = findViewById(R.id.txt_add_classify_confirm);
        edtName = findViewById(R.id.edt_add_classify_name);
    }

    @Override
    public void initListener() {
        imageBack.setOnClickListener(v -> finish());
        txtConfirm.setOnClickListener(v -> {
            // The text is used as typed, with no trimming, so the empty check only catches a field
            // with no characters.
            String name = edtName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.pls_input_classify_name));
                return;
            }
            // The uniqueness test is an exact name match over every stored classification, not
            // only those of the current manager.
            if (DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder().
                    where(VelsavexClassifyDao.Properties.ClassifyName.eq(name)).count() > 0) {
                ToastUtils.show(getString(R.string.add_classify_exist));
                return;
            }
            VelsavexClassify velsavexClassify = new VelsavexClassify();
            velsavexClassify.setClassifyName(name);
            // The id comes from StringUtils.getRandomString and is what device permission lists
            // and users refer to, so the name can change later without breaking those links.
            velsavexClassify.setClassifyId(StringUtils.getRandomString(16));
            velsavexClassify.setManagerId(Constant.managerId);
            DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().insert(velsavexClassify);

            //同步权限
            List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().
                    queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            // For each bound device the new id is appended, keeping a trailing comma. For example,
            // "a,b" and "a,b," both become "a,b,<id>,".
            for (BindDevice bindDevice : bindDeviceList) {
                if (!TextUtils.isEmpty(bindDevice.getPermissionDepartment())) {
                    String permissionList = bindDevice.getPermissionDepartment();
                    StringBuilder sbPermission = new StringBuilder();
                    if (permissionList.endsWith(",")) {
                        sbPermission.append(permissionList);
                        sbPermission.append(velsavexClassify.getClassifyId());
                        sbPermission.append(",");
                    } else {
                        sbPermission.append(permissionList);
                        sbPermission.append(",");
                        sbPermission.append(velsavexClassify.getClassifyId());
                        sbPermission.append(",");
                    }
                    FaceLog.d(TAG,"sbPermission:" + sbPermission.toString());
                    // A stored literal "null" text is replaced by just the id rather than having
                    // the id appended to it.
                    if ("null".equals(bindDevice.getPermissionDepartment())){
                        bindDevice.setPermissionDepartment(velsavexClassify.getClassifyId());
                    }else {
                        bindDevice.setPermissionDepartment(sbPermission.toString());
                    }
                    DaoUtils.getInstance().getDaoSession().getBindDeviceDao().update(bindDevice);

                } else {
                    bindDevice.setPermissionDepartment(velsavexClassify.getClassifyId());
                    FaceLog.d(TAG,"sbPermission 2 :" + bindDevice.getPermissionDepartment());
                    DaoUtils.getInstance().getDaoSession().getBindDeviceDao().update(bindDevice);
                }
            }
            // Confirmation is shown only after the insert and all device updates have run on this
            // thread.
            ToastUtils.show(getString(R.string.add_success));
            finish();
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_classify;
    }
}

/*
 * Renames the classification passed in the "classify" intent extra. initData must run before
 * initView, which fills the field from that object. On save, it rejects an empty name or a name
 * held by another record, updates the record, and copies the new name into each user of the
 * current manager that has this classification's id.
 */
package com.velsavex.offline.phone.main.function.classify;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.VelsavexClassifyDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;

import java.util.List;

public class EditClassifyActivity extends BaseActivity {
    private ImageView imageBack;
    /**
     * This object is deserialized from the intent extra. greenDAO's update matches the row by the
     * entity's key, so changing it here and calling update rewrites that stored row.
     */
    private VelsavexClassify velsavexClassify;
    private TextView txtConfirm;
    private EditText edtName;

    @Override
    public void initData() {
        velsavexClassify = (VelsavexClassify) getIntent().getSerializableExtra("classify");
    }

    @Override
    public void initView() {
        imageBack = findViewById(R.id.img_edit_classify_back);
        txtConfirm = findViewById(R.id.txt_edit_classify_save);
        edtName = findViewById(R.id.edt_classify_name);
        edtName.setText(velsavexClassify.getClassifyName());
    }

    @Override
    public void initListener() {
        imageBack.setOnClickListener(v -> finish());
        txtConfirm.setOnClickListener(v -> {
            // The text is used as typed, with no trimming.
            String name = edtName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getString(R.string.edit_message_null));
                return;
            }
            // A match is accepted when the new name equals the current one exactly, so saving
            // without changes succeeds. The lookup itself is exact and not scoped to a
            // manager.
            if (DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().queryBuilder().
                    where(VelsavexClassifyDao.Properties.ClassifyName.eq(name)).count() > 0
                    && !name.equals(velsavexClassify.getClassifyName())) {
                ToastUtils.show(getString(R.string.add_classify_exist));
                return;
            }
            velsavexClassify.setClassifyName(name);
            DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().update(velsavexClassify);
            // Users keep their own copy of the classification name, so each one linked by id under
            // the current manager is rewritten. The id itself is unchanged.
            List<VelsavexUser> users = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().queryBuilder()
                    .where(VelsavexUserDao.Properties.ManagerId.eq(Constant.managerId),
                            VelsavexUserDao.Properties.ClassifyId.eq(velsavexClassify.getClassifyId())).list();
            for (VelsavexUser user : users) {
                user.setClassifyName(name);
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
            }
            // Returning to ClassifyManagerActivity triggers its onResume, which refreshes the list
            // and shows the new name.
            ToastUtils.show(getString(R.string.edit_success));
            finish();
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_edit_classify;
    }
}

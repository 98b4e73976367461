/*
 * Lets the manager register a visitor from a form and save it in the local database. Exits that
 * happen before a successful save report the cancelled result set in initData. The confirm button
 * requires a name and a code of exactly 6 characters, and rejects a code that any stored visitor
 * already has. It then inserts a record valid for 24 hours and finishes with RESULT_OK.
 */
package com.velsavex.offline.phone.main.function.visitor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.greendao.gen.VelsavexVisitorDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.StringUtils;

/**
 * Description 添加访客页
 */

public class AddVisitorActivity extends BaseActivity {

    private ImageView imageBack;
    private TextView txtConfirm;
    private EditText edtName;
    private EditText edtCode;
    private EditText edtTarget;
    private EditText edtReason;
    private TextView txtRandom;
    private TextView txtLength;

    @Override
    public void initData() {
        // Cancelled is the default, so leaving by the back image or the system back key before a
        // save reports no change to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void initView() {
        imageBack = findViewById(R.id.img_add_visitor_back);
        txtConfirm = findViewById(R.id.txt_add_visitor_confirm);
        edtName = findViewById(R.id.edt_add_visitor_name);
        edtCode = findViewById(R.id.edt_add_visitor_code);
        edtTarget = findViewById(R.id.edt_add_visitor_target);
        edtReason = findViewById(R.id.edt_add_visitor_reason);
        txtRandom = findViewById(R.id.txt_code_random);
        txtLength = findViewById(R.id.txt_reason_length);
    }

    @Override
    public void initListener() {
        imageBack.setOnClickListener(view -> {
            finish();
        });

        txtRandom.setOnClickListener(view -> {
            // Fills the code field with the helper's 6-character result. The uniqueness check on
            // confirm still applies, so a generated code that collides is rejected there.
            edtCode.setText(StringUtils.getRandomNumber(6));
        });

        edtReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 100, e.g. 42 characters gives "42/100".
                txtLength.setText(s.length() + "/100");
            }
        });

        txtConfirm.setOnClickListener(view -> {
            String name = edtName.getText().toString();
            String code = edtCode.getText().toString();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
                ToastUtils.show(getString(R.string.edit_message_null));
                return;
            }

            // Target and reason are optional. Only name and code are required, and the code must
            // be exactly 6 characters long.
            if (code.length() != 6) {
                ToastUtils.show(getString(R.string.visit_code_len_error));
                return;
            }

            //检查访客密码是否已存在
            long count = DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().queryBuilder()
                    .where(VelsavexVisitorDao.Properties.VisitorCode.eq(code))
                    .count();

            // The query matches the code across all stored visitors, not only the current
            // manager's, so codes stay unique in the whole table.
            if (count > 0) {
                ToastUtils.show(getString(R.string.add_visitor_code_exist));
                return;
            }

            VelsavexVisitor visitor = new VelsavexVisitor();
            visitor.setName(name);
            visitor.setPersonId(StringUtils.getRandomString(16));
            visitor.setVisitorCode(code);
            visitor.setAddTime(System.currentTimeMillis());
            // 1000 × 60 × 60 × 24 = 86,400,000 ms, so the visitor is valid for one day from the
            // moment of saving.
            visitor.setEndTime(System.currentTimeMillis() + 1000L * 60 * 60 * 24);
            visitor.setManagerId(Constant.managerId);
            // Zero marks the record as not yet synced. The manager list sorts such records above
            // synced ones, and the detail page shows them as waiting to sync.
            visitor.setUploadState(0);
            visitor.setVisitorReason(edtReason.getText().toString());
            visitor.setVisitorTarget(edtTarget.getText().toString());

            DaoUtils.getInstance().getDaoSession().getVelsavexVisitorDao().insert(visitor);

            ToastUtils.show(getString(R.string.add_success));
            // Set only after the insert, so the caller sees RESULT_OK only when a visitor was
            // actually stored.
            setResult(RESULT_OK);
            finish();

        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_add_visitor;
    }
}

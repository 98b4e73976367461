/*
 * Shows one visitor's details, passed in from the list page. initData reads the visitor from the
 * "visitor" extra, and initView depends on it having been set. initView fills in name, code,
 * target and reason, and hides the target and reason rows when they are empty. It also formats the
 * end time, finds the earliest matching detection log for the first visit time, and derives a
 * status from the end time and upload state.
 */
package com.velsavex.offline.phone.main.function.visitor;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.DetectLog;
import com.velsavex.offline.phone.bean.VelsavexVisitor;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.statics.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description 访客信息页
 */

public class VisitorMessageActivity extends BaseActivity {

    private ImageView imageBack;
    private TextView txtName, txtCode, txtTarget, txtReason, txtState, txtEndTime, txtVisitTime, tv_visited_name, tv_visit_reason;
    private VelsavexVisitor velsavexVisitor;

    @Override
    public void initData() {
        // initView calls getters on this object directly, so it must be non-null before the views
        // are filled.
        velsavexVisitor = (VelsavexVisitor) getIntent().getSerializableExtra("visitor");
    }

    @Override
    public void initView() {
        imageBack = findViewById(R.id.img_visitor_message_back);
        txtName = findViewById(R.id.txt_visitor_message_name);
        txtCode = findViewById(R.id.txt_visitor_message_code);
        txtTarget = findViewById(R.id.txt_visitor_message_target);
        txtReason = findViewById(R.id.txt_visitor_message_reason);
        txtState = findViewById(R.id.txt_visitor_state);
        txtEndTime = findViewById(R.id.txt_visitor_end_time);
        txtVisitTime = findViewById(R.id.txt_visitor_visitor_time);
        tv_visited_name = findViewById(R.id.tv_visited_name);
        tv_visit_reason = findViewById(R.id.tv_visit_reason);

        txtName.setText(velsavexVisitor.getName());
        txtCode.setText(velsavexVisitor.getVisitorCode());
        txtTarget.setText(velsavexVisitor.getVisitorTarget());
        txtReason.setText(velsavexVisitor.getVisitorReason());

        // Hides both the label and the value, so an optional field left empty on the add page
        // leaves no blank row.
        if (TextUtils.isEmpty(velsavexVisitor.getVisitorTarget())) {
            tv_visited_name.setVisibility(View.GONE);
            txtTarget.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(velsavexVisitor.getVisitorReason())) {
            tv_visit_reason.setVisibility(View.GONE);
            txtReason.setVisibility(View.GONE);
        }

        //显示到期时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // The same formatter, to the second in the device's default locale, is reused below for
        // the first visit time.
        txtEndTime.setText(sdf.format(new Date(velsavexVisitor.getEndTime())));

        //显示最早的一次到访时间
        List<DetectLog> logList = DaoUtils.getInstance().getDaoSession().getDetectLogDao().queryBuilder()
                .where(
                        DetectLogDao.Properties.ManagerId.eq(Constant.managerId),
                        DetectLogDao.Properties.VisitorCode.eq(velsavexVisitor.getVisitorCode()),
                        DetectLogDao.Properties.UserName.eq(velsavexVisitor.getName())
                )
                .orderAsc(DetectLogDao.Properties.MillTime)
                .limit(1)
                .list();

        // With no matching log, the visit time view keeps whatever text the layout gives it.
        if (logList != null && logList.size() > 0) {
            DetectLog detectLog = logList.get(0);
            txtVisitTime.setText(sdf.format(new Date(detectLog.getMillTime())));
        }

        //显示状态：已过期、正常、待同步
        if (System.currentTimeMillis() > velsavexVisitor.getEndTime()) {
            txtState.setText(R.string.visitor_state_out_date);
        } else if (velsavexVisitor.getUploadState() == 1) {
            txtState.setText(R.string.visitor_state_normal);
        } else if (velsavexVisitor.getUploadState() == 0) {
            txtState.setText(R.string.visitor_state_not_sync);
        }
    }

    @Override
    public void initListener() {
        imageBack.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_visitor_message;
    }
}

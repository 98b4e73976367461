/*
 * Edits one existing user, passed as the intent extra "user", together with the FaceData row that
 * shares its faceId. initView copies the stored picture, end date and classify into the same
 * fields the pickers later change, so confirm can write them back. Confirm updates both rows in
 * place. A changed picture also resets the face state to 0 and refreshes both picture timestamps.
 * The picture can be replaced only while the user's face state is 2.
 */
package com.velsavex.offline.phone.main.function.user;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.FaceData;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.FaceDataDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnChooseClassifyListener;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The pickers, popup and compression match the add screen; this screen differs in its preloaded
 * fields and in-place updates.
 */
public class EditUserActivity extends BaseActivity implements View.OnClickListener, OnChooseClassifyListener {
    private static final String TAG = "EditUserActivity";
    private Disposable compressDisposable;
    private ImageView imgBack;
    private RelativeLayout layPic;
    private RelativeLayout layClassify;
    private RelativeLayout layEndTime;
    private EditText edtName;
    private TextView txtClassify;
    private TextView txtEndTime;
    private TextView txtConfirm;
    private CircleImageView imgPic;
    private String picBase64;
    /**
     * Deserialized from the intent, then changed and passed to update on confirm.
     */
    private VelsavexUser velsavexUser;
    /**
     * First FaceData row whose faceId matches the user; it is updated together with the user.
     */
    private FaceData faceData;
    private final List<VelsavexClassify> classifyList = new ArrayList<>();
    private VelsavexClassify chooseClassify;
    private PopChooseClassify popChooseClassify = null;
    /**
     * Read once in initView; above 200 the edited user is returned in the result intent.
     */
    private long userCount;

    @Override
    public int getContentView() {
        return R.layout.activtiy_edit_user;
    }

    @Override
    public void initData() {
        // Back or the back icon reports cancelled; only confirm sets RESULT_OK.
        setResult(RESULT_CANCELED);
        // Requires a VelsavexUser passed as the Serializable extra "user".
        velsavexUser = (VelsavexUser) getIntent().getSerializableExtra("user");
        // Requires at least one FaceData row with the user's faceId, since get(0) on an empty list
        // throws.
        faceData = DaoUtils.getInstance().getDaoSession().getFaceDataDao().queryBuilder().where(FaceDataDao.Properties.FaceId.eq(velsavexUser.getFaceId())).list().get(0);
        // Unlike the add screen this load is not wrapped, so a failure here ends initData.
        classifyList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll());
    }

    @Override
    public void initView() {
        userCount = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().count();
        imgBack = findViewById(R.id.img_edit_user_back);
        layPic = findViewById(R.id.lay_edit_pic);
        layClassify = findViewById(R.id.lay_edit_user_classify);
        layEndTime = findViewById(R.id.lay_edit_user_end_time);
        edtName = findViewById(R.id.edt_user_name);
        txtClassify = findViewById(R.id.txt_edit_user_classify);
        txtEndTime = findViewById(R.id.txt_edit_user_end_time);
        txtConfirm = findViewById(R.id.txt_edit_user_confirm);
        imgPic = findViewById(R.id.img_edit_pic);
        // Starts as the stored base64; it differs only after a new picture is picked, which is
        // what confirm checks.
        picBase64 = faceData.getFaceBase64();
        endTime = velsavexUser.getEndTime();
        // Rebuilt from the user's stored id and name, so it is never null here, and the popup can
        // preselect the matching classify by id.
        chooseClassify = new VelsavexClassify();
        chooseClassify.setClassifyId(velsavexUser.getClassifyId());
        chooseClassify.setClassifyName(velsavexUser.getClassifyName());
        edtName.setText(velsavexUser.getName());
        txtClassify.setText(velsavexUser.getClassifyName());
        // The stored base64 is decoded to a bitmap for the preview.
        Glide.with(this).load(StringUtils.base64ToBitmap(picBase64)).into(imgPic);
        // An end time of 0 means none is set, and the label keeps its layout text.
        if (endTime > 0) {
            Date date = new Date(endTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            txtEndTime.setText(simpleDateFormat.format(date));
        }
    }

    @Override
    public void initListener() {
        imgBack.setOnClickListener(this);
        layPic.setOnClickListener(this);
        layClassify.setOnClickListener(this);
        layEndTime.setOnClickListener(this);
        txtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_edit_user_back:
                finish();
                break;
            case R.id.lay_edit_pic:
                // Taps on the picture are ignored unless the face state is 2.
                if (velsavexUser.getFaceState() == 2) {
                    showChoosePic();
                }
                break;
            case R.id.lay_edit_user_classify:
                // No empty check here, so the popup opens even when classifyList is empty.
                showClassifyPop();
                break;
            case R.id.lay_edit_user_end_time:
                showDateDialog();
                break;
            case R.id.txt_edit_user_confirm:
                String name = edtName.getText().toString();
                if (TextUtils.isEmpty(name) || chooseClassify == null ||
                        TextUtils.isEmpty(picBase64)) {
                    ToastUtils.show(getString(R.string.edit_message_null));
                } else {
                    velsavexUser.setClassifyId(chooseClassify.getClassifyId());
                    velsavexUser.setClassifyName(chooseClassify.getClassifyName());
                    velsavexUser.setEndTime(endTime);
                    // A case-insensitive comparison of the old and new base64 detects a new
                    // picture. With the same picture, faceState and both picture times stay as
                    // they were.
                    if (!faceData.getFaceBase64().equalsIgnoreCase(picBase64)) {
                        faceData.setFaceBase64(picBase64);
                        velsavexUser.setFaceState(0);
                        faceData.setLastUpdatePicTime(System.currentTimeMillis());
                        velsavexUser.setLastUpdatePicTime(faceData.getLastUpdatePicTime());
                    }
                    // The message time is refreshed on every confirm, even when nothing changed.
                    velsavexUser.setLastUpdateMessageTime(System.currentTimeMillis());
                    velsavexUser.setName(name);
                    // The user row and the face row are both written back by primary key.
                    DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(velsavexUser);
                    DaoUtils.getInstance().getDaoSession().getFaceDataDao().update(faceData);
                    ToastUtils.show(getString(R.string.edit_success));
                    // With 201 stored users the edited user goes back as the extra "user"; with
                    // 200 or fewer only RESULT_OK is set.
                    if (userCount > 200) {
                        Intent intent = new Intent();
                        intent.putExtra("user", velsavexUser);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }

                }
                break;
        }
    }

    /**
     * Dims the window, finds the index of the current classify by a case-insensitive id match (-1
     * if none matches) and shows the popup at the bottom; dismissing clears the field and restores
     * alpha.
     */
    public void showClassifyPop() {
        setWindowAlpha(0.4F);
        int pos = -1;
        if (chooseClassify != null) {
            for (int i = 0; i < classifyList.size(); i++) {
                if (chooseClassify.getClassifyId().equalsIgnoreCase(classifyList.get(i).getClassifyId())) {
                    pos = i;
                    break;
                }
            }
        }
        if (popChooseClassify == null) {
            popChooseClassify = new PopChooseClassify(this, classifyList, pos, this);
        }
        popChooseClassify.setOutsideTouchable(true);
        popChooseClassify.setTouchable(true);
        popChooseClassify.setBackgroundDrawable(new BitmapDrawable());
        popChooseClassify.showAtLocation((View) findViewById(R.id.lay_edit_user_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popChooseClassify.setOnDismissListener(() -> {
            popChooseClassify = null;
            setWindowAlpha(1.0F);
        });
    }

    private long endTime = 0;

    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();
        // The earliest selectable day is the stored end date when one is set, otherwise the
        // current moment.
        if (endTime > 0) {
            calendar.setTimeInMillis(endTime);
        }
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                txtEndTime.setText(simpleDateFormat.format(date));
                // Stores the picked date's time as returned, with no extra day added as the add
                // screen does.
                endTime = date.getTime();
            }
        })

                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText(getString(R.string.dialog_cancel))
                .setSubmitText(getString(R.string.dialog_confirm))
                .setTitleText(getString(R.string.add_user_end_time_hint))
                .setRangDate(calendar, null)
                .setLineSpacingMultiplier(2.5F)
                .isCyclic(false)
                .build();
        pvTime.show();
    }

    /**
     * Only reachable when the face state is 2; it compresses the chosen image at quality 50 off
     * the main thread and replaces picBase64.
     */
    private void showChoosePic() {
        Album.image(this)
                .singleChoice()
                .camera(true)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        // Each file starts its own compression and replaces compressDisposable.
                        for (AlbumFile albumFile : result) {
                            compressDisposable = new Compressor(EditUserActivity.this)
                                    .setQuality(50)
                                    .compressToFileAsFlowable(new File(albumFile.getPath()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(file -> {
                                        imgPic.setVisibility(View.VISIBLE);
                                        Glide.with(EditUserActivity.this).load(file).into(imgPic);
                                        picBase64 = StringUtils.imageToBase64(file.getPath());
                                    }, throwable -> {
                                        imgPic.setVisibility(View.VISIBLE);
                                        Glide.with(EditUserActivity.this).load(new File(albumFile.getPath())).into(imgPic);
                                        picBase64 = StringUtils.imageToBase64(albumFile.getPath());
                                        FaceLog.e(TAG, "accept: 图片压缩失败");
                                    });
                        }
                    }
                })
                .start();
    }

    @Override
    public void onChoose(VelsavexClassify classify) {
        FaceLog.d(TAG, "onChoose " + classify.getClassifyName());
        this.chooseClassify = classify;
        txtClassify.setText(classify.getClassifyName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A picture still being compressed is not loaded into the closed screen.
        if (compressDisposable != null) {
            compressDisposable.dispose();
        }
    }
}

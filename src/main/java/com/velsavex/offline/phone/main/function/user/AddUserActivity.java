/*
 * Collects a name, a picture, a classify and an optional end date, then writes the two rows
 * described above and finishes with a result. initData loads the stored classifies, initView
 * counts the existing users, and onClick sends each tap to a picker or to the save step.
 * showChoosePic fills picBase64 in the background, onChoose sets chooseClassify and the date
 * picker sets endTime. The save step reads all three and refuses to save while the name, classify
 * or picture is missing. The manager id lives in the static Constant.managerId and is backed by
 * shared preferences.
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
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnChooseClassifyListener;
import com.velsavex.offline.phone.statics.Constant;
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
 * Screen that creates one user with a face picture, a classify and an optional end date. On
 * confirm it stores a FaceData row and a VelsavexUser row that share a faceId and a personId.
 */
public class AddUserActivity extends BaseActivity implements View.OnClickListener, OnChooseClassifyListener {
    private static final String TAG = "AddUserActivity";
    /**
     * Subscription of the latest picture compression, kept so onDestroy can dispose it; each new
     * pick overwrites it.
     */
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
    /**
     * Base64 of the chosen image: the compressed copy, or the original file when compression
     * fails. It stays null until a picture is picked, and while null, confirm only shows a toast.
     */
    private String picBase64;
    /**
     * User count read once in initView, so users added while this screen is open are not counted;
     * above 200 the new user is returned in the result intent.
     */
    private long userCount;
    /**
     * Filled once in initData and handed to PopChooseClassify as the choices.
     */
    private final List<VelsavexClassify> classifyList = new ArrayList<>();
    /**
     * Null until onChoose runs, which blocks confirm.
     */
    private VelsavexClassify chooseClassify;
    /**
     * Set only while the popup is showing; the dismiss listener clears it, so each opening builds
     * a new popup with the current selection index.
     */
    private PopChooseClassify popChooseClassify = null;

    @Override
    public int getContentView() {
        return R.layout.activtiy_add_user;
    }

    @Override
    public void initData() {
        // Leaving through back or the back icon reports cancelled; only a successful confirm
        // replaces this with RESULT_OK.
        setResult(RESULT_CANCELED);
        try {
            // Any load failure is swallowed and the list stays empty, so a classify tap then shows
            // the "no classify" toast instead of the popup.
            classifyList.addAll(DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initView() {
        userCount = DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().count();
        imgBack = findViewById(R.id.img_add_user_back);
        layPic = findViewById(R.id.lay_add_pic);
        layClassify = findViewById(R.id.lay_add_user_classify);
        layEndTime = findViewById(R.id.lay_add_user_end_time);
        edtName = findViewById(R.id.edt_add_user_name);
        txtClassify = findViewById(R.id.txt_add_user_classify);
        txtEndTime = findViewById(R.id.txt_add_user_end_time);
        txtConfirm = findViewById(R.id.txt_add_user_confirm);
        imgPic = findViewById(R.id.img_add_pic);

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
            case R.id.img_add_user_back:
                finish();
                break;
            case R.id.lay_add_pic:
                showChoosePic();
                break;
            case R.id.lay_add_user_classify:
                // With no classifies the popup is never built, so chooseClassify stays null and
                // confirm stays blocked.
                if (classifyList.size() > 0) {
                    showClassifyPop();
                } else {
                    ToastUtils.show(getString(R.string.add_user_classify_null));
                }

                break;
            case R.id.lay_add_user_end_time:
                showDateDialog();
                break;
            case R.id.txt_add_user_confirm:
                String name = edtName.getText().toString();
                // endTime is not checked: 0 is saved when no date was picked.
                if (TextUtils.isEmpty(name) || chooseClassify == null ||
                        TextUtils.isEmpty(picBase64)) {
                    ToastUtils.show(getString(R.string.edit_message_user_null));
                } else {
                    // Two new random 16-character ids join the rows: faceId lets the edit screen
                    // look up this FaceData again, and personId is stored on both.
                    String faceId = StringUtils.getRandomString(16);
                    String personId = StringUtils.getRandomString(16);
                    FaceData faceData = new FaceData();
                    faceData.setFaceBase64(picBase64);
                    faceData.setFaceId(faceId);
                    faceData.setPersonId(personId);
                    faceData.setLastUpdatePicTime(System.currentTimeMillis());
                    // The face row is written first; the user row below carries the same faceId
                    // and personId.
                    DaoUtils.getInstance().getDaoSession().getFaceDataDao().insert(faceData);
                    VelsavexUser velsavexUser = new VelsavexUser();
                    velsavexUser.setClassifyId(chooseClassify.getClassifyId());
                    velsavexUser.setClassifyName(chooseClassify.getClassifyName());
                    velsavexUser.setEndTime(endTime);
                    velsavexUser.setFaceId(faceId);
                    // Starts at state 0, the same value the edit screen sets when the picture
                    // changes.
                    velsavexUser.setFaceState(0);
                    velsavexUser.setManagerId(Constant.managerId);
                    velsavexUser.setLastUpdateMessageTime(System.currentTimeMillis());
                    // Copies the face row's timestamp so both rows hold the same picture time.
                    velsavexUser.setLastUpdatePicTime(faceData.getLastUpdatePicTime());
                    velsavexUser.setName(name);
                    velsavexUser.setOfflineThreshold(Constant.DEFAULT_DETECT_THRESHOLD);
                    velsavexUser.setPersonId(personId);
                    // An empty manager id is resolved here: first from shared preferences under
                    // SP_GROUP_ID, otherwise as a new random 16-character id saved there. Later
                    // users therefore get the same id, and because the static field is also set,
                    // this lookup runs only while it is empty.
                    if (TextUtils.isEmpty(Constant.managerId)) {
                        Constant.managerId = getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE).getString(Constant.SP_GROUP_ID, "");
                        if (TextUtils.isEmpty(Constant.managerId)) {
                            Constant.managerId = StringUtils.getRandomString(16);
                            getSharedPreferences(Constant.SP_NAME, MODE_PRIVATE).edit().putString(Constant.SP_GROUP_ID, Constant.managerId).apply();
                        }
                        velsavexUser.setManagerId(Constant.managerId);
                    }
                    FaceLog.d(TAG, "add " + velsavexUser.toString());
                    DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().insert(velsavexUser);
                    ToastUtils.show(getString(R.string.add_success));
                    // With 201 stored users the saved user goes back as the extra "user"; with 200
                    // or fewer only RESULT_OK is set.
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
     * Dims the window to 0.4 and finds the index of the current choice by a case-insensitive
     * classifyId match. The index is -1 when nothing is chosen or no id matches. Then the popup is
     * shown at the bottom centre of the root layout.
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
            // pos reaches the popup only here, when it is built.
            popChooseClassify = new PopChooseClassify(this, classifyList, pos, this);
        }

        popChooseClassify.setOutsideTouchable(true);
        popChooseClassify.setTouchable(true);
        popChooseClassify.setBackgroundDrawable(new BitmapDrawable());
        popChooseClassify.showAtLocation((View) findViewById(R.id.lay_add_user_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dismissing clears the field and restores full window alpha, so the next tap starts a
        // fresh popup.
        popChooseClassify.setOnDismissListener(() -> {
            popChooseClassify = null;
            setWindowAlpha(1.0F);
        });
    }

    /**
     * End time in epoch milliseconds, or 0 when none was picked; it is written to the user
     * unchanged.
     */
    private long endTime = 0;

    /**
     * Offers year, month and day only, with the earliest choice set to the current moment and no
     * upper bound.
     */
    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The text is only for display; the stored value adds 86,400,000 ms minus 1,000
                // ms, so a date at 00:00:00 becomes 23:59:59 of that day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                txtEndTime.setText(simpleDateFormat.format(date));
                // last second of the chosen day
                endTime = date.getTime() + (24 * 60 * 60 * 1000) - 1000;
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
     * Lets the user take or pick one image, then compresses it at quality 50 on the io scheduler
     * and handles the result on the main thread.
     */
    private void showChoosePic() {
        Album.image(this)
                .singleChoice()
                .camera(true)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        // Each file in the result starts its own compression, and each one
                        // replaces compressDisposable.
                        for (AlbumFile albumFile : result) {
                            compressDisposable = new Compressor(AddUserActivity.this)
                                    .setQuality(50)
                                    .compressToFileAsFlowable(new File(albumFile.getPath()))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(file -> {
                                        // Shows the compressed file and encodes that same file, so
                                        // the preview and the saved base64 match.
                                        imgPic.setVisibility(View.VISIBLE);
                                        Glide.with(AddUserActivity.this).load(file).into(imgPic);
                                        picBase64 = StringUtils.imageToBase64(file.getPath());
                                    }, throwable -> {
                                        // If compression fails, the original file is shown and
                                        // encoded instead, so a picture is still set.
                                        imgPic.setVisibility(View.VISIBLE);
                                        Glide.with(AddUserActivity.this).load(new File(albumFile.getPath())).into(imgPic);
                                        picBase64 = StringUtils.imageToBase64(albumFile.getPath());
                                        FaceLog.e(TAG, "accept: 图片压缩失败");
                                    });
                        }
                    }
                })
                .start();
    }

    /**
     * Called by PopChooseClassify with the tapped classify; it replaces the selection and the
     * label.
     */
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

/*
 * Shows and edits the IC cards of the user passed in the intent extra "user", whose cards are
 * stored as one string of "cardId:remark:loadedDevices" entries joined by commas. parseIdCard
 * fills icCardList from that string and formatICCardList writes it back, after which the user is
 * updated in the DAO and synced. Binding starts from the bind button when a bound device is
 * connected: a wait dialog and a 15-second timeout message are set, and a TYPE_BIND_CARD reply
 * opens the confirm or already-bound dialog. Sync and picture replies add the reporting device to
 * each card's loaded-device list. A handler loop refreshes the connected-device names every 5
 * seconds until onDestroy clears it.
 */
package com.velsavex.offline.phone.main.function.user;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.toast.ToastUtils;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ICCardAdapter;
import com.velsavex.offline.phone.base.BaseActivity;
import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.communication.CommunicationAgent;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.UserSyncHelper;
import com.velsavex.offline.phone.listener.OnDataReceiveListener;
import com.velsavex.offline.phone.statics.CommandType;
import com.velsavex.offline.phone.statics.Constant;
import com.velsavex.offline.phone.utils.FaceLog;
import com.velsavex.offline.phone.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as a data receiver in initData and removed in onDestroy, so device replies reach
 * onDataReceive only while the screen exists.
 */
public class ICCardActivity extends BaseActivity implements View.OnClickListener, OnDataReceiveListener {

    private TextView tvActiveDevices;
    private TextView tvBindCard;
    private RecyclerView rcIdCardList;

    private final String TAG = ICCardActivity.class.getSimpleName();
    /**
     * The adapter is built over this list, and parseIdCard, delete and confirm all change it in
     * place rather than replacing it, so notifyDataSetChanged is enough to show their results.
     */
    List<ICCard> icCardList = new ArrayList<>();
    ICCardAdapter icCardAdapter;
    private VelsavexUser user;


    @Override
    public void initData() {
        // The "user" extra is required: initView calls user.getName() without a null check.
        user = (VelsavexUser) getIntent().getSerializableExtra("user");
        CommunicationAgent.getInstance().addDataReceiverListener(this);
    }


    /**
     * Parses "cardId:remark:loadedDevices" entries separated by commas into icCardList.
     */
    private void parseIdCard(String cardListText) {
        // split drops trailing empty strings, so the trailing comma written by formatICCardList
        // adds no entry. For example, "A1:door:dev1|,B2:" gives card A1 with remark "door" and
        // loaded devices "dev1|", and card B2 with no remark, because "B2:" splits to just ["B2"].
        String[] cards = cardListText.split(",");
        icCardList.clear();
        if (cards.length > 0) {
            for (String card : cards) {
                String[] cardInfo = card.split(":");
                // An entry made only of colons, such as "::", splits to an empty array, so this
                // guard skips it. An empty id in the first field also drops the entry.
                if (cardInfo.length >= 1) {
                    ICCard icCard = new ICCard();
                    if (!TextUtils.isEmpty(cardInfo[0])) {
                        icCard.setIdCard( cardInfo[0]);
                        if (cardInfo.length>1){
                            icCard.setRemark(cardInfo[1]);
                        }
                        if (cardInfo.length>2){
                            if (cardInfo[2]!=null){
                                icCard.setHasLoadDevice(cardInfo[2]);
                            }
                        }
                        icCardList.add(icCard);
                    }
                }
            }

        }
    }



    /**
     * Each card is written as id:remark:loaded plus a comma, so the result always ends with a
     * comma when the list is non-empty. StringBuilder writes a null remark or device list as the
     * text "null". A card A1 with remark "door" and no devices gives "A1:door:null,". An empty
     * list gives "".
     */
    private String formatICCardList(List<ICCard> list) {
        StringBuilder stringBuilder = new StringBuilder();
        if (list.size() != 0) {
            for (ICCard icCard : list) {
                stringBuilder.append(icCard.getIdCard());
                stringBuilder.append(":");
                stringBuilder.append(icCard.getRemark());
                stringBuilder.append(":");
                stringBuilder.append(icCard.getHasLoadDevice());
                stringBuilder.append(",");
            }
            return stringBuilder.toString();
        }
        return "";
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_ic_card_title)).setText("IC卡("+user.getName()+")");
        rcIdCardList = findViewById(R.id.rc_id_card_list);
        ImageView imgBack = findViewById(R.id.img_back);
        icCardAdapter = new ICCardAdapter(R.layout.item_ic_card, icCardList);
        rcIdCardList.setLayoutManager(new LinearLayoutManager(this));
        rcIdCardList.setAdapter(icCardAdapter);
        // With no stored string the list stays empty.
        if (user.getIcCardList() != null) {
            parseIdCard(user.getIcCardList());
        }
        // A click on any child view the adapter registers for a row opens the delete dialog for
        // that row's position.
        icCardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                showDeleteDialog(position);
            }
        });
        icCardAdapter.notifyDataSetChanged();
        imgBack.setOnClickListener(this);
        tvActiveDevices = findViewById(R.id.tv_active_devices);
        tvBindCard = findViewById(R.id.tv_bind_card);
        tvBindCard.setOnClickListener(this);

        // Starts the refresh loop. The first run happens at once, and each run schedules the next.
        mHandler.sendEmptyMessage(MSG_SCAN);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.tv_bind_card) {
            // Only devices bound under the current Constant.managerId are considered.
            List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
            // One connected device is enough, so the loop stops at the first one found.
            boolean noOnlineDevice = true;
            for (BindDevice bindDevice : bindDeviceList) {
                if (CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID())) {
                    noOnlineDevice = false;
                    break;
                }
            }
            if (noOnlineDevice) {
                ToastUtils.show("当前无在线设备可绑定IC卡");
                return;
            }

            // If no bind reply removes this message within 15 s, the handler shows a timeout toast
            // and closes the wait dialog.
            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15 * 1000);
            showWaitLoading();
            // The reply to this request comes back through onDataReceive as TYPE_BIND_CARD.
            UserSyncHelper.getInstance().syncICCard(user.getPersonId());
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_ic_card;
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommunicationAgent.getInstance().removeDataReceiverListener(this);
        // Clears any pending scan or timeout message and nulls the handler. showConfirmBind,
        // showCardHasBind and the bind branch of onDataReceive test for null, so late replies do
        // nothing after this.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public void onScanDevice(ScanDevice scanDevice) {

    }

    @Override
    public void onTcpConnect(String ip, String deviceId) {

    }

    @Override
    public void onTcpDisconnect(String ip, String deviceId) {

    }

    @Override
    public void onDataSendResult(String ip, boolean isSuccess) {

    }

    @Override
    public void onDataReceive(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        if (jsonObject.optInt("command_type") == CommandType.TYPE_BIND_CARD) {
            // The wait dialog closes on every bind reply, whatever the result.
            if (dialogLoading != null) {
                dialogLoading.dismiss();
            }
            int result = data.optInt("result");
            FaceLog.d(TAG, "onDataReceive  result -> " + result);
            // Results 0 and -3 both lead to the confirm dialog with the reported card_id. Result
            // -2 leads to the already-bound dialog. Any other result only cancels the timeout.
            if (result == 0 || result == -3) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String cardId = data.optString("card_id");
                        showConfirmBind(cardId);
                    }
                });
            } else if (result == -2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCardHasBind();
                    }
                });
            } else if (mHandler != null) {
                mHandler.removeMessages(MSG_TIMEOUT);
            }
        } else if (jsonObject.optInt("command_type") == CommandType.TYPE_RESPOND_SYNC_USER) {
            int sumCount = data.optInt("sum_count", 0);
            // Only a reply with sum_count 0, or with the field missing, updates the stored cards.
            if (sumCount == 0) {
                String deviceId = jsonObject.optString("device_id");
                if (user.getIcCardList() != null) {
                    List<ICCard> icCards = StringUtils.parseIcCard(user.getIcCardList());
                    // Add the device to each card's '|'-separated list of loaded devices
                    for (ICCard icCard : icCards) {
                        String hasUploadDevice = icCard.getHasLoadDevice();
                        String newDevice;
                        // Both null and the text "null" that formatICCardList writes for a missing
                        // value count as empty. With device D9: null gives "D9|", "D7|" gives
                        // "D7|D9|", and "D7" gives "D7|D9|".
                        if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null")) {
                            newDevice = deviceId + "|";

                        } else if (hasUploadDevice.contains(deviceId)) {
                            newDevice = hasUploadDevice;
                        } else {
                            if (hasUploadDevice.endsWith("|")) {
                                newDevice = hasUploadDevice + deviceId + "|";
                            } else {
                                newDevice = hasUploadDevice + "|" + deviceId + "|";
                            }
                        }
                        FaceLog.e(TAG, "new hasUploadDevice icCard=" + newDevice);
                        icCard.setHasLoadDevice(newDevice);
                    }
                    String icCardText = StringUtils.format(icCards);
                    FaceLog.e(TAG, "new hasUploadDevice icCard=" + icCardText);
                    user.setIcCardList(icCardText);
                }
                // The user is updated in the DAO even when it has no card string.
                DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
                // The list is rebuilt from the saved string on the UI thread, so the rows show the
                // new loaded-device text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (user.getIcCardList() != null) {
                            parseIdCard(user.getIcCardList());
                        }

                        icCardAdapter.notifyDataSetChanged();
                    }
                });
            }


        } else if (jsonObject.optInt("command_type") == CommandType.TYPE_SEND_USER_PIC) {
            user.getHasUploadDeviceICCard();

            // This is the same per-card merge as the sync branch, but it runs on every picture
            // reply, with no sum_count check.
            String deviceId = jsonObject.optString("device_id");
            if (user.getIcCardList() != null) {
                List<ICCard> icCards = StringUtils.parseIcCard(user.getIcCardList());
                // Add the device to each card's '|'-separated list of loaded devices
                for (ICCard icCard : icCards) {
                    String hasUploadDevice = icCard.getHasLoadDevice();
                    String newDevice;
                    if (hasUploadDevice == null || hasUploadDevice.equalsIgnoreCase("null")) {
                        newDevice = deviceId + "|";

                    } else if (hasUploadDevice.contains(deviceId)) {
                        newDevice = hasUploadDevice;
                    } else {
                        if (hasUploadDevice.endsWith("|")) {
                            newDevice = hasUploadDevice + deviceId + "|";
                        } else {
                            newDevice = hasUploadDevice + "|" + deviceId + "|";
                        }
                    }
                    FaceLog.e(TAG, "new hasUploadDevice icCard=" + newDevice);
                    icCard.setHasLoadDevice(newDevice);
                }
                String icCardText = StringUtils.format(icCards);
                FaceLog.e(TAG, "new hasUploadDevice icCard=" + icCardText);
                user.setIcCardList(icCardText);
            }
            DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (user.getIcCardList() != null) {
                        parseIdCard(user.getIcCardList());
                    }

                    icCardAdapter.notifyDataSetChanged();
                }
            });


        }
    }

    /**
     * Holds the names of the connected bound devices. Because it is a set, devices sharing a name
     * appear once. It is rebuilt from empty on each scan.
     */
    private HashSet<String> devices = new HashSet<>();
    private final int MSG_SCAN = 101;
    private final int MSG_TIMEOUT = 102;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCAN) {
                // Refresh the list of connected devices every 5 seconds
                mHandler.sendEmptyMessageDelayed(MSG_SCAN, 5000);
                try {
                    devices.clear();
                    List<BindDevice> bindDeviceList = DaoUtils.getInstance().getDaoSession().getBindDeviceDao().queryBuilder().where(BindDeviceDao.Properties.ManagerId.eq(Constant.managerId)).list();
                    for (BindDevice bindDevice : bindDeviceList) {
                        if (CommunicationAgent.getInstance().isDeviceConnect(bindDevice.getDeviceID())) {
                            // The device name is shown, not its id.
                            devices.add(bindDevice.getDeviceName());
                        }
                    }
                    if (devices.size() > 0) {
                        StringBuilder deviceString = new StringBuilder();
                        for (String d : devices) {
                            deviceString.append(d);
                            deviceString.append(",");
                        }
                        // Drops only the final separator, so {"A","B"} shows as "A,B". With no
                        // connected device the text is cleared.
                        deviceString.deleteCharAt(deviceString.lastIndexOf(","));
                        tvActiveDevices.setText(deviceString.toString());
                    } else {
                        tvActiveDevices.setText("");
                    }
                } catch (Exception e) {

                }

            } else if (msg.what == MSG_TIMEOUT) {
                // Only the wait dialog is closed. Any reply that arrives after this can still open
                // the confirm or already-bound dialog.
                ToastUtils.show("绑定超时请重新再试");
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
            }
        }
    };

    private AlertDialog dialogLoading;

    private void showWaitLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_wait_bind_card, null);
        TextView txtCancelWaitCard = view.findViewById(R.id.txt_cancel_wait_card);
        builder.setView(view);
        dialogLoading = builder.show();
        // A transparent window background lets the inflated layout's own shape show.
        dialogLoading.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The dialog can't be cancelled, so it closes only through its cancel button, a bind reply
        // or the timeout.
        dialogLoading.setCancelable(false);
        txtCancelWaitCard.setOnClickListener(v -> {
            dialogLoading.dismiss();
            mHandler.removeMessages(MSG_TIMEOUT);
        });
        // Resets the field on dismiss, so the null checks in onDataReceive and showConfirmBind
        // skip a dialog that is already closed.
        dialogLoading.setOnDismissListener(dialog -> dialogLoading = null);
    }


    private AlertDialog dialogHasBind;

    private void showCardHasBind() {
        // The screen may have closed before this ran.
        if (mHandler == null) {
            return;
        }
        // A reply has arrived, so the pending timeout is dropped.
        mHandler.removeMessages(MSG_TIMEOUT);
        FaceLog.d(TAG, "showCardHasBind...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_card_has_bind, null);
        TextView txtContinueBindCard = view.findViewById(R.id.txt_continue_bind_card);
        TextView txtCancelBindCard = view.findViewById(R.id.txt_cancel_bind_card);
        builder.setView(view);
        dialogHasBind = builder.show();
        dialogHasBind.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialogHasBind.setCancelable(false);
        txtContinueBindCard.setOnClickListener(v -> {
            dialogHasBind.dismiss();
            // Continuing runs the bind path in onClick again, which rechecks the online devices
            // and posts a new timeout and wait dialog.
            tvBindCard.performClick();
        });
        txtCancelBindCard.setOnClickListener(v -> {
            dialogHasBind.dismiss();
        });
    }

    private void showConfirmBind(String cardId) {
        // The screen may have closed before this ran.
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_TIMEOUT);
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_bind_card, null);
        TextView txtConfirmBindCard = view.findViewById(R.id.txt_confirm_bind_card);
        TextView txtCancelBindCard = view.findViewById(R.id.txt_cancel_bind_card);
        EditText etRemark = view.findViewById(R.id.et_remark);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(false);
        txtConfirmBindCard.setOnClickListener(v -> {
            dialog.dismiss();
            // A card whose id equals the read id counts as a duplicate.
            for (ICCard card : icCardList) {
                if (card.getIdCard().equals(cardId)) {
                    ToastUtils.show("已存在该卡");
                    return;
                }
            }

            ICCard icCard = new ICCard();
            icCard.setIdCard(cardId);
            // "," and ":" separate the stored cards and their fields, so they are left out.
            String remark = etRemark.getText().toString().replaceAll("[,:]", "");
            icCard.setRemark(remark);
            // The new card has no loaded devices, so formatICCardList writes "null" in that field.
            // The merge in onDataReceive treats that as empty.
            icCardList.add(icCard);
            // The whole list is re-serialised, stored on the user, written to the DAO, shown, and
            // then synced.
            String result = formatICCardList(icCardList);
            user.setIcCardList(result);
            DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
            icCardAdapter.notifyDataSetChanged();
            UserSyncHelper.getInstance().syncSinglePerson( user);
        });
        txtCancelBindCard.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * The position is captured when the dialog opens, and the confirm handler removes by that
     * index.
     */
    public void showDeleteDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ICCardActivity.this);
        View view = View.inflate(ICCardActivity.this, R.layout.dialog_delete, null);
        TextView cancel = view.findViewById(R.id.txt_dialog_cancel);
        TextView confirm = view.findViewById(R.id.txt_dialog_confirm);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText("确定要删除该IC卡吗？");
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            ToastUtils.show(getString(R.string.delete_success));
            icCardList.remove(position);
            icCardAdapter.notifyDataSetChanged();
            // After the removal the full list is re-serialised, so the deleted card disappears
            // from the stored string that is synced and saved.
            String icCard = formatICCardList(icCardList);
            user.setIcCardList(icCard);
            UserSyncHelper.getInstance().syncSinglePerson( user);
            DaoUtils.getInstance().getDaoSession().getVelsavexUserDao().update(user);
        });
    }
}

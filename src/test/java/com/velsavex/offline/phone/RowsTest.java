/*
 * Robolectric test that binds one ViewHolder of each list adapter to a first item and then to a
 * second, as RecyclerView does when it recycles a row. It checks that the row then shows the
 * second item's state instead of keeping the first's. recycled does the create, bind, bind
 * sequence; the scan-device case binds by hand so it can tap the row between the binds.
 */
package com.velsavex.offline.phone;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.adapter.AttendanceDetailAdapter;
import com.velsavex.offline.phone.adapter.ClassifyListAdapter;
import com.velsavex.offline.phone.adapter.ICCardAdapter;
import com.velsavex.offline.phone.adapter.ScanDeviceAdapter;
import com.velsavex.offline.phone.adapter.UpgradeDevicePopAdapter;
import com.velsavex.offline.phone.bean.ICCard;
import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;
import com.velsavex.offline.phone.bean.ScanDevice;
import com.velsavex.offline.phone.bean.UpgradeDevicePopBean;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.statics.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A list row bound to one item and then recycled for another shows the second item's state.
 */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /** One row bound to the first item and then to the second. */
    private static <T> View recycled(BaseQuickAdapter<T, BaseViewHolder> adapter) {
        // A bare FrameLayout serves as parent and 0 as view type; the holder is never attached to
        // a RecyclerView.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        // Binding position 1 to the same holder is the recycle: whatever the first bind changed
        // must be set again here.
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void aRecycledRowShowsItsNewItem() {
        Constant.managerId = "manager0000000001";
        // Fixtures.bound gets device 0000000000A1, the id the classify and card items below list
        // in their upload and load strings.
        Fixtures.bound("0000000000A1", Constant.managerId);

        PersonAttendanceDetailLog dayOff = new PersonAttendanceDetailLog();
        dayOff.setIsDayOff(true);
        PersonAttendanceDetailLog absent = new PersonAttendanceDetailLog();
        absent.setIs_absence(true);
        // The absent item follows a day off; after the rebind the label must show the
        // attendance_absence text.
        View day = recycled(new AttendanceDetailAdapter(R.layout.item_attendance_detail, Arrays.asList(dayOff, absent)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.attendance_absence),
                ((TextView) day.findViewById(R.id.txt_attendance_detail_absence)).getText().toString());

        ScanDevice kept = new ScanDevice();
        kept.setDeviceId("0000000000B1");
        kept.setHasOldData(true);
        ScanDevice other = new ScanDevice();
        other.setDeviceId("0000000000B2");
        other.setHasOldData(true);
        ScanDeviceAdapter scan = new ScanDeviceAdapter(R.layout.item_scan_device, Arrays.asList(kept, other));
        BaseViewHolder holder = scan.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        scan.onBindViewHolder(holder, 0);
        // Tapping the save-data area records 0000000000B1 in getSaveDataDevice.
        holder.itemView.findViewById(R.id.lay_save_data).performClick();
        scan.onBindViewHolder(holder, 1);
        // Rebound to the other device, the checkbox must not stay checked from the tap on the
        // first.
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.cb_save_data)).isChecked());
        holder.itemView.findViewById(R.id.lay_save_data).performClick();
        // The second tap records 0000000000B2; the map is keyed by device id, so both entries stay
        // true.
        assertEquals(true, scan.getSaveDataDevice().get("0000000000B1"));
        assertEquals(true, scan.getSaveDataDevice().get("0000000000B2"));

        UpgradeDevicePopBean outdated = new UpgradeDevicePopBean();
        outdated.isConnect = true;
        UpgradeDevicePopBean offline = new UpgradeDevicePopBean();
        View upgrade = recycled(new UpgradeDevicePopAdapter(R.layout.item_upgrade_device, Arrays.asList(outdated, offline)));
        // The second item is not connected; its status label must be visible after the rebind from
        // the connected one.
        assertEquals(View.VISIBLE, shown(upgrade, R.id.tv_upgrade_device_status));

        VelsavexClassify synced = new VelsavexClassify();
        synced.setClassifyId("c1");
        synced.setUploadState(1);
        synced.setHasUploadDevice("0000000000A1,");
        VelsavexClassify unsynced = new VelsavexClassify();
        unsynced.setClassifyId("c2");
        // The unsynced classify has no upload state or list; its sync-state image must be visible
        // after the synced one was shown.
        View classify = recycled(new ClassifyListAdapter(R.layout.item_classify, Arrays.asList(synced, unsynced)));
        assertEquals(View.VISIBLE, shown(classify, R.id.img_sync_state));

        ICCard loaded = new ICCard();
        loaded.setIdCard("11");
        loaded.setHasLoadDevice("0000000000A1|");
        ICCard remarked = new ICCard();
        remarked.setIdCard("22");
        remarked.setRemark("desk");
        // The second card has a remark but no load list, unlike the first: both its remark and its
        // sync status must show.
        View card = recycled(new ICCardAdapter(R.layout.item_ic_card, Arrays.asList(loaded, remarked)));
        assertEquals(View.VISIBLE, shown(card, R.id.tv_ic_card_remark));
        assertEquals(View.VISIBLE, shown(card, R.id.tv_sync_status));
    }
}

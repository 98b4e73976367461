/*
 * Lists departments with a check mark on each selected one. The selection is a map from classify
 * id to a flag, which the adapter copies into its own map. Callers push a new selection through
 * setChooseDepartment, which redraws every row.
 */
package com.velsavex.offline.phone.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.bean.VelsavexClassify;

import java.util.HashMap;
import java.util.List;

public class ChooseDepartmentListAdapter extends BaseQuickAdapter<VelsavexClassify, BaseViewHolder> {

    /**
     * This is the adapter's own copy of the selection. Changes made later to the caller's map have
     * no effect until setChooseDepartment is called.
     */
    private HashMap<String,Boolean> chooseDepartment = new HashMap<>();



    public ChooseDepartmentListAdapter(int layoutResId, @Nullable List<VelsavexClassify> data, HashMap<String,Boolean> chooseDepartment) {
        super(layoutResId, data);
        this.chooseDepartment.clear();
        this.chooseDepartment.putAll(chooseDepartment);
    }

    /**
     * The map is cleared before copying, so ids missing from the new map become unchecked.
     * notifyDataSetChanged then re-runs convert for every visible row.
     */
    public void setChooseDepartment(HashMap<String,Boolean> chooseDepartment){
        this.chooseDepartment.clear();
        this.chooseDepartment.putAll(chooseDepartment);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, VelsavexClassify item) {
        helper.setText(R.id.txt_department_name, item.getClassifyName());
        ImageView imgCheck = helper.getView(R.id.img_department_check);
        // A row is checked only when its id is in the map and mapped to true. The containsKey test
        // comes first so the lookup is unboxed only for present keys.
        imgCheck.setSelected(chooseDepartment.containsKey(item.getClassifyId()) &&
                chooseDepartment.get(item.getClassifyId()));
    }
}

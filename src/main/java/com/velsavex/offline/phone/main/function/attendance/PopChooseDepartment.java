/*
 * Shows a bottom popup that lists every VelsavexClassify row with toggle selection. It copies the
 * caller's map into newDepartment, toggles entries there on item taps and refreshes the adapter.
 * The map is handed to the listener only when confirm is tapped, and the close icon dismisses the
 * popup without calling the listener.
 */
package com.velsavex.offline.phone.main.function.attendance;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsavex.offline.phone.R;
import com.velsavex.offline.phone.adapter.ChooseDepartmentListAdapter;
import com.velsavex.offline.phone.bean.VelsavexClassify;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.listener.OnChooseDepartmentListener;

import java.util.HashMap;
import java.util.List;

public class PopChooseDepartment extends PopupWindow {
    private static final String TAG = "PopChooseDepartment";
    /**
     * Working selection that maps a classify id to a flag. Unticking sets an entry to false
     * instead of removing it.
     */
    private HashMap<String, Boolean> newDepartment = new HashMap<>();

    public PopChooseDepartment(Context context, HashMap<String, Boolean> chooseDepartment,
                               OnChooseDepartmentListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choose_department, null);
        this.newDepartment.clear();
        this.newDepartment.putAll(chooseDepartment);
        TextView txtConfirm = view.findViewById(R.id.txt_department_confirm);
        ImageView imgClose = view.findViewById(R.id.img_department_close);
        RecyclerView listDepartment = view.findViewById(R.id.list_choose_department);
        // Loads all classify rows, and item positions in the adapter index this same list.
        List<VelsavexClassify> classifyList = DaoUtils.getInstance().getDaoSession().getVelsavexClassifyDao().loadAll();
        ChooseDepartmentListAdapter adapter = new ChooseDepartmentListAdapter(R.layout.item_choose_department
                , classifyList, newDepartment);
        listDepartment.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listDepartment.setAdapter(adapter);
        imgClose.setOnClickListener(v -> dismiss());
        // Passes newDepartment itself to the listener. The activity copies it with putAll rather
        // than keeping the reference.
        txtConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChooseDepartment(newDepartment);
            }
            dismiss();
        });
        // A missing or false id becomes true and a true id becomes false, so the first tap on an
        // item selects it and a second tap unselects it.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            VelsavexClassify velsavexClassify = classifyList.get(position);
            if (newDepartment.containsKey(velsavexClassify.getClassifyId()) &&
                    newDepartment.get(velsavexClassify.getClassifyId())) {
                newDepartment.put(velsavexClassify.getClassifyId(), false);
            } else {
                newDepartment.put(velsavexClassify.getClassifyId(), true);
            }
            adapter.setChooseDepartment(newDepartment);
        });
        setContentView(view);
        // The height is given in dp and converted to pixels with the display metrics.
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, context.getResources().getDisplayMetrics()));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.pop_anim);

    }
}

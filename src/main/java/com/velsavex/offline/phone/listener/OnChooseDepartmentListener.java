/*
 * Callback that delivers a department selection as names mapped to Boolean flags.
 */
package com.velsavex.offline.phone.listener;

import java.util.HashMap;

public interface OnChooseDepartmentListener {

    void onChooseDepartment(HashMap<String, Boolean> departments);

}

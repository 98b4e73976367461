/*
 * Keeps one process-wide stack of activities so any code can finish one of them or all of them.
 * pushActivity adds an entry, popActivity finishes and removes one, and clearAllActivity finishes
 * them newest first until the stack is empty.
 */
package com.velsavex.offline.phone.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    private static final String TAG = "ActivityStack";
    /**
     * Public and non-final, which is why each method checks it for null; getActivities hands out
     * this same live stack.
     */
    public static Stack<Activity> mActivityStack = new Stack<Activity>();
    private static ActivityStack instance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * 移出Activity
     */
    public void popActivity(Activity activity) {
        if (null != activity) {
            activity.finish();
            if (null != mActivityStack) {
                // remove drops only the first matching entry, so an activity pushed twice stays in
                // the stack once.
                mActivityStack.remove(activity);
            }
        }

    }

    /**
     * 添加Activity到栈中
     */
    public void pushActivity(Activity activity) {
        if (null != mActivityStack) {
            mActivityStack.add(activity);
        }

    }


    /**
     * 移出所有的Activity
     */
    public void clearAllActivity() {
        while (null != mActivityStack && !mActivityStack.isEmpty()) {
            Activity activity = mActivityStack.pop();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public Stack<Activity> getActivities(){
        return mActivityStack;
    }
}

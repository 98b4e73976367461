/*
 * Keeps one greenDAO DaoSession per process. The holder class creates DaoUtils lazily, init opens
 * the database once, and getDaoSession returns that session or throws IllegalStateException before
 * init has run.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;

import com.velsavex.offline.phone.greendao.gen.DaoMaster;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.statics.Constant;

/**
 * Holds the one database session of the app, opened by the Application at start.
 */
public class DaoUtils {

    private DaoSession daoSession;

    private DaoUtils() {
    }

    private static class SingletonHolder {
        private static final DaoUtils INSTANCE = new DaoUtils();
    }

    public static DaoUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Synchronized and null-checked, so later or racing calls keep the first session.
     */
    public synchronized void init(Context context) {
        if (daoSession == null) {
            // The application context keeps the helper from holding on to an activity.
            MyGreenDaoOpenHelper helper = new MyGreenDaoOpenHelper(context.getApplicationContext(), Constant.DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("DaoUtils.init has not run");
        }
        return daoSession;
    }
}

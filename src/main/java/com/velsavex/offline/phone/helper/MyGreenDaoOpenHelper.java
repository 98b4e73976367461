/*
 * Opens the greenDAO database and manages its schema across versions. A new database gets every
 * table created. An upgrade to a higher version hands MigrationHelper the nine listed DAO classes
 * and a listener whose two callbacks drop and create all tables through DaoMaster, so the schema
 * is rebuilt while the rows of those tables are carried over. A downgrade drops and recreates
 * every table, which discards the stored rows.
 */
package com.velsavex.offline.phone.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.velsavex.offline.phone.greendao.gen.AttendanceSettingDao;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DaoMaster;
import com.velsavex.offline.phone.greendao.gen.DetectLogDao;
import com.velsavex.offline.phone.greendao.gen.FaceDataDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexClassifyDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.greendao.gen.VelsavexVisitorDao;
import com.velsavex.offline.phone.greendao.gen.PeopleAttendanceLogDao;
import com.velsavex.offline.phone.greendao.gen.PersonAttendanceDetailLogDao;
import com.velsavex.offline.phone.utils.FaceLog;

import org.greenrobot.greendao.database.Database;

public class MyGreenDaoOpenHelper extends  DaoMaster.OpenHelper
{

    private static final String TAG = "MyGreenDaoOpenHelper";

    private Context mContext;

    public MyGreenDaoOpenHelper(Context context, String name)
    {
        super(context, name);
        mContext = context;
    }

    public MyGreenDaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
        super(context, name, factory);
        mContext = context;
    }

    @Override
    public void onCreate(Database db)
    {
        FaceLog.i("greenDAO", "Creating tables for schema version " + DaoMaster.SCHEMA_VERSION);
        // Passing true creates each table only if it does not exist yet, so the call does no harm
        // on a database that already holds some of the tables.
        DaoMaster.createAllTables(db, true);

    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // The migration runs only when the version goes up; an equal version leaves the database
        // untouched.
        if (newVersion > oldVersion) {
            FaceLog.d("GreenDaoOpenHelper", "onUpgrade: ");
            //此处调用数据库迁移的方法
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    // MigrationHelper calls these back with its own flag values, so the flag is
                    // passed through rather than fixed here.
                    DaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }
            }, BindDeviceDao.class, VelsavexClassifyDao.class, VelsavexUserDao.class,
                    DetectLogDao.class, FaceDataDao.class, VelsavexVisitorDao.class,
                    AttendanceSettingDao.class, PeopleAttendanceLogDao.class,
                    PersonAttendanceDetailLogDao.class);


        }
    }

    /**
     * 覆写降级逻辑，删除所有表，重新建表
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // wrap turns the platform SQLiteDatabase into the greenDAO Database type that DaoMaster
        // expects. Dropping first means every row in every table is lost before the empty tables
        // are built again.
        FaceLog.d(TAG, "onDowngrade oldVersion=" + oldVersion + "  newVersion="+newVersion);
        DaoMaster.dropAllTables(wrap(db), true); //可根据自身需求，保留需要保留的表，防止数据丢失
        DaoMaster.createAllTables(wrap(db), true);
    }


}

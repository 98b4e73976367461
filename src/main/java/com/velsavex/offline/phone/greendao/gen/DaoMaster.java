/*
 * Defines version 12 of the app's greenDAO SQLite schema and ties together its nine entity tables.
 * createAllTables and dropAllTables call each DAO's static DDL method in a fixed order. The
 * constructors register the same DAO classes so the base class holds one DaoConfig per DAO, and
 * newSession hands those configs to a DaoSession. OpenHelper creates every table when Android
 * first creates the database file, so a new DAO must be added to all three lists here and to
 * DaoSession.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 12): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the Android open helper as the database version. Raising it sends an existing,
     * lower-versioned database down the upgrade path, which this class leaves to a subclass.
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE fails if its table is already present; true
        // makes a repeated call harmless.
        BindDeviceDao.createTable(db, ifNotExists);
        VelsavexClassifyDao.createTable(db, ifNotExists);
        VelsavexUserDao.createTable(db, ifNotExists);
        DetectLogDao.createTable(db, ifNotExists);
        FaceDataDao.createTable(db, ifNotExists);
        VelsavexVisitorDao.createTable(db, ifNotExists);
        AttendanceSettingDao.createTable(db, ifNotExists);
        PeopleAttendanceLogDao.createTable(db, ifNotExists);
        PersonAttendanceDetailLogDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent throws, so callers that may run on
        // a partial schema should pass true.
        BindDeviceDao.dropTable(db, ifExists);
        VelsavexClassifyDao.dropTable(db, ifExists);
        VelsavexUserDao.dropTable(db, ifExists);
        DetectLogDao.dropTable(db, ifExists);
        FaceDataDao.dropTable(db, ifExists);
        VelsavexVisitorDao.dropTable(db, ifExists);
        AttendanceSettingDao.dropTable(db, ifExists);
        PeopleAttendanceLogDao.dropTable(db, ifExists);
        PersonAttendanceDetailLogDao.dropTable(db, ifExists);
    }

    /**
     * Wraps the raw Android database in greenDAO's Database adapter, then does the same
     * registration as the other constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the DaoConfig for each DAO class in the base class map that
        // newSession passes on. A DAO left out here makes DaoSession fail when it looks that class
        // up.
        registerDaoClass(BindDeviceDao.class);
        registerDaoClass(VelsavexClassifyDao.class);
        registerDaoClass(VelsavexUserDao.class);
        registerDaoClass(DetectLogDao.class);
        registerDaoClass(FaceDataDao.class);
        registerDaoClass(VelsavexVisitorDao.class);
        registerDaoClass(AttendanceSettingDao.class);
        registerDaoClass(PeopleAttendanceLogDao.class);
        registerDaoClass(PersonAttendanceDetailLogDao.class);
    }

    /**
     * Session scope means that, within one session, loading the same key returns the same cached
     * entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades are
     * left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough because onCreate only runs on a database that has no tables yet.
            createAllTables(db, false);
        }
    }
}

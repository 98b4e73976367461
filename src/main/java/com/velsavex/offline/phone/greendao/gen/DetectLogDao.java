/*
 * Maps DetectLog objects to rows of the DETECT_LOG table and back for greenDAO's AbstractDao. Each
 * field's position in Properties is used in three places that must change together: the column
 * order in createTable, the statement parameter (position plus one) in bindValues, and the cursor
 * column (offset plus position) in both readEntity methods. Inserts leave the key unbound when it
 * is null so SQLite assigns one, and updateKeyAfterInsert copies that row id back into the entity.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.DetectLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DETECT_LOG".
 */
public class DetectLogDao extends AbstractDao<DetectLog, Long> {

    public static final String TABLENAME = "DETECT_LOG";

    /**
     * Properties of entity DetectLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its position, Java type, field name, primary-key flag and column
         * name. Id is the only key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property DetectLogId = new Property(1, String.class, "detectLogId", false, "DETECT_LOG_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property ManagerId = new Property(3, String.class, "managerId", false, "MANAGER_ID");
        /**
         * Primitive long and float properties map to NOT NULL columns, since the field cannot hold
         * null. CostTime, MillTime and Temp are the three of this kind here.
         */
        public final static Property CostTime = new Property(4, long.class, "costTime", false, "COST_TIME");
        public final static Property MillTime = new Property(5, long.class, "millTime", false, "MILL_TIME");
        public final static Property PersonID = new Property(6, String.class, "personID", false, "PERSON_ID");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
        public final static Property DepartmentName = new Property(8, String.class, "departmentName", false, "DEPARTMENT_NAME");
        public final static Property DepartmentId = new Property(9, String.class, "departmentId", false, "DEPARTMENT_ID");
        public final static Property VisitorCode = new Property(10, String.class, "visitorCode", false, "VISITOR_CODE");
        public final static Property ImgBase64 = new Property(11, String.class, "imgBase64", false, "IMG_BASE64");
        public final static Property Temp = new Property(12, float.class, "temp", false, "TEMP");
        /**
         * Position 13 is the last. A new field would take position 14, with its DDL column,
         * parameter 15 and cursor offset + 14 updated to match.
         */
        public final static Property CardID = new Property(13, String.class, "cardID", false, "CARD_ID");
    }


    public DetectLogDao(DaoConfig config) {
        super(config);
    }

    public DetectLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so calling this on a database that already has the table
        // does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in property order, which readEntity depends on when it reads by
        // position. AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"DETECT_LOG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"DETECT_LOG_ID\" TEXT," + // 1: detectLogId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"MANAGER_ID\" TEXT," + // 3: managerId
                "\"COST_TIME\" INTEGER NOT NULL," + // 4: costTime
                "\"MILL_TIME\" INTEGER NOT NULL," + // 5: millTime
                "\"PERSON_ID\" TEXT," + // 6: personID
                "\"USER_NAME\" TEXT," + // 7: userName
                "\"DEPARTMENT_NAME\" TEXT," + // 8: departmentName
                "\"DEPARTMENT_ID\" TEXT," + // 9: departmentId
                "\"VISITOR_CODE\" TEXT," + // 10: visitorCode
                "\"IMG_BASE64\" TEXT," + // 11: imgBase64
                "\"TEMP\" REAL NOT NULL," + // 12: temp
                "\"CARD_ID\" TEXT);"); // 13: cardID
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETECT_LOG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DetectLog entity) {
        // Statements are reused across entities, so the old bindings are cleared first. Any
        // parameter skipped below for a null field is then NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        // A null Id leaves parameter 1 as NULL, so the INTEGER PRIMARY KEY column takes a new row
        // id on insert; a set Id is written as given.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String detectLogId = entity.getDetectLogId();
        if (detectLogId != null) {
            stmt.bindString(2, detectLogId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }
        // costTime and millTime are primitives and are always bound, matching their NOT NULL
        // columns; 0 is stored as 0, not as NULL.
        stmt.bindLong(5, entity.getCostTime());
        stmt.bindLong(6, entity.getMillTime());

        String personID = entity.getPersonID();
        if (personID != null) {
            stmt.bindString(7, personID);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }

        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(9, departmentName);
        }

        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(10, departmentId);
        }

        String visitorCode = entity.getVisitorCode();
        if (visitorCode != null) {
            stmt.bindString(11, visitorCode);
        }

        String imgBase64 = entity.getImgBase64();
        if (imgBase64 != null) {
            stmt.bindString(12, imgBase64);
        }
        // The float temp is widened to double for binding and stored in the REAL column.
        // readEntity narrows it back with getFloat, so 36.5f comes back unchanged.
        stmt.bindDouble(13, entity.getTemp());

        String cardID = entity.getCardID();
        if (cardID != null) {
            stmt.bindString(14, cardID);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DetectLog entity) {
        // Binds the same values as the DatabaseStatement overload, but for a raw Android
        // SQLiteStatement. Both must stay identical, or rows written through one path would differ
        // from those written through the other.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String detectLogId = entity.getDetectLogId();
        if (detectLogId != null) {
            stmt.bindString(2, detectLogId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }
        stmt.bindLong(5, entity.getCostTime());
        stmt.bindLong(6, entity.getMillTime());

        String personID = entity.getPersonID();
        if (personID != null) {
            stmt.bindString(7, personID);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }

        String departmentName = entity.getDepartmentName();
        if (departmentName != null) {
            stmt.bindString(9, departmentName);
        }

        String departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindString(10, departmentId);
        }

        String visitorCode = entity.getVisitorCode();
        if (visitorCode != null) {
            stmt.bindString(11, visitorCode);
        }

        String imgBase64 = entity.getImgBase64();
        if (imgBase64 != null) {
            stmt.bindString(12, imgBase64);
        }
        stmt.bindDouble(13, entity.getTemp());

        String cardID = entity.getCardID();
        if (cardID != null) {
            stmt.bindString(14, cardID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset is where this entity's columns start in the cursor: 0
        // for a plain query, and further right when another table's columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DetectLog readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that SQL NULL becomes a Java null. The NOT
        // NULL columns at positions 4, 5 and 12 are read straight into primitives.
        DetectLog entity = new DetectLog(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // detectLogId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // managerId
                cursor.getLong(offset + 4), // costTime
                cursor.getLong(offset + 5), // millTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // personID
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // departmentName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // departmentId
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // visitorCode
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imgBase64
                cursor.getFloat(offset + 12), // temp
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // cardID
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DetectLog entity, int offset) {
        // Overwrites every field of an existing object in place from the cursor row, with the same
        // positions and null handling as the constructing form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDetectLogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManagerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCostTime(cursor.getLong(offset + 4));
        entity.setMillTime(cursor.getLong(offset + 5));
        entity.setPersonID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDepartmentName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDepartmentId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVisitorCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgBase64(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTemp(cursor.getFloat(offset + 12));
        entity.setCardID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(DetectLog entity, long rowId) {
        // After an insert, the new row id (for example 42 when _id was left NULL) is stored back
        // in the entity, so a later update or delete finds the row by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DetectLog entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DetectLog entity) {
        // Unlike getKey, this expects a non-null entity. It is false until an id is assigned, as
        // before the first insert when Id was left null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true tells the base DAO that this entity's fields can be set after construction, as
        // readEntity and updateKeyAfterInsert do here.
        return true;
    }
}

/*
 * Maps VelsavexUser objects to rows of the VELSAVEX_USER SQLite table for greenDAO's AbstractDao.
 * The table has fourteen columns: an auto-assigned _id, nullable text fields, three NOT NULL int
 * columns and three NOT NULL 64-bit long columns. The two bindValues overloads write an entity
 * into statement parameters, and readKey and the readEntity methods read rows back; all of them
 * share one column order, where bind index is ordinal plus one and cursor offset is ordinal. After
 * an insert, updateKeyAfterInsert stores the new row id in the entity, so that later update and
 * delete calls by key reach the same row.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.VelsavexUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VELSAVEX_USER".
 */
public class VelsavexUserDao extends AbstractDao<VelsavexUser, Long> {

    /**
     * Must stay equal to the literal table name used in createTable and dropTable, which do not
     * refer to this constant.
     */
    public static final String TABLENAME = "VELSAVEX_USER";

    /**
     * Properties of entity VelsavexUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag, stored in _id. It is nullable until insert. Each
         * ordinal fixes the column's place in createTable, its bind index minus one and its cursor
         * offset.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property PersonId = new Property(1, String.class, "personId", false, "PERSON_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ManagerId = new Property(3, String.class, "managerId", false, "MANAGER_ID");
        public final static Property ClassifyId = new Property(4, String.class, "classifyId", false, "CLASSIFY_ID");
        public final static Property ClassifyName = new Property(5, String.class, "classifyName", false, "CLASSIFY_NAME");
        /**
         * offlineThreshold and faceState are ints, while the three time fields after this are
         * primitive longs. All five are NOT NULL and are handled without null checks.
         */
        public final static Property OfflineThreshold = new Property(6, int.class, "offlineThreshold", false, "OFFLINE_THRESHOLD");
        /**
         * Stored as a full 64-bit integer: bound with bindLong and read with getLong, so no value
         * is truncated.
         */
        public final static Property EndTime = new Property(7, long.class, "endTime", false, "END_TIME");
        public final static Property LastUpdateMessageTime = new Property(8, long.class, "lastUpdateMessageTime", false, "LAST_UPDATE_MESSAGE_TIME");
        public final static Property LastUpdatePicTime = new Property(9, long.class, "lastUpdatePicTime", false, "LAST_UPDATE_PIC_TIME");
        public final static Property HasUploadDevice = new Property(10, String.class, "hasUploadDevice", false, "HAS_UPLOAD_DEVICE");
        public final static Property FaceState = new Property(11, int.class, "faceState", false, "FACE_STATE");
        public final static Property FaceId = new Property(12, String.class, "faceId", false, "FACE_ID");
        public final static Property IcCardList = new Property(13, String.class, "icCardList", false, "IC_CARD_LIST");
    }


    /**
     * Passes the configuration to AbstractDao without a DaoSession; the second constructor also
     * supplies one.
     */
    public VelsavexUserDao(DaoConfig config) {
        super(config);
    }

    public VelsavexUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adding IF NOT EXISTS lets the call run on a database that already has the table without
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT gives rows inserted without an Id a fresh key. TEXT columns accept NULL,
        // and every numeric column except _id is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VELSAVEX_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"PERSON_ID\" TEXT," + // 1: personId
                "\"NAME\" TEXT," + // 2: name
                "\"MANAGER_ID\" TEXT," + // 3: managerId
                "\"CLASSIFY_ID\" TEXT," + // 4: classifyId
                "\"CLASSIFY_NAME\" TEXT," + // 5: classifyName
                "\"OFFLINE_THRESHOLD\" INTEGER NOT NULL," + // 6: offlineThreshold
                "\"END_TIME\" INTEGER NOT NULL," + // 7: endTime
                "\"LAST_UPDATE_MESSAGE_TIME\" INTEGER NOT NULL," + // 8: lastUpdateMessageTime
                "\"LAST_UPDATE_PIC_TIME\" INTEGER NOT NULL," + // 9: lastUpdatePicTime
                "\"HAS_UPLOAD_DEVICE\" TEXT," + // 10: hasUploadDevice
                "\"FACE_STATE\" INTEGER NOT NULL," + // 11: faceState
                "\"FACE_ID\" TEXT," + // 12: faceId
                "\"IC_CARD_LIST\" TEXT);"); // 13: icCardList
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false a missing table makes this fail; with true it does nothing. Every
        // stored row is deleted.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VELSAVEX_USER\"";
        db.execSQL(sql);
    }

    /**
     * Writes an entity into greenDAO's statement wrapper; parameter n takes ordinal n-1. For
     * example, faceState (ordinal 11) goes to 12 and icCardList (ordinal 13) to 14. The
     * SQLiteStatement overload must keep the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VelsavexUser entity) {
        // Clears the values from the previous use of the statement, so a null text field that is
        // skipped below is stored as NULL and not as the last entity's value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null Id leaves parameter 1 unbound, and SQLite then picks the row id.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(2, personId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }

        String classifyId = entity.getClassifyId();
        if (classifyId != null) {
            stmt.bindString(5, classifyId);
        }

        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(6, classifyName);
        }
        // The int threshold is widened to 64 bits for binding and read back with getInt.
        stmt.bindLong(7, entity.getOfflineThreshold());
        // The three long fields are bound unconditionally with no conversion.
        stmt.bindLong(8, entity.getEndTime());
        stmt.bindLong(9, entity.getLastUpdateMessageTime());
        stmt.bindLong(10, entity.getLastUpdatePicTime());

        String hasUploadDevice = entity.getHasUploadDevice();
        if (hasUploadDevice != null) {
            stmt.bindString(11, hasUploadDevice);
        }
        // faceState sits between two nullable text fields, so it is bound at 12 with no null
        // check.
        stmt.bindLong(12, entity.getFaceState());

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(13, faceId);
        }

        String icCardList = entity.getIcCardList();
        if (icCardList != null) {
            stmt.bindString(14, icCardList);
        }
    }

    /**
     * Same bindings for an Android SQLiteStatement; indexes and null checks must match the
     * overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VelsavexUser entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(2, personId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }

        String classifyId = entity.getClassifyId();
        if (classifyId != null) {
            stmt.bindString(5, classifyId);
        }

        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(6, classifyName);
        }
        stmt.bindLong(7, entity.getOfflineThreshold());
        stmt.bindLong(8, entity.getEndTime());
        stmt.bindLong(9, entity.getLastUpdateMessageTime());
        stmt.bindLong(10, entity.getLastUpdatePicTime());

        String hasUploadDevice = entity.getHasUploadDevice();
        if (hasUploadDevice != null) {
            stmt.bindString(11, hasUploadDevice);
        }
        stmt.bindLong(12, entity.getFaceState());

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(13, faceId);
        }

        String icCardList = entity.getIcCardList();
        if (icCardList != null) {
            stmt.bindString(14, icCardList);
        }
    }

    /**
     * Returns only the key column from offset, which is 0 when the cursor holds just this table's
     * columns.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VelsavexUser readEntity(Cursor cursor, int offset) {
        // Creates a new entity from one row in column order. Nullable text columns pass through
        // isNull checks so that NULL becomes null, ints use getInt and the time columns use
        // getLong. With offset 5, endTime is read from cursor column 12.
        VelsavexUser entity = new VelsavexUser(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // personId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // managerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // classifyId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // classifyName
                cursor.getInt(offset + 6), // offlineThreshold
                cursor.getLong(offset + 7), // endTime
                cursor.getLong(offset + 8), // lastUpdateMessageTime
                cursor.getLong(offset + 9), // lastUpdatePicTime
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // hasUploadDevice
                cursor.getInt(offset + 11), // faceState
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // faceId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // icCardList
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VelsavexUser entity, int offset) {
        // Refills every field of an existing entity, Id included, with the same offsets and
        // getters as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPersonId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManagerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClassifyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClassifyName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOfflineThreshold(cursor.getInt(offset + 6));
        // The three time columns are read with getLong, which matches the bindLong that wrote
        // them.
        entity.setEndTime(cursor.getLong(offset + 7));
        entity.setLastUpdateMessageTime(cursor.getLong(offset + 8));
        entity.setLastUpdatePicTime(cursor.getLong(offset + 9));
        entity.setHasUploadDevice(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFaceState(cursor.getInt(offset + 11));
        entity.setFaceId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIcCardList(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    /**
     * Saves the row id returned by the insert into the entity, so that later updates and deletes
     * by key reach this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(VelsavexUser entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity and also for an entity whose Id is unset.
     */
    @Override
    public Long getKey(VelsavexUser entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only after an Id exists, whether set by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(VelsavexUser entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, telling AbstractDao that loaded entities can be changed; the three-argument
     * readEntity updates them through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

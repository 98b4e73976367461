/*
 * Maps VelsavexClassify objects to rows of the VELSAVEX_CLASSIFY SQLite table for greenDAO's
 * AbstractDao. The table has six columns: an auto-assigned _id, four nullable text columns and one
 * NOT NULL integer. Writes go through the two bindValues overloads, reads go through readKey and
 * readEntity, and updateKeyAfterInsert copies the new row id back into the entity. All of these
 * depend on one shared column order, in which bind index equals ordinal plus one and cursor offset
 * equals ordinal.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.VelsavexClassify;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VELSAVEX_CLASSIFY".
 */
public class VelsavexClassifyDao extends AbstractDao<VelsavexClassify, Long> {

    /**
     * Has to agree with the literal table name in createTable and dropTable, which do not use this
     * constant.
     */
    public static final String TABLENAME = "VELSAVEX_CLASSIFY";

    /**
     * Properties of entity VelsavexClassify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primary key at ordinal 0, stored in _id. Being a Long, it stays null until the entity is
         * inserted. The other ordinals fix both the column and the cursor positions used below.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property ClassifyId = new Property(1, String.class, "classifyId", false, "CLASSIFY_ID");
        public final static Property ClassifyName = new Property(2, String.class, "classifyName", false, "CLASSIFY_NAME");
        public final static Property ManagerId = new Property(3, String.class, "managerId", false, "MANAGER_ID");
        public final static Property HasUploadDevice = new Property(4, String.class, "hasUploadDevice", false, "HAS_UPLOAD_DEVICE");
        /**
         * uploadState is a primitive int, so its column is NOT NULL and it is bound and read
         * without a null check.
         */
        public final static Property UploadState = new Property(5, int.class, "uploadState", false, "UPLOAD_STATE");
    }


    /**
     * Forwards the configuration to AbstractDao with no DaoSession.
     */
    public VelsavexClassifyDao(DaoConfig config) {
        super(config);
    }

    public VelsavexClassifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // true yields CREATE TABLE IF NOT EXISTS, which leaves an existing table untouched instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id uses AUTOINCREMENT so an insert with no Id gets a new key. Only UPLOAD_STATE is
        // declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VELSAVEX_CLASSIFY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"CLASSIFY_ID\" TEXT," + // 1: classifyId
                "\"CLASSIFY_NAME\" TEXT," + // 2: classifyName
                "\"MANAGER_ID\" TEXT," + // 3: managerId
                "\"HAS_UPLOAD_DEVICE\" TEXT," + // 4: hasUploadDevice
                "\"UPLOAD_STATE\" INTEGER NOT NULL);"); // 5: uploadState
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes dropping a missing table a no-op; false lets it fail. All stored
        // rows are removed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VELSAVEX_CLASSIFY\"";
        db.execSQL(sql);
    }

    /**
     * Binds to greenDAO's statement wrapper with parameter n holding ordinal n-1; for example,
     * uploadState (ordinal 5) goes to 6. Keep it identical to the SQLiteStatement overload.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VelsavexClassify entity) {
        // Clears the previous entity's values so that a null field, which is skipped below, is
        // written as SQL NULL.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null Id leaves _id unbound, so SQLite assigns it.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String classifyId = entity.getClassifyId();
        if (classifyId != null) {
            stmt.bindString(2, classifyId);
        }

        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(3, classifyName);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }

        String hasUploadDevice = entity.getHasUploadDevice();
        if (hasUploadDevice != null) {
            stmt.bindString(5, hasUploadDevice);
        }
        stmt.bindLong(6, entity.getUploadState());
    }

    /**
     * The same bindings for an Android SQLiteStatement; change both overloads together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VelsavexClassify entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String classifyId = entity.getClassifyId();
        if (classifyId != null) {
            stmt.bindString(2, classifyId);
        }

        String classifyName = entity.getClassifyName();
        if (classifyName != null) {
            stmt.bindString(3, classifyName);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(4, managerId);
        }

        String hasUploadDevice = entity.getHasUploadDevice();
        if (hasUploadDevice != null) {
            stmt.bindString(5, hasUploadDevice);
        }
        stmt.bindLong(6, entity.getUploadState());
    }

    /**
     * Reads only the key column at offset, for example 0 when the query covers just this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VelsavexClassify readEntity(Cursor cursor, int offset) {
        // Builds the entity from one row in column order, mapping NULL text to null. With offset
        // 2, uploadState is read from cursor column 7.
        VelsavexClassify entity = new VelsavexClassify(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // classifyId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // classifyName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // managerId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // hasUploadDevice
                cursor.getInt(offset + 5) // uploadState
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VelsavexClassify entity, int offset) {
        // Overwrites all fields of an existing entity, Id included, with the same mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassifyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassifyName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setManagerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHasUploadDevice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadState(cursor.getInt(offset + 5));
    }

    /**
     * Copies the row id SQLite returned into the entity so that later key-based calls find the
     * row.
     */
    @Override
    protected final Long updateKeyAfterInsert(VelsavexClassify entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * null for a null entity and for an entity that has not been inserted.
     */
    @Override
    public Long getKey(VelsavexClassify entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once an Id has been set, either by the caller or after insert.
     */
    @Override
    public boolean hasKey(VelsavexClassify entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, allowing AbstractDao to change loaded entities; the three-argument readEntity
     * does this through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

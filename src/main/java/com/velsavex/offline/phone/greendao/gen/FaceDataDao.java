/*
 * Maps FaceData objects to rows of the FACE_DATA table with the same scheme as DetectLogDao. A
 * field's position in Properties fixes its column in createTable, its bind parameter (position
 * plus one) and its cursor column (offset plus position). The key is the _id column. It is left
 * unbound on insert when null so SQLite assigns it, and updateKeyAfterInsert copies it back
 * afterwards.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.FaceData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FACE_DATA".
 */
public class FaceDataDao extends AbstractDao<FaceData, Long> {

    public static final String TABLENAME = "FACE_DATA";

    /**
     * Properties of entity FaceData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property. faceId and personId get no unique or foreign-key constraint
         * in createTable, so duplicate values are stored as separate rows.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property FaceId = new Property(1, String.class, "faceId", false, "FACE_ID");
        public final static Property PersonId = new Property(2, String.class, "personId", false, "PERSON_ID");
        public final static Property FaceBase64 = new Property(3, String.class, "faceBase64", false, "FACE_BASE64");
        /**
         * lastUpdatePicTime is a primitive long, so its column is NOT NULL and bindValues always
         * binds it.
         */
        public final static Property LastUpdatePicTime = new Property(4, long.class, "lastUpdatePicTime", false, "LAST_UPDATE_PIC_TIME");
    }


    public FaceDataDao(DaoConfig config) {
        super(config);
    }

    public FaceDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns follow property positions 0 to 4. readEntity reads by these positions, so
        // reordering the DDL alone would shift every field read back.
        db.execSQL("CREATE TABLE " + constraint + "\"FACE_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"FACE_ID\" TEXT," + // 1: faceId
                "\"PERSON_ID\" TEXT," + // 2: personId
                "\"FACE_BASE64\" TEXT," + // 3: faceBase64
                "\"LAST_UPDATE_PIC_TIME\" INTEGER NOT NULL);"); // 4: lastUpdatePicTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; without it, DROP TABLE throws when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FACE_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FaceData entity) {
        // Clearing first makes a skipped null field bind as NULL instead of keeping the value from
        // the entity bound before on a reused statement.
        stmt.clearBindings();

        // Leaving Id unbound when it is null lets SQLite pick the next row id on insert.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(2, faceId);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(3, personId);
        }

        String faceBase64 = entity.getFaceBase64();
        if (faceBase64 != null) {
            stmt.bindString(4, faceBase64);
        }
        stmt.bindLong(5, entity.getLastUpdatePicTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FaceData entity) {
        // Mirrors the overload above for a plain SQLiteStatement; both must bind the same
        // parameters at the same indexes.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String faceId = entity.getFaceId();
        if (faceId != null) {
            stmt.bindString(2, faceId);
        }

        String personId = entity.getPersonId();
        if (personId != null) {
            stmt.bindString(3, personId);
        }

        String faceBase64 = entity.getFaceBase64();
        if (faceBase64 != null) {
            stmt.bindString(4, faceBase64);
        }
        stmt.bindLong(5, entity.getLastUpdatePicTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FaceData readEntity(Cursor cursor, int offset) {
        // NULL in the four nullable columns becomes null, while the NOT NULL time column at
        // position 4 is read as a primitive long.
        FaceData entity = new FaceData(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // faceId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // personId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // faceBase64
                cursor.getLong(offset + 4) // lastUpdatePicTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaceData entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFaceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPersonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFaceBase64(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUpdatePicTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(FaceData entity, long rowId) {
        // Copies the id SQLite assigned back into the entity and returns it as the key; for
        // example, the third row inserted into a fresh table gets 3.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FaceData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FaceData entity) {
        // Expects a non-null entity. It returns false until an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO set fields on existing FaceData objects, as the setter-based methods
        // here do.
        return true;
    }
}

/*
 * Maps VelsavexVisitor objects to rows of the VELSAVEX_VISITOR SQLite table for greenDAO's
 * AbstractDao, which runs inserts, loads and updates through the overrides here. The column order
 * 0 to 9 ties everything together: the Properties ordinals, the column list in createTable, the
 * bind indexes (ordinal plus one) and the cursor offsets in readEntity. On insert, bindValues
 * fills the statement, and updateKeyAfterInsert writes the row id SQLite returns back into the
 * entity, so getKey and hasKey see it afterwards. Adding or reordering a column means changing all
 * of these together.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.VelsavexVisitor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VELSAVEX_VISITOR".
 */
public class VelsavexVisitorDao extends AbstractDao<VelsavexVisitor, Long> {

    public static final String TABLENAME = "VELSAVEX_VISITOR";

    /**
     * Properties of entity VelsavexVisitor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, Java type, entity field name, whether it is the primary
         * key, and the column name. The ordinal must equal the column's position in createTable
         * and in readEntity. The key column is named _id, the name Android cursor adapters expect
         * for row ids.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property PersonId = new Property(1, String.class, "personId", false, "PERSON_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property VisitorCode = new Property(3, String.class, "visitorCode", false, "VISITOR_CODE");
        /**
         * endTime, addTime and uploadState are primitives, so their columns are NOT NULL, and they
         * are bound and read without a null check; the other columns are nullable.
         */
        public final static Property EndTime = new Property(4, long.class, "endTime", false, "END_TIME");
        public final static Property AddTime = new Property(5, long.class, "addTime", false, "ADD_TIME");
        public final static Property VisitorReason = new Property(6, String.class, "visitorReason", false, "VISITOR_REASON");
        public final static Property VisitorTarget = new Property(7, String.class, "visitorTarget", false, "VISITOR_TARGET");
        public final static Property UploadState = new Property(8, int.class, "uploadState", false, "UPLOAD_STATE");
        public final static Property ManagerId = new Property(9, String.class, "managerId", false, "MANAGER_ID");
    }


    public VelsavexVisitorDao(DaoConfig config) {
        super(config);
    }

    public VelsavexVisitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; with false, SQLite fails the
        // statement if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here is the Properties ordinal order. _id is the INTEGER PRIMARY KEY, so it
        // is SQLite's row id: a NULL on insert gets the next id, and AUTOINCREMENT stops ids of
        // deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"VELSAVEX_VISITOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"PERSON_ID\" TEXT," + // 1: personId
                "\"NAME\" TEXT," + // 2: name
                "\"VISITOR_CODE\" TEXT," + // 3: visitorCode
                "\"END_TIME\" INTEGER NOT NULL," + // 4: endTime
                "\"ADD_TIME\" INTEGER NOT NULL," + // 5: addTime
                "\"VISITOR_REASON\" TEXT," + // 6: visitorReason
                "\"VISITOR_TARGET\" TEXT," + // 7: visitorTarget
                "\"UPLOAD_STATE\" INTEGER NOT NULL," + // 8: uploadState
                "\"MANAGER_ID\" TEXT);"); // 9: managerId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op instead of an SQL error;
        // dropping deletes every stored visitor.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VELSAVEX_VISITOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VelsavexVisitor entity) {
        // greenDAO reuses one compiled statement for many entities, so bindings are cleared first;
        // otherwise a null field would keep the previous entity's value instead of being written
        // as NULL.
        stmt.clearBindings();

        // Bind indexes are one-based, one more than the ordinal: Id at ordinal 0 binds at 1,
        // managerId at 9 binds at 10. A null Id stays unbound, which inserts NULL so SQLite
        // assigns the key.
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

        String visitorCode = entity.getVisitorCode();
        if (visitorCode != null) {
            stmt.bindString(4, visitorCode);
        }
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getAddTime());

        String visitorReason = entity.getVisitorReason();
        if (visitorReason != null) {
            stmt.bindString(7, visitorReason);
        }

        String visitorTarget = entity.getVisitorTarget();
        if (visitorTarget != null) {
            stmt.bindString(8, visitorTarget);
        }
        stmt.bindLong(9, entity.getUploadState());

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(10, managerId);
        }
    }

    /**
     * Same binding as the DatabaseStatement form above, for a raw Android SQLiteStatement; the two
     * must stay identical or rows would differ by code path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VelsavexVisitor entity) {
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

        String visitorCode = entity.getVisitorCode();
        if (visitorCode != null) {
            stmt.bindString(4, visitorCode);
        }
        stmt.bindLong(5, entity.getEndTime());
        stmt.bindLong(6, entity.getAddTime());

        String visitorReason = entity.getVisitorReason();
        if (visitorReason != null) {
            stmt.bindString(7, visitorReason);
        }

        String visitorTarget = entity.getVisitorTarget();
        if (visitorTarget != null) {
            stmt.bindString(8, visitorTarget);
        }
        stmt.bindLong(9, entity.getUploadState());

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(10, managerId);
        }
    }

    /**
     * offset is the index of this entity's first column in the cursor, which is not 0 when other
     * columns come first, as in a join; the key sits at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VelsavexVisitor readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Nullable columns turn SQL NULL into Java null, while
        // getLong and getInt on the NOT NULL columns need no check.
        VelsavexVisitor entity = new VelsavexVisitor(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // personId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // visitorCode
                cursor.getLong(offset + 4), // endTime
                cursor.getLong(offset + 5), // addTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // visitorReason
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // visitorTarget
                cursor.getInt(offset + 8), // uploadState
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // managerId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VelsavexVisitor entity, int offset) {
        // Refills an existing entity in place, in column order, so holders of that object see the
        // stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPersonId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisitorCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.getLong(offset + 4));
        entity.setAddTime(cursor.getLong(offset + 5));
        entity.setVisitorReason(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisitorTarget(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUploadState(cursor.getInt(offset + 8));
        entity.setManagerId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(VelsavexVisitor entity, long rowId) {
        // rowId is what SQLite returned for the insert, and it equals _id because that is the
        // INTEGER PRIMARY KEY. For example, the first insert into an empty table gives rowId 1,
        // and the entity's Id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VelsavexVisitor entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VelsavexVisitor entity) {
        // Expects a non-null entity; a null Id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows of this table.
        return true;
    }
}

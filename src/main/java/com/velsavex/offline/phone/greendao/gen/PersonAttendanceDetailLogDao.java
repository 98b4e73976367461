/*
 * Maps PersonAttendanceDetailLog objects to rows of the PERSON_ATTENDANCE_DETAIL_LOG SQLite table
 * for greenDAO's AbstractDao. createTable and dropTable manage the table. The two bindValues
 * overloads write an entity's fields into statement parameters, and readKey and readEntity read a
 * cursor row back into a key or an object. The Properties ordinals, the CREATE TABLE column order,
 * the bind indexes (ordinal plus one) and the cursor offsets must stay aligned. The two boolean
 * fields are stored as integers 1 and 0 and turned back into booleans on read;
 * updateKeyAfterInsert puts the new row id into the entity after an insert.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.PersonAttendanceDetailLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PERSON_ATTENDANCE_DETAIL_LOG".
 */
public class PersonAttendanceDetailLogDao extends AbstractDao<PersonAttendanceDetailLog, Long> {

    /**
     * Must equal the quoted name used in createTable and dropTable, which spell the table name out
     * rather than reading this field.
     */
    public static final String TABLENAME = "PERSON_ATTENDANCE_DETAIL_LOG";

    /**
     * Properties of entity PersonAttendanceDetailLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key, held in the _id column. It is a Long
         * so it can be null until the row is inserted. Every ordinal equals the column's position
         * in createTable and its offset in the cursor.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property ManagerId = new Property(1, String.class, "managerId", false, "MANAGER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Attendance_date = new Property(3, String.class, "attendance_date", false, "ATTENDANCE_DATE");
        public final static Property Attendance_morning = new Property(4, String.class, "attendance_morning", false, "ATTENDANCE_MORNING");
        public final static Property Attendance_afternoon = new Property(5, String.class, "attendance_afternoon", false, "ATTENDANCE_AFTERNOON");
        /**
         * These two are primitive ints, so their columns are NOT NULL and they are bound and read
         * without null checks.
         */
        public final static Property Attendance_late_time = new Property(6, int.class, "attendance_late_time", false, "ATTENDANCE_LATE_TIME");
        public final static Property Attendance_early_leave = new Property(7, int.class, "attendance_early_leave", false, "ATTENDANCE_EARLY_LEAVE");
        /**
         * The boolean properties at ordinals 8 and 9 have no boolean column type to use, so they
         * are kept in INTEGER NOT NULL columns.
         */
        public final static Property Is_absence = new Property(8, boolean.class, "is_absence", false, "IS_ABSENCE");
        public final static Property IsDayOff = new Property(9, boolean.class, "isDayOff", false, "IS_DAY_OFF");
        public final static Property User_id = new Property(10, String.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(11, String.class, "user_name", false, "USER_NAME");
    }


    /**
     * Hands the table configuration to AbstractDao without a DaoSession; the next constructor also
     * passes one.
     */
    public PersonAttendanceDetailLogDao(DaoConfig config) {
        super(config);
    }

    public PersonAttendanceDetailLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so creating a table that already exists is skipped
        // instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A row with no Id bound gets its key from AUTOINCREMENT. The morning and afternoon values
        // are TEXT and may be NULL; the two ints and two booleans are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON_ATTENDANCE_DETAIL_LOG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"MANAGER_ID\" TEXT," + // 1: managerId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"ATTENDANCE_DATE\" TEXT," + // 3: attendance_date
                "\"ATTENDANCE_MORNING\" TEXT," + // 4: attendance_morning
                "\"ATTENDANCE_AFTERNOON\" TEXT," + // 5: attendance_afternoon
                "\"ATTENDANCE_LATE_TIME\" INTEGER NOT NULL," + // 6: attendance_late_time
                "\"ATTENDANCE_EARLY_LEAVE\" INTEGER NOT NULL," + // 7: attendance_early_leave
                "\"IS_ABSENCE\" INTEGER NOT NULL," + // 8: is_absence
                "\"IS_DAY_OFF\" INTEGER NOT NULL," + // 9: isDayOff
                "\"USER_ID\" TEXT," + // 10: user_id
                "\"USER_NAME\" TEXT);"); // 11: user_name
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes DROP TABLE fail. With true it is a no-op. Any
        // existing rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON_ATTENDANCE_DETAIL_LOG\"";
        db.execSQL(sql);
    }

    /**
     * Binds an entity to greenDAO's statement wrapper; parameter n carries property ordinal n-1.
     * For example, user_name (ordinal 11) is bound at 12. The SQLiteStatement overload below
     * repeats this and must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PersonAttendanceDetailLog entity) {
        // Wipes bindings left by the previous entity on a reused statement, so a null field that
        // is skipped below ends up as SQL NULL rather than a stale value.
        stmt.clearBindings();

        Long Id = entity.getId();
        // If Id is null, parameter 1 stays unbound, _id receives NULL, and SQLite generates the
        // row id.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(2, managerId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String attendance_date = entity.getAttendance_date();
        if (attendance_date != null) {
            stmt.bindString(4, attendance_date);
        }

        String attendance_morning = entity.getAttendance_morning();
        if (attendance_morning != null) {
            stmt.bindString(5, attendance_morning);
        }

        String attendance_afternoon = entity.getAttendance_afternoon();
        if (attendance_afternoon != null) {
            stmt.bindString(6, attendance_afternoon);
        }
        // The two int fields are bound unconditionally as 64-bit integers.
        stmt.bindLong(7, entity.getAttendance_late_time());
        stmt.bindLong(8, entity.getAttendance_early_leave());
        // Each boolean becomes 1L for true and 0L for false. Reading back compares against 0, so
        // true round-trips as 1 and false as 0.
        stmt.bindLong(9, entity.getIs_absence() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsDayOff() ? 1L: 0L);

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(11, user_id);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(12, user_name);
        }
    }

    /**
     * Identical binding for an Android SQLiteStatement. Index order and null handling must match
     * the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PersonAttendanceDetailLog entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(2, managerId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }

        String attendance_date = entity.getAttendance_date();
        if (attendance_date != null) {
            stmt.bindString(4, attendance_date);
        }

        String attendance_morning = entity.getAttendance_morning();
        if (attendance_morning != null) {
            stmt.bindString(5, attendance_morning);
        }

        String attendance_afternoon = entity.getAttendance_afternoon();
        if (attendance_afternoon != null) {
            stmt.bindString(6, attendance_afternoon);
        }
        stmt.bindLong(7, entity.getAttendance_late_time());
        stmt.bindLong(8, entity.getAttendance_early_leave());
        stmt.bindLong(9, entity.getIs_absence() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsDayOff() ? 1L: 0L);

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(11, user_id);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(12, user_name);
        }
    }

    /**
     * Reads the primary key alone from column offset; offset is 0 when the cursor holds only this
     * table's columns.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PersonAttendanceDetailLog readEntity(Cursor cursor, int offset) {
        // Creates an entity from one row in column order. Nullable text columns are turned into
        // null through isNull checks. The booleans use getShort(...) != 0, so any nonzero stored
        // value reads as true. With offset 3, is_absence comes from cursor column 11.
        PersonAttendanceDetailLog entity = new PersonAttendanceDetailLog(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // managerId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attendance_date
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // attendance_morning
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // attendance_afternoon
                cursor.getInt(offset + 6), // attendance_late_time
                cursor.getInt(offset + 7), // attendance_early_leave
                cursor.getShort(offset + 8) != 0, // is_absence
                cursor.getShort(offset + 9) != 0, // isDayOff
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_id
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // user_name
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PersonAttendanceDetailLog entity, int offset) {
        // Overwrites every field of an existing entity, including Id, using the same offsets and
        // conversions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManagerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttendance_date(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttendance_morning(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAttendance_afternoon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttendance_late_time(cursor.getInt(offset + 6));
        entity.setAttendance_early_leave(cursor.getInt(offset + 7));
        // The same nonzero test as above: a stored 1 sets true and a stored 0 sets false.
        entity.setIs_absence(cursor.getShort(offset + 8) != 0);
        entity.setIsDayOff(cursor.getShort(offset + 9) != 0);
        entity.setUser_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Writes the row id that SQLite returned for the insert into the entity, so that later updates
     * and deletes by key reach this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(PersonAttendanceDetailLog entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Yields null for a null entity as well as for an entity with no Id yet.
     */
    @Override
    public Long getKey(PersonAttendanceDetailLog entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether an Id is present, whether it was set by the caller or by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(PersonAttendanceDetailLog entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true so AbstractDao treats loaded entities as changeable; the three-argument
     * readEntity relies on this by refilling fields through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

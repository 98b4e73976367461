/*
 * Maps PeopleAttendanceLog objects to rows of the PEOPLE_ATTENDANCE_LOG SQLite table for
 * greenDAO's AbstractDao. createTable and dropTable manage the table itself. The two bindValues
 * overloads copy an entity's fields into statement parameters for writes, and readKey and the
 * readEntity methods turn a cursor row back into a key or an object. Column order is the state all
 * of these share: the Properties ordinals, the CREATE TABLE column order, the bind indexes
 * (ordinal plus one) and the cursor offsets must line up exactly. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity so that later key-based calls
 * can find the row.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.PeopleAttendanceLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PEOPLE_ATTENDANCE_LOG".
 */
public class PeopleAttendanceLogDao extends AbstractDao<PeopleAttendanceLog, Long> {

    /**
     * Must match the quoted table name written inside createTable and dropTable, because that SQL
     * does not read this constant.
     */
    public static final String TABLENAME = "PEOPLE_ATTENDANCE_LOG";

    /**
     * Properties of entity PeopleAttendanceLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes this the primary key, stored in the _id column. Its
         * Long type lets it be null before the first insert. Each ordinal here equals the column's
         * position in createTable and its cursor offset, so inserting a new property in the middle
         * means renumbering every later one in all the methods below.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property ManagerId = new Property(1, String.class, "managerId", false, "MANAGER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Attendance_date = new Property(3, String.class, "attendance_date", false, "ATTENDANCE_DATE");
        /**
         * The five day counts from here through ordinal 8 are primitive int. That is why their
         * columns are NOT NULL, and why they are bound and read without null checks.
         */
        public final static Property Attendance_day = new Property(4, int.class, "attendance_day", false, "ATTENDANCE_DAY");
        public final static Property Absence_day = new Property(5, int.class, "absence_day", false, "ABSENCE_DAY");
        public final static Property Late_day = new Property(6, int.class, "late_day", false, "LATE_DAY");
        public final static Property Leave_early_day = new Property(7, int.class, "leave_early_day", false, "LEAVE_EARLY_DAY");
        public final static Property Missed_attendance = new Property(8, int.class, "missed_attendance", false, "MISSED_ATTENDANCE");
        public final static Property User_id = new Property(9, String.class, "user_id", false, "USER_ID");
        public final static Property User_name = new Property(10, String.class, "user_name", false, "USER_NAME");
        public final static Property User_department_name = new Property(11, String.class, "user_department_name", false, "USER_DEPARTMENT_NAME");
        public final static Property User_department_id = new Property(12, String.class, "user_department_id", false, "USER_DEPARTMENT_ID");
    }


    /**
     * Passes the table configuration to AbstractDao. This form takes no DaoSession; the next
     * constructor also hands one over.
     */
    public PeopleAttendanceLogDao(DaoConfig config) {
        super(config);
    }

    public PeopleAttendanceLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite choose the key when no Id is bound. The TEXT columns
        // accept NULL, while the five day counts are NOT NULL to match their int fields.
        db.execSQL("CREATE TABLE " + constraint + "\"PEOPLE_ATTENDANCE_LOG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"MANAGER_ID\" TEXT," + // 1: managerId
                "\"DEVICE_ID\" TEXT," + // 2: deviceId
                "\"ATTENDANCE_DATE\" TEXT," + // 3: attendance_date
                "\"ATTENDANCE_DAY\" INTEGER NOT NULL," + // 4: attendance_day
                "\"ABSENCE_DAY\" INTEGER NOT NULL," + // 5: absence_day
                "\"LATE_DAY\" INTEGER NOT NULL," + // 6: late_day
                "\"LEAVE_EARLY_DAY\" INTEGER NOT NULL," + // 7: leave_early_day
                "\"MISSED_ATTENDANCE\" INTEGER NOT NULL," + // 8: missed_attendance
                "\"USER_ID\" TEXT," + // 9: user_id
                "\"USER_NAME\" TEXT," + // 10: user_name
                "\"USER_DEPARTMENT_NAME\" TEXT," + // 11: user_department_name
                "\"USER_DEPARTMENT_ID\" TEXT);"); // 12: user_department_id
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, DROP TABLE fails when the table is missing; true turns that case
        // into a no-op. Either way, dropping discards every stored row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PEOPLE_ATTENDANCE_LOG\"";
        db.execSQL(sql);
    }

    /**
     * Fills the parameters of greenDAO's statement wrapper for an insert or update. Parameter n
     * holds property ordinal n-1; for example, user_department_id (ordinal 12) goes to parameter
     * 13. The SQLiteStatement overload below must keep exactly the same order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PeopleAttendanceLog entity) {
        // Clearing is needed because the statement may be reused. Without it, a field skipped
        // below as null would keep the previous entity's value instead of being sent as SQL NULL.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null Id leaves parameter 1 unbound, so the insert sends NULL for _id and SQLite
        // assigns the next row id. A non-null Id is written as the row's key.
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
        // The int counts are bound unconditionally. bindLong widens each to 64 bits, so a late_day
        // of 3 is stored as the integer 3.
        stmt.bindLong(5, entity.getAttendance_day());
        stmt.bindLong(6, entity.getAbsence_day());
        stmt.bindLong(7, entity.getLate_day());
        stmt.bindLong(8, entity.getLeave_early_day());
        stmt.bindLong(9, entity.getMissed_attendance());

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(10, user_id);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(11, user_name);
        }

        String user_department_name = entity.getUser_department_name();
        if (user_department_name != null) {
            stmt.bindString(12, user_department_name);
        }

        String user_department_id = entity.getUser_department_id();
        if (user_department_id != null) {
            stmt.bindString(13, user_department_id);
        }
    }

    /**
     * Binds exactly as the overload above, but for a plain Android SQLiteStatement. Any change to
     * indexes or null handling must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PeopleAttendanceLog entity) {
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
        stmt.bindLong(5, entity.getAttendance_day());
        stmt.bindLong(6, entity.getAbsence_day());
        stmt.bindLong(7, entity.getLate_day());
        stmt.bindLong(8, entity.getLeave_early_day());
        stmt.bindLong(9, entity.getMissed_attendance());

        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(10, user_id);
        }

        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(11, user_name);
        }

        String user_department_name = entity.getUser_department_name();
        if (user_department_name != null) {
            stmt.bindString(12, user_department_name);
        }

        String user_department_id = entity.getUser_department_id();
        if (user_department_id != null) {
            stmt.bindString(13, user_department_id);
        }
    }

    /**
     * Reads only the key column. offset is where this entity's columns begin in the cursor, for
     * example 0 for a plain query on this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PeopleAttendanceLog readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one row, passing values in column order. Each nullable column
        // is checked with isNull first, so a NULL becomes a Java null rather than 0 or an empty
        // string. With offset 4, attendance_day comes from cursor column 8 and user_department_id
        // from column 16.
        PeopleAttendanceLog entity = new PeopleAttendanceLog(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // managerId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attendance_date
                cursor.getInt(offset + 4), // attendance_day
                cursor.getInt(offset + 5), // absence_day
                cursor.getInt(offset + 6), // late_day
                cursor.getInt(offset + 7), // leave_early_day
                cursor.getInt(offset + 8), // missed_attendance
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_id
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_name
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_department_name
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // user_department_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PeopleAttendanceLog entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructor
        // form. Every field is overwritten, including Id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManagerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttendance_date(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttendance_day(cursor.getInt(offset + 4));
        entity.setAbsence_day(cursor.getInt(offset + 5));
        entity.setLate_day(cursor.getInt(offset + 6));
        entity.setLeave_early_day(cursor.getInt(offset + 7));
        entity.setMissed_attendance(cursor.getInt(offset + 8));
        entity.setUser_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_department_name(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_department_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * Receives the row id SQLite returned for the insert and stores it in the entity. This is what
     * lets a later update or delete of the same object target that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(PeopleAttendanceLog entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted yet, so the
     * result alone cannot tell those two cases apart.
     */
    @Override
    public Long getKey(PeopleAttendanceLog entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once an Id is set, whether by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(PeopleAttendanceLog entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true, telling AbstractDao that this entity's fields may be changed after loading.
     * The three-argument readEntity does exactly that through the setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

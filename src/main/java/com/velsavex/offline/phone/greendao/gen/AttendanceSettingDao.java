/*
 * Maps AttendanceSetting objects to the ATTENDANCE_SETTING table through greenDAO; the table has
 * an autoincrement _id key and six text columns. One column order ties every part together: the
 * Properties ordinals 0–6, the CREATE statement, the 1-based bind positions 1–7 and the cursor
 * offsets offset+0 to offset+6. AbstractDao calls bindValues for inserts and updates and
 * readEntity for queries, and updateKeyAfterInsert writes the generated row id back into the
 * entity. Adding a column means changing each of these places together.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.AttendanceSetting;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ATTENDANCE_SETTING".
 */
public class AttendanceSettingDao extends AbstractDao<AttendanceSetting, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "ATTENDANCE_SETTING";

    /**
     * Properties of entity AttendanceSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is the column's position, which matches the cursor
         * offset read in readEntity. "_id" is the only column marked as primary key, so greenDAO
         * uses Id as the entity key.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property ManagerId = new Property(1, String.class, "managerId", false, "MANAGER_ID");
        public final static Property AttendanceMorning = new Property(2, String.class, "attendanceMorning", false, "ATTENDANCE_MORNING");
        public final static Property AttendanceAfternoon = new Property(3, String.class, "attendanceAfternoon", false, "ATTENDANCE_AFTERNOON");
        public final static Property AttendanceDays = new Property(4, String.class, "attendanceDays", false, "ATTENDANCE_DAYS");
        public final static Property AttendanceDepartments = new Property(5, String.class, "attendanceDepartments", false, "ATTENDANCE_DEPARTMENTS");
        public final static Property AttendanceDevice = new Property(6, String.class, "attendanceDevice", false, "ATTENDANCE_DEVICE");
    }


    public AttendanceSettingDao(DaoConfig config) {
        super(config);
    }

    public AttendanceSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept unchanged instead of causing an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ATTENDANCE_SETTING\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"MANAGER_ID\" TEXT," + // 1: managerId
                "\"ATTENDANCE_MORNING\" TEXT," + // 2: attendanceMorning
                "\"ATTENDANCE_AFTERNOON\" TEXT," + // 3: attendanceAfternoon
                "\"ATTENDANCE_DAYS\" TEXT," + // 4: attendanceDays
                "\"ATTENDANCE_DEPARTMENTS\" TEXT," + // 5: attendanceDepartments
                "\"ATTENDANCE_DEVICE\" TEXT);"); // 6: attendanceDevice
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist causes an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ATTENDANCE_SETTING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AttendanceSetting entity) {
        // Clearing first means that any field skipped below because it is null is bound as SQL
        // NULL, not left with a value from the previous entity.
        stmt.clearBindings();

        Long Id = entity.getId();
        // A null Id leaves _id as NULL, so SQLite's AUTOINCREMENT assigns a new key on insert.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(2, managerId);
        }

        String attendanceMorning = entity.getAttendanceMorning();
        if (attendanceMorning != null) {
            stmt.bindString(3, attendanceMorning);
        }

        String attendanceAfternoon = entity.getAttendanceAfternoon();
        if (attendanceAfternoon != null) {
            stmt.bindString(4, attendanceAfternoon);
        }

        String attendanceDays = entity.getAttendanceDays();
        if (attendanceDays != null) {
            stmt.bindString(5, attendanceDays);
        }

        String attendanceDepartments = entity.getAttendanceDepartments();
        if (attendanceDepartments != null) {
            stmt.bindString(6, attendanceDepartments);
        }

        String attendanceDevice = entity.getAttendanceDevice();
        if (attendanceDevice != null) {
            stmt.bindString(7, attendanceDevice);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement version, for a raw SQLite statement; the two
     * must be kept matching.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AttendanceSetting entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(2, managerId);
        }

        String attendanceMorning = entity.getAttendanceMorning();
        if (attendanceMorning != null) {
            stmt.bindString(3, attendanceMorning);
        }

        String attendanceAfternoon = entity.getAttendanceAfternoon();
        if (attendanceAfternoon != null) {
            stmt.bindString(4, attendanceAfternoon);
        }

        String attendanceDays = entity.getAttendanceDays();
        if (attendanceDays != null) {
            stmt.bindString(5, attendanceDays);
        }

        String attendanceDepartments = entity.getAttendanceDepartments();
        if (attendanceDepartments != null) {
            stmt.bindString(6, attendanceDepartments);
        }

        String attendanceDevice = entity.getAttendanceDevice();
        if (attendanceDevice != null) {
            stmt.bindString(7, attendanceDevice);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset, so the same reader
        // works for rows that begin further along the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AttendanceSetting readEntity(Cursor cursor, int offset) {
        // The constructor arguments must follow the column order. Each column turns SQL NULL into
        // a Java null.
        AttendanceSetting entity = new AttendanceSetting(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // managerId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // attendanceMorning
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attendanceAfternoon
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // attendanceDays
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // attendanceDepartments
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // attendanceDevice
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AttendanceSetting entity, int offset) {
        // Updates an existing instance in place, using the same offsets as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setManagerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAttendanceMorning(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttendanceAfternoon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttendanceDays(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAttendanceDepartments(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttendanceDevice(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(AttendanceSetting entity, long rowId) {
        // rowId is SQLite's row id, which for an INTEGER PRIMARY KEY column is the _id value
        // itself, so the entity now holds its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AttendanceSetting entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AttendanceSetting entity) {
        // Unlike getKey, this calls a method on the entity, so the argument must not be null. An
        // entity that was never saved has a null Id and returns false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these entities as well as inserts and
        // deletes.
        return true;
    }
}

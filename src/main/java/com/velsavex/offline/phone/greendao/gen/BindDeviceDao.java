/*
 * Maps BindDevice objects to rows of the BIND_DEVICE table through greenDAO. Each Property's index
 * is the column's position, so column n is read at cursor offset + n and bound at statement index
 * n + 1. createTable and dropTable manage the table, the two bindValues methods write an entity
 * into an insert or update statement, the readEntity methods build or refill an entity from a
 * cursor, and updateKeyAfterInsert, getKey and hasKey handle the Id primary key.
 */
package com.velsavex.offline.phone.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.velsavex.offline.phone.bean.BindDevice;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BIND_DEVICE".
 */
public class BindDeviceDao extends AbstractDao<BindDevice, Long> {

    /**
     * Table name the queries use; createTable and dropTable spell it out again inside their SQL.
     */
    public static final String TABLENAME = "BIND_DEVICE";

    /**
     * Properties of entity BindDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key; its column is named "_id" rather than "ID".
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property DeviceID = new Property(1, String.class, "deviceID", false, "DEVICE_ID");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceType = new Property(3, int.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceIP = new Property(4, String.class, "deviceIP", false, "DEVICE_IP");
        public final static Property ManagerId = new Property(5, String.class, "managerId", false, "MANAGER_ID");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property PermissionDepartment = new Property(7, String.class, "permissionDepartment", false, "PERMISSION_DEPARTMENT");
        /**
         * boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property AllowVisitor = new Property(8, boolean.class, "allowVisitor", false, "ALLOW_VISITOR");
        public final static Property Date = new Property(9, long.class, "date", false, "DATE");
        public final static Property TempMode = new Property(10, int.class, "tempMode", false, "TEMP_MODE");
    }


    /**
     * Built by greenDAO from a DaoConfig that describes this table; the second form also links the
     * DAO to a DaoSession.
     */
    public BindDeviceDao(DaoConfig config) {
        super(config);
    }

    public BindDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling createTable on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String fields map to nullable TEXT columns, and primitive fields map to NOT NULL INTEGER
        // columns because they can never be null.
        db.execSQL("CREATE TABLE " + constraint + "\"BIND_DEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"DEVICE_ID\" TEXT," + // 1: deviceID
                "\"DEVICE_NAME\" TEXT," + // 2: deviceName
                "\"DEVICE_TYPE\" INTEGER NOT NULL," + // 3: deviceType
                "\"DEVICE_IP\" TEXT," + // 4: deviceIP
                "\"MANAGER_ID\" TEXT," + // 5: managerId
                "\"PASSWORD\" TEXT," + // 6: password
                "\"PERMISSION_DEPARTMENT\" TEXT," + // 7: permissionDepartment
                "\"ALLOW_VISITOR\" INTEGER NOT NULL," + // 8: allowVisitor
                "\"DATE\" INTEGER NOT NULL," + // 9: date
                "\"TEMP_MODE\" INTEGER NOT NULL);"); // 10: tempMode
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIND_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BindDevice entity) {
        // The statement is reused between entities, so without clearing it, a null field would
        // keep the value bound for the previous entity.
        stmt.clearBindings();

        // A null Id stays unbound, so SQLite writes NULL and AUTOINCREMENT assigns the next row
        // id.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }
        // Bind indexes are 1-based, one more than the property index: deviceType, property 3,
        // binds at 4.
        stmt.bindLong(4, entity.getDeviceType());

        String deviceIP = entity.getDeviceIP();
        if (deviceIP != null) {
            stmt.bindString(5, deviceIP);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(6, managerId);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String permissionDepartment = entity.getPermissionDepartment();
        if (permissionDepartment != null) {
            stmt.bindString(8, permissionDepartment);
        }
        // true binds 1, false binds 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(9, entity.getAllowVisitor() ? 1L: 0L);
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getTempMode());
    }

    /**
     * Same bindings as the DatabaseStatement version, but for Android's SQLiteStatement; the two
     * must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BindDevice entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String deviceID = entity.getDeviceID();
        if (deviceID != null) {
            stmt.bindString(2, deviceID);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }
        stmt.bindLong(4, entity.getDeviceType());

        String deviceIP = entity.getDeviceIP();
        if (deviceIP != null) {
            stmt.bindString(5, deviceIP);
        }

        String managerId = entity.getManagerId();
        if (managerId != null) {
            stmt.bindString(6, managerId);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }

        String permissionDepartment = entity.getPermissionDepartment();
        if (permissionDepartment != null) {
            stmt.bindString(8, permissionDepartment);
        }
        stmt.bindLong(9, entity.getAllowVisitor() ? 1L: 0L);
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getTempMode());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is not always column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BindDevice readEntity(Cursor cursor, int offset) {
        // Nullable TEXT columns are checked with isNull, but NOT NULL columns are read directly,
        // where a NULL value would come back as 0.
        BindDevice entity = new BindDevice(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
                cursor.getInt(offset + 3), // deviceType
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceIP
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // managerId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // permissionDepartment
                cursor.getShort(offset + 8) != 0, // allowVisitor
                cursor.getLong(offset + 9), // date
                cursor.getInt(offset + 10) // tempMode
        );
        // Returns a new object; the other readEntity overload refills an existing one.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BindDevice entity, int offset) {
        // Writes every field, so values the object held before the call are overwritten, including
        // with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceType(cursor.getInt(offset + 3));
        entity.setDeviceIP(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setManagerId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPermissionDepartment(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAllowVisitor(cursor.getShort(offset + 8) != 0);
        entity.setDate(cursor.getLong(offset + 9));
        entity.setTempMode(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(BindDevice entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BindDevice entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BindDevice entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true means update calls on this DAO are accepted.
        return true;
    }
}

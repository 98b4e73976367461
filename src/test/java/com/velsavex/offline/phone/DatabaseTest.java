/*
 * Checks the greenDAO layer the app relies on. It verifies that stored rows come back through the
 * query builders and raw SQL the code uses, and that a BindDevice still updates after passing
 * through an Intent. It also checks how MyGreenDaoOpenHelper treats database files written at
 * older and newer versions. For the schema cases, create writes a file by hand with a plain
 * SQLiteOpenHelper at a chosen version and closes it. MyGreenDaoOpenHelper then opens the same
 * file name, so its own schema version decides whether the file is upgraded or recreated.
 */
package com.velsavex.offline.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Parcel;

import com.velsavex.offline.phone.bean.BindDevice;
import com.velsavex.offline.phone.bean.VelsavexUser;
import com.velsavex.offline.phone.greendao.gen.BindDeviceDao;
import com.velsavex.offline.phone.greendao.gen.DaoSession;
import com.velsavex.offline.phone.greendao.gen.VelsavexUserDao;
import com.velsavex.offline.phone.helper.DaoUtils;
import com.velsavex.offline.phone.helper.MyGreenDaoOpenHelper;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void rowsComeBackThroughTheQueriesTheCodeUses() {
        DaoSession session = DaoUtils.getInstance().getDaoSession();
        BindDevice device = new BindDevice();
        device.setDeviceID("A1B2");
        device.setManagerId("m1");
        device.setDeviceType(27);
        device.setAllowVisitor(true);
        device.setDate(42L);
        session.getBindDeviceDao().insert(device);
        BindDevice other = new BindDevice();
        other.setDeviceID("C3");
        other.setManagerId("m2");
        session.getBindDeviceDao().insert(other);

        // detachAll drops the cached entities, so the query below reads its values back from the
        // table rather than returning the inserted objects.
        session.getBindDeviceDao().detachAll();
        // Both conditions must hold, so only A1B2 matches and the C3 row of m2 is excluded. The
        // boolean, int and long columns then show they round-trip.
        List<BindDevice> found = session.getBindDeviceDao().queryBuilder()
                .where(BindDeviceDao.Properties.DeviceID.eq("A1B2"), BindDeviceDao.Properties.ManagerId.eq("m1")).list();
        assertEquals(1, found.size());
        assertTrue(found.get(0).getAllowVisitor());
        assertEquals(27, found.get(0).getDeviceType());
        assertEquals(42L, found.get(0).getDate());

        // A row passed to another screen comes back as a copy that can still be updated.
        Intent intent = new Intent().putExtra("device", found.get(0));
        // Writing the Intent to a Parcel and reading it back rebuilds the Serializable extra as a
        // separate object. update still works because the copy keeps its id.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BindDevice copy = (BindDevice) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("device");
        parcel.recycle();
        copy.setDeviceName("gate");
        session.getBindDeviceDao().update(copy);
        session.getBindDeviceDao().detachAll();
        assertEquals("gate", session.getBindDeviceDao().load(copy.getId()).getDeviceName());

        // The raw column name UserSyncHelper's SQL uses.
        VelsavexUser user = new VelsavexUser();
        user.setPersonId("p1");
        user.setHasUploadDevice("A1B2,");
        session.getVelsavexUserDao().insert(user);
        // The raw where clause uses the column name HAS_UPLOAD_DEVICE. The stored value A1B2, does
        // not contain C3, so exactly one row matches.
        assertEquals(1, session.queryRaw(VelsavexUser.class, "where HAS_UPLOAD_DEVICE not like ?", "%C3%").size());
        assertEquals(1, session.getVelsavexUserDao().queryBuilder().where(VelsavexUserDao.Properties.PersonId.eq("p1")).count());
    }

    /**
     * Runs the given statements in onCreate for a new file at the given version.
     * getWritableDatabase creates the file, and close releases it before the helper under test
     * opens it. onUpgrade is empty because this helper is only used to create files.
     */
    private static void create(Context context, String name, int version, String... sql) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : sql) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
        helper.close();
    }

    /**
     * Returns the single COUNT(*) value. The table name is joined into the SQL, so callers pass
     * fixed names.
     */
    private static int count(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void upgradeKeepsRowsAndAddsColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // A version 11 file whose BIND_DEVICE table has only the id, device and manager columns,
        // holding two rows.
        create(context, "old.db", 11,
                "CREATE TABLE \"BIND_DEVICE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"DEVICE_ID\" TEXT, \"MANAGER_ID\" TEXT)",
                "INSERT INTO BIND_DEVICE (DEVICE_ID, MANAGER_ID) VALUES ('D1', 'm1')",
                "INSERT INTO BIND_DEVICE (DEVICE_ID, MANAGER_ID) VALUES ('D2', 'm1')");

        // After opening, both rows remain and TEMP_MODE reads as 0 for D1, so the columns were
        // added around the old data. VELSAVEX_USER also exists, empty.
        Database db = new MyGreenDaoOpenHelper(context, "old.db").getWritableDb();
        Cursor cursor = db.rawQuery("SELECT DEVICE_ID, TEMP_MODE, ALLOW_VISITOR FROM BIND_DEVICE ORDER BY DEVICE_ID", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("D1", cursor.getString(0));
        assertEquals(0, cursor.getInt(1));
        cursor.close();
        assertEquals(0, count(db, "VELSAVEX_USER"));
    }

    @Test
    public void downgradeRecreatesTheTablesEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // A version 13 file holding one device row.
        create(context, "new.db", 13,
                "CREATE TABLE \"BIND_DEVICE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"DEVICE_ID\" TEXT)",
                "INSERT INTO BIND_DEVICE (DEVICE_ID) VALUES ('D1')");

        // Opening this newer file recreates the tables: BIND_DEVICE is empty, and a query on
        // TEMP_MODE runs without error, which shows the current columns are present.
        Database db = new MyGreenDaoOpenHelper(context, "new.db").getWritableDb();
        assertEquals(0, count(db, "BIND_DEVICE"));
        db.rawQuery("SELECT TEMP_MODE FROM BIND_DEVICE", null).close();
    }
}

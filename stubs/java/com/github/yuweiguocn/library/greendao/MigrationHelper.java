package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the greenDAO migration library (not served): keeps each table's rows across the
 * drop and re-create of all tables, copying the columns the old and new tables share. A column
 * that is new and NOT NULL gets 0 (or "" for text).
 */
public final class MigrationHelper {

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(db, daoClass).tablename);
        }
        List<String> saved = new ArrayList<>();
        for (String table : tables) {
            if (!columns(db, table).isEmpty()) {
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
            }
        }
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : saved) {
            Map<String, String> oldColumns = columns(db, table + "_TEMP");
            StringBuilder names = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (Map.Entry<String, String> column : columns(db, table).entrySet()) {
                String value;
                if (oldColumns.containsKey(column.getKey())) {
                    value = "\"" + column.getKey() + "\"";
                } else if (column.getValue() != null) {
                    value = column.getValue();
                } else {
                    continue;
                }
                names.append(names.length() == 0 ? "" : ",").append('"').append(column.getKey()).append('"');
                values.append(values.length() == 0 ? "" : ",").append(value);
            }
            db.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + values + " FROM \"" + table + "_TEMP\"");
            db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    /**
     * The table's columns, each with the value a new NOT NULL column takes, or null.
     */
    private static Map<String, String> columns(Database db, String table) {
        Map<String, String> columns = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) != 0;
                String type = cursor.getString(cursor.getColumnIndex("type"));
                // A new NOT NULL column is filled with '' only when its type is TEXT and with 0
                // otherwise, and any declared default is ignored; the library itself puts the
                // column's default there, or '' when it has none.
                columns.put(cursor.getString(cursor.getColumnIndex("name")), notNull ? ("TEXT".equalsIgnoreCase(type) ? "''" : "0") : null);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}

/*
 * Static helpers that run SQLite work against one of the databases held in Utilities.dbMgr, chosen
 * by index, with getCursor reading its SQL from string resources. init must supply the Resources
 * before getCursor is called.
 */
package app.evsalio.base;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
    // Class for specific turnarounds needed for database reads and writes

    private static Resources resources;

    // Initialize class

    public static void init(Resources resources) {
        Database.resources = resources;
    }

    // Methods to handle database interactions between activities

    public static Cursor getCursor(int dbIndex, int queryIndex, String[] args) {

        // dbIndex is an index into Utilities.dbMgr; each call fetches that manager's open
        // SQLiteDatabase.
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        // queryIndex is a string resource id whose text is the SQL, and args fill its "?"
        // placeholders.
        Cursor cursor = db.rawQuery(resources.getString(queryIndex), args);
        if (cursor != null) {
            // The cursor comes back already on its first row, so callers read at once and loop
            // until isAfterLast.
            cursor.moveToFirst();
        }

        return cursor;
    }

    // A NULL column reads as null, where getInt would give 0
    public static Integer getIntOrNull(Cursor cursor, int column) {
        return cursor.isNull(column) ? null : cursor.getInt(column);
    }

    public static void execSQL(int dbIndex, String query) {
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        db.execSQL(query);
    }

    public static void insert(int dbIndex, String tableName, String nullColumnHack, ContentValues dbFields) {
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        db.insert(tableName, nullColumnHack, dbFields);
    }

    public static void replace(int dbIndex, String tableName, ContentValues dbFields) {
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        // SQLite replace inserts the row, first deleting any row it conflicts with on a unique
        // key.
        db.replace(tableName, null, dbFields);
    }

    public static void update(int dbIndex, String tableName, ContentValues dbFields, String whereClause,
          String[] whereArgs) {
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        db.update(tableName, dbFields, whereClause, whereArgs);
    }

    public static void delete(int dbIndex, String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = Utilities.dbMgr[dbIndex].getDB();

        db.delete(tableName, whereClause, whereArgs);
    }
}

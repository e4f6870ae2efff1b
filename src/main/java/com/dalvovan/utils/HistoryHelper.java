/*
 * Each public method only picks a table and calls the shared get, put or clear. Those open the
 * database, run their statements and close it again, so no connection is kept between calls.
 */
package com.dalvovan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvovan.provider.PlateHistoryTable;
import com.dalvovan.provider.SearchHistoryTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Address-search and plate-number history in SQLite, on the tables of SearchHistoryTable and
 * PlateHistoryTable (both have the same columns). A repeated entry replaces the older one; lists
 * come newest first, delivered at once on the caller's thread.
 */
public class HistoryHelper {

    public interface OnGetHistoryListener {
        void onGetHistory(List<String> data);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1; onUpgrade does nothing, so any schema change requires raising this number
            // and handling the upgrade there.
            super(context, "parking_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables are built from SearchHistoryTable's column names, which is why the
            // queries below use those names for the plate table too.
            for (String table : new String[] { SearchHistoryTable.TABLE_NAME, PlateHistoryTable.TABLE_NAME }) {
                db.execSQL("CREATE TABLE " + table + " (" + SearchHistoryTable.HISTORY_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SearchHistoryTable.HISTORY_MSG + " TEXT, "
                        + SearchHistoryTable.HISTORY_DATE + " INTEGER)");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase open(Context context) {
        // Uses the application context, so no Activity is held. A new helper is made per call, and
        // the caller closes the database.
        return new DbHelper(context.getApplicationContext()).getWritableDatabase();
    }

    private static void get(Context context, String table, OnGetHistoryListener listener) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = open(context);
        // Runs on the caller's thread and does disk I/O. The id breaks ties, so two entries saved
        // in the same millisecond still come out with the later insert first.
        Cursor c = db.query(table, new String[] { SearchHistoryTable.HISTORY_MSG }, null, null, null,
                null, SearchHistoryTable.HISTORY_DATE + " DESC, " + SearchHistoryTable.HISTORY_ID + " DESC");
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        db.close();
        // listener must not be null; it is called before this method returns.
        listener.onGetHistory(list);
    }

    private static void put(Context context, String table, String msg) {
        SQLiteDatabase db = open(context);
        // Deleting any equal entry first keeps each text only once. Example: saving A, B, A leaves
        // two rows, read back as A, B.
        db.delete(table, SearchHistoryTable.HISTORY_MSG + "=?", new String[] { msg });
        ContentValues values = new ContentValues();
        values.put(SearchHistoryTable.HISTORY_MSG, msg);
        values.put(SearchHistoryTable.HISTORY_DATE, System.currentTimeMillis());
        db.insert(table, null, values);
        db.close();
    }

    private static void clear(Context context, String table) {
        SQLiteDatabase db = open(context);
        // There is no where clause, so every row of this table is removed; the other table is
        // untouched.
        db.delete(table, null, null);
        db.close();
    }

    public static void getSearchHistory(Context context, OnGetHistoryListener listener) {
        get(context, SearchHistoryTable.TABLE_NAME, listener);
    }

    public static void putSearchRecord(Context context, String msg) {
        put(context, SearchHistoryTable.TABLE_NAME, msg);
    }

    public static void clearSearchHistory(Context context) {
        clear(context, SearchHistoryTable.TABLE_NAME);
    }

    public static void getPlateNumHistory(Context context, OnGetHistoryListener listener) {
        get(context, PlateHistoryTable.TABLE_NAME, listener);
    }

    public static void putPlateNumRecord(Context context, String msg) {
        put(context, PlateHistoryTable.TABLE_NAME, msg);
    }

    public static void clearPlateNumHistory(Context context) {
        clear(context, PlateHistoryTable.TABLE_NAME);
    }
}

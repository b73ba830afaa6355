/*
 * Wraps one process-wide writable SQLite database behind thin pass-through methods for raw
 * queries, single and batched inserts, updates and deletes. getInstance builds it lazily under the
 * class lock, so the first caller's context opens the database and later contexts are ignored.
 * Every method goes straight to the shared SQLiteDatabase, whose own locking orders calls made
 * from different threads.
 */
package com.fenvofen.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The one way into the local database. One DbHelper and one open SQLiteDatabase serve the whole
 * process, so calls from the UI thread, Volley callbacks, BLE callbacks and worker threads share
 * SQLite's own locking, and cursors handed out stay readable after the call.
 */
public class SqliteUtils {
    /**
     * Set once by getInstance and never reset, so the database opened here stays open for the life
     * of the process; nothing in this class closes it.
     */
    private static SqliteUtils instance;
    private final SQLiteDatabase db;

    private SqliteUtils(Context context) {
        // The application context, so an Activity passed on first use is not kept alive.
        db = new DbHelper(context.getApplicationContext()).getWritableDatabase();
    }

    public static synchronized SqliteUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteUtils(context);
        }
        return instance;
    }

    /**
     * The caller owns the returned cursor and must close it. Values belong in the args overload,
     * where each "?" in sql is bound in order.
     */
    public Cursor select(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor select(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(String table, ContentValues cv) {
        return db.insert(table, null, cv);
    }

    /**
     * Inserts every row in one transaction, so a batch costs one commit. A row that fails is
     * skipped, as in insert. The list is not kept, so the caller may clear and reuse it.
     */
    public void insertList(String table, List<ContentValues> rows) {
        // If anything throws before setTransactionSuccessful, endTransaction rolls back every row
        // of the batch, not just the one that failed.
        db.beginTransaction();
        try {
            for (ContentValues cv : rows) {
                db.insert(table, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String table, ContentValues cv, String where, String[] args) {
        // A null where changes every row of table.
        return db.update(table, cv, where, args);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int delete(String table, String where, String[] args) {
        // A null where deletes every row of table.
        return db.delete(table, where, args);
    }

    /**
     * delete with a single int argument, bound as text; SQLite compares it as a number against an
     * integer column.
     */
    public int delete(String table, String where, int arg) {
        return db.delete(table, where, new String[]{String.valueOf(arg)});
    }
}

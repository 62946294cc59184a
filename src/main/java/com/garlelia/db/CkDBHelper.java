/*
 * Defines the SQLite schema for a single app_info table and wraps insert, delete, update and query
 * so that values and selection arguments pass through PBAESUtils encryption with the SEED key
 * before reaching the database. Each write opens the database through the CkDBManager singleton,
 * runs in its own transaction, and releases the database with closeDatabase in a finally block.
 * Query instead uses getReadableDatabase and hands the open Cursor to the caller. The four methods
 * are synchronized on the helper instance, so they do not interleave on the same helper.
 */
package com.garlelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.garlelia.util.LogTag;
import com.garlelia.util.PBAESUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CkDBHelper extends CkSQLiteOpenHelper {

    /**
     * Raising this requires a matching step in onUpgrade, otherwise onUpgrade throws for the new
     * version.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "punchbox.db";
    /**
     * The one key passed to every encrypt and decrypt call here, so stored values and selection
     * arguments are processed with the same key.
     */
    static final String SEED = "SEED_PLACEHOLDER";

    // Table app_info
    public static final class AppInfoColumns implements BaseColumns {
        public static final String TABLE_NAME = "app_info";

        public static final String APP_ID = "app_id";
        public static final String APP_CHANNEL = "app_channel";
        public static final String APP_VERSION = "app_version";
        public static final String PROVINCE = "province";
        public static final String SDK_TYPE = "sdk_type";
        public static final String SWITCH_INTERVAL = "switch_interval";
    }

    // instructions for building respective tables
    private static final String CREATE_APP_INFO_TABLE = "CREATE TABLE "
            + AppInfoColumns.TABLE_NAME + "(" + AppInfoColumns._ID
            + " INTEGER PRIMARY KEY, " + AppInfoColumns.APP_ID + " TEXT, "
            + AppInfoColumns.APP_CHANNEL + " TEXT, "
            + AppInfoColumns.APP_VERSION + " TEXT, "
            + AppInfoColumns.PROVINCE + " TEXT, "
            + AppInfoColumns.SDK_TYPE + " INTEGER, "
            + AppInfoColumns.SWITCH_INTERVAL + " INTEGER DEFAULT 7200000" + ")";

    private static final String DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS "
            + AppInfoColumns.TABLE_NAME;


    public CkDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTag.info("Bootstrapping database version: " + DATABASE_VERSION);
        db.execSQL(CREATE_APP_INFO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTag.info("Upgrading from version " + oldVersion + " to "
                + newVersion + ", data will be lost!");

        // A version 1 database is discarded rather than migrated: the table is dropped and
        // recreated, so all app_info rows are lost, and oldVersion is set to 2 for the check
        // below.
        if (oldVersion == 1) {
            db.execSQL(DROP_APP_INFO_TABLE);
            db.execSQL(CREATE_APP_INFO_TABLE);

            oldVersion = 2;
        }

        // Any path that does not reach newVersion fails; for example old 1 to new 2 passes, while
        // old 2 to new 3 throws because no step handles version 2.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("error upgrading the database to version "
                    + newVersion);
        }
    }

    /**
     * Builds a new ContentValues in which each String is encrypted and each Integer is first
     * turned into decimal text, so 42 is stored as the encrypted form of "42"; values of any other
     * type, and nulls, are left out.
     */
    private ContentValues encrypt(ContentValues value) {
        ContentValues ret = new ContentValues();
        Set<Map.Entry<String, Object>> entries = value.valueSet();
        Iterator<Map.Entry<String, Object>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object o = value.get(key);
            if (o instanceof String) {
                ret.put(key, encrypt((String) o));
            } else if (o instanceof Integer) {
                ret.put(key, encrypt(String.valueOf(o)));
            }
        }

        return ret;
    }

    public String encrypt(String text) {
        return PBAESUtils.encrypt(SEED, text);
    }

    public String decrypt(String text) {
        return PBAESUtils.decrypt(SEED, text);
    }

    public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
        long id = -1;
        // The caller's ContentValues is not changed; only the local reference now points at the
        // encrypted copy.
        values = encrypt(values);
        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            // id stays -1 when an exception is caught, and SQLiteDatabase.insert also returns -1
            // on failure.
            id = db.insert(table, nullColumnHack, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogTag.error(e.toString());
        } finally {
            db.endTransaction();
            // Runs after endTransaction, so the database is released only once the transaction is
            // closed, on both the success and the failure path.
            CkDBManager.getInstance().closeDatabase();
        }

        return id;
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        int num = -1;
        if (whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                // Encrypts the caller's array in place, so after the call it holds ciphertext and
                // should not be reused as plaintext.
                whereArgs[i] = encrypt(whereArgs[i]);
            }
        }

        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            num = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogTag.error(e.toString());
        } finally {
            db.endTransaction();
            CkDBManager.getInstance().closeDatabase();
        }

        return num;
    }

    public synchronized int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        int num = -1;
        // Values and where arguments get the same encryption, so rows are matched in the encrypted
        // form in which they were written.
        values = encrypt(values);

        if (whereArgs != null) {
            for (int i = 0; i < whereArgs.length; i++) {
                whereArgs[i] = encrypt(whereArgs[i]);
            }
        }

        SQLiteDatabase db = CkDBManager.getInstance().openDatabase();
        db.beginTransaction();
        try {
            num = db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogTag.error(e.toString());
        } finally {
            db.endTransaction();
            CkDBManager.getInstance().closeDatabase();
        }

        return num;
    }

    public synchronized Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgs[i] = encrypt(selectionArgs[i]);
            }
        }
        // Unlike the write methods, this does not go through CkDBManager; the returned Cursor
        // stays open and the caller must close it.
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            db.setTransactionSuccessful();
            // The finally block still runs after this return, ending the transaction before the
            // Cursor reaches the caller.
            return c;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }

            LogTag.error(e.toString());
        } finally {
            db.endTransaction();
        }

        // Reached only after an exception, so callers must handle a null Cursor.
        return null;
    }

}

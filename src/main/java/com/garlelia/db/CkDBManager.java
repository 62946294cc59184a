package com.garlelia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One database shared by all its users: opened on the first openDatabase, closed when the last
 * user has called closeDatabase.
 */
public class CkDBManager {
	private static CkDBManager sInstance;

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase.
	 */
	private int mOpenCounter;

	/**
	 * Hands the manager the helper of the database it shares.
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		if (sInstance == null) {
			sInstance = new CkDBManager();
		}
		// Each call replaces the helper, but an open database and the counter stay as they were.
		sInstance.mHelper = helper;
	}

	public static synchronized CkDBManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("CkDBManager is not initialized, call initializeInstance first");
		}
		return sInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// The first opener opens the database and later ones share it. Each openDatabase needs
		// exactly one closeDatabase; an extra close makes the count negative.
		if (++mOpenCounter == 1) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		if (--mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}

/*
 * Gives SQLiteOpenHelper a full path inside the FileCache folder for DB_DIR rather than a bare
 * name, so the database lives on external storage when it is mounted, else in the app's files
 * folder.
 */
package com.garlelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlelia.CkGlobalSetting;
import com.garlelia.util.FileCache;

import java.io.File;

/**
 * An SQLiteOpenHelper whose database file lies under CkGlobalSetting.DB_DIR.
 */
public abstract class CkSQLiteOpenHelper extends SQLiteOpenHelper {

	public CkSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, new File(new FileCache(context, CkGlobalSetting.DB_DIR).getFileCache(), name).getPath(),
				factory, version);
	}
}

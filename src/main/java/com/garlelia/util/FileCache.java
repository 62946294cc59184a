package com.garlelia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A folder of the SDK's files (such as CkGlobalSetting.LOG_DIR), on external storage when it is
 * mounted, else in the app's files folder.
 */
public class FileCache {
	private Context mContext;
	private String mFolder;

	public FileCache(Context context, String folder) {
		mContext = context;
		mFolder = folder;
	}

	/**
	 * @return the current date as yyyyMMdd
	 */
	public String getDate() {
		// A new formatter each call, in the default locale and time zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * @return the folder, made when it is missing
	 */
	public File getFileCache() {
		// The root is chosen on each call, so files written before storage was mounted or
		// unmounted are not found afterwards.
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : mContext.getFilesDir();
		File dir = new File(root, mFolder);
		// A failed mkdirs is only logged; the folder is still returned, and writes into it then
		// fail.
		if (!dir.exists() && !dir.mkdirs()) {
			LogTag.warn("FileCache: cannot make " + dir);
		}
		return dir;
	}

	/**
	 * Writes the JSON text to the named file of the folder.
	 * @param overwrite true to replace the file, false to append to it
	 */
	public void writeJsonData(String json, String fileName, boolean overwrite) {
		Writer writer = null;
		try {
			// The append flag is the opposite of overwrite.
			writer = new OutputStreamWriter(new FileOutputStream(
					new File(getFileCache(), fileName), !overwrite), StandardCharsets.UTF_8);
			writer.write(json);
		} catch (IOException e) {
			LogTag.error(e.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LogTag.error(e.toString());
				}
			}
		}
	}
}

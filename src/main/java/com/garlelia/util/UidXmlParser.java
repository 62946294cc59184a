package com.garlelia.util;

import android.content.Context;

import com.garlelia.CkGlobalSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Keeps the device's uid and the time it was made in an XML file of CkGlobalSetting.DATA_DIR.
 * The first use makes both and writes them; later uses read them back.
 */
public class UidXmlParser {
	private static final String UID_TIME = "uid_time";

	private Properties mInfo = new Properties();

	public UidXmlParser(Context context, String fileName) {
		File file = new File(new FileCache(context, CkGlobalSetting.DATA_DIR).getFileCache(), fileName);
		// When the file cannot be read, the error is logged and a new uid is made and written over
		// it.
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					mInfo.loadFromXML(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogTag.error(e.toString());
			}
		}
		// The uid and its time are made together, only when no uid was loaded.
		if (mInfo.getProperty(CkGlobalSetting.CK_UID) == null) {
			// A UUID without its dashes: 32 lowercase hex characters.
			mInfo.setProperty(CkGlobalSetting.CK_UID, UUID.randomUUID().toString().replace("-", ""));
			mInfo.setProperty(UID_TIME, String.valueOf(System.currentTimeMillis()));
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					mInfo.storeToXML(out, null);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// When the write fails, the uid lives only in this object, and the next parser
				// makes a different one.
				LogTag.error(e.toString());
			}
		}
	}

	public String getUid() {
		return mInfo.getProperty(CkGlobalSetting.CK_UID);
	}

	public String getUidTime() {
		return mInfo.getProperty(UID_TIME);
	}
}

/*
 * Builds the JSON log records that the SDK uploads. getUAPInfoURLParas supplies the base fields of
 * each record, getLogRecord adds the remaining device and payment fields, and getUpLoadInfo wraps
 * one record as {"log": [...]}. getLogInfo puts the records found in today's LOG_DIR file ahead of
 * the current record. The CkDeviceInfo is taken from CkSdkApi when this object is made, so
 * CkSdkApi must be set up first, and its getters are called anew for each record.
 */
package com.garlelia.util;

import android.content.Context;

import com.garlelia.CkDeviceInfo;
import com.garlelia.CkGlobalSetting;
import com.garlelia.CkSdkApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log records that the SDK uploads: one record a payment step, made of the CkDeviceInfo
 * getters, and the records of today that a failed upload left in CkGlobalSetting.LOG_DIR.
 */
public class CkLogUtilities {
	private Context mContext;
	private CkDeviceInfo mInfo;

	public CkLogUtilities(Context context) {
		mContext = context;
		mInfo = CkSdkApi.getInstance().getCkDeviceInfo();
	}

	/**
	 * @return {"log": [the current record]}
	 */
	public JSONObject getUpLoadInfo() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("log", new JSONArray().put(getLogRecord()));
		return info;
	}

	/**
	 * @return today's cached records followed by the current record
	 */
	public JSONArray getLogInfo() throws JSONException {
		FileCache cache = new FileCache(mContext, CkGlobalSetting.LOG_DIR);
		// The name is the hashCode of the yyyyMMdd string plus ".log", so a new day starts a new
		// file and records from earlier days are not read.
		File f = new File(cache.getFileCache(), cache.getDate().hashCode() + ".log");
		JSONArray logs = new JSONArray();
		if (f.exists()) {
			// The file must hold a JSON object; a missing or non-array "log" adds nothing, but
			// text that is not JSON, including the empty text of an unreadable file, throws
			// JSONException to the caller.
			JSONArray cached = new JSONObject(readFile(f)).optJSONArray("log");
			for (int i = 0; cached != null && i < cached.length(); i++) {
				logs.put(cached.get(i));
			}
		}
		// The current record always comes last, after the cached ones.
		return logs.put(getLogRecord());
	}

	/**
	 * @return the device and app fields sent with a pay id request
	 */
	public JSONObject getUAPInfoURLParas() throws JSONException {
		// With org.json, a getter that returns null leaves its key out of the object.
		JSONObject uap = new JSONObject();
		uap.put("uid", mInfo.getUID());
		uap.put("appid", mInfo.getAppID());
		uap.put("appname", mInfo.getAppName());
		uap.put("appver", mInfo.getAppVer());
		uap.put("channel", mInfo.getPayChannelNum());
		uap.put("sdkver", mInfo.getSDKVer());
		uap.put("pkg", mInfo.getPackgeName());
		uap.put("imsi", mInfo.getImsi());
		uap.put("iccid", mInfo.getIccId());
		uap.put("simtype", mInfo.getSimType());
		uap.put("province", mInfo.getProvinceCode());
		uap.put("osver", mInfo.getOSVer());
		uap.put("device", mInfo.getDeviceName());
		return uap;
	}

	private JSONObject getLogRecord() throws JSONException {
		// Starts from the pay id fields, so every log record carries them too.
		JSONObject record = getUAPInfoURLParas();
		record.put("uidtime", mInfo.getUIDGenTime());
		record.put("sdksig", mInfo.getSDKSig());
		record.put("androidid", mInfo.getAndroidID());
		record.put("imei", mInfo.getImei());
		record.put("mac", mInfo.getMac());
		record.put("root", mInfo.getRootStatus());
		record.put("nettype", mInfo.getNetType());
		record.put("roam", mInfo.getRoam());
		record.put("country", mInfo.getCountryCode());
		record.put("cell", mInfo.getCellLocation());
		record.put("recordtime", mInfo.getRecordTime());
		record.put("netstatus", mInfo.getRecordNetStatus());
		record.put("paytime", mInfo.getPayTime());
		record.put("orderid", mInfo.getOrderId());
		record.put("paycode", mInfo.getPayCode());
		record.put("payresult", mInfo.getPayResult());
		record.put("payresultparam", mInfo.getPayResultParam());
		record.put("payresulttime", mInfo.getPayResultTime());
		record.put("monthly", mInfo.getMonthly());
		record.put("paytype", mInfo.getPayType());
		record.put("paychannel", mInfo.getPayChannel());
		return record;
	}

	private String readFile(File f) {
		// On an IOException the bytes read so far are returned; a missing file gives empty text.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new FileInputStream(f);
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogTag.error(e.toString());
		}
		// Decoded as UTF-8, the charset FileCache.writeJsonData writes.
		return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}
}

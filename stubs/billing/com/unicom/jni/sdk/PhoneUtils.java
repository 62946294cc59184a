/*
 * Stand-in for the China Unicom SMS payment library, which cannot be had here; a game brings the
 * real one. It builds the payment SMS body from its arguments.
 */
package com.unicom.jni.sdk;

import android.content.Context;

public class PhoneUtils {

	public static String getMsgString(Context context, String cpId, String payCode, String channel) {
		return "UNI," + cpId + "," + payCode + "," + channel;
	}
}

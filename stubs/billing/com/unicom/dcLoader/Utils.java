/*
 * Stand-in for the China Unicom dcLoader payment SDK (UNIPAY_WEB), which cannot be had here; a
 * game brings the real one. It checks what it is given and never charges: a payment ends unpaid.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.text.TextUtils;

public class Utils {
	/** Result codes of UnipayPayResultListener.PayResult. */
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;

	public enum MonthType {
		Month, Other
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int resultcode, String str);
	}

	private static Utils sInstance;
	private boolean mInitialized;

	public static synchronized Utils getInstances() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	public void initSDK(Context context, String appId, String cpId, String cpCode, String cpName, String cpTel,
			String gameName, String channelCode, UnipayPayResultListener listener) {
		mInitialized = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(cpId)
				&& !TextUtils.isEmpty(cpCode);
	}

	/**
	 * Answers FAILED when not initialized or a field is missing, else CANCEL.
	 */
	public void pay(Context context, MonthType type, String gameAccount, String orderId, String price,
			String vacMode, String itemName, String vacCode, UnipayPayResultListener listener) {
		if (!mInitialized || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(price) || TextUtils.isEmpty(vacCode)) {
			listener.PayResult(vacCode, FAILED, "bad request");
		} else {
			listener.PayResult(vacCode, CANCEL, "cancelled");
		}
	}
}

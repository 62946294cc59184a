/*
 * Stand-in for the China Mobile MM SMS purchase SDK, which cannot be had here; a game brings the
 * real one. It checks what it is given and never charges: an order ends unpaid.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int INIT_FAIL = 101;
	public static final int ORDER_FAIL = 401;
	public static final int ORDER_BAD_PARAMS = 402;

	private static SMSPurchase sInstance;
	private String mAppId;
	private String mAppKey;
	private boolean mInitialized;

	public static synchronized SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		mInitialized = context != null && !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey);
		listener.onInitFinish(mInitialized ? INIT_OK : INIT_FAIL);
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener, String extData) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", payCode);
		info.put("TradeID", "");
		boolean valid = mInitialized && context != null && !TextUtils.isEmpty(payCode);
		listener.onBillingFinish(valid ? ORDER_FAIL : ORDER_BAD_PARAMS, info);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case INIT_FAIL:
			return "init failed: app id or key missing";
		case ORDER_BAD_PARAMS:
			return "order failed: not initialized or pay code missing";
		default:
			return "order failed: not paid (" + code + ")";
		}
	}
}

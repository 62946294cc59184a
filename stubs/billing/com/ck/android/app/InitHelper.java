/*
 * Stand-in for the PB wallet SDK's initialization, which cannot be had here; a game brings the
 * real one. It succeeds when it is given an app id and a secret.
 */
package com.ck.android.app;

import android.content.Context;
import android.text.TextUtils;

public class InitHelper {
	private final Context mContext;

	public InitHelper(Context context) {
		mContext = context;
	}

	public void initSDK(String appId, String secret, InitResultListener listener) {
		if (mContext != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secret)) {
			listener.InitSuccess();
		} else {
			listener.InitFail();
		}
	}
}

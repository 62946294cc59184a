package com.garlelia.framework;

import com.garlelia.util.LogTag;

/**
 * Receives the outcome of one plugin action, under the callbackId of the call.
 */
public class CkSdkCallbackCtx {
	private final String callbackId;

	public CkSdkCallbackCtx(String callbackId) {
		this.callbackId = callbackId;
	}

	/**
	 * Only logs. CkSdkApiTest looks for these exact texts, so rewording breaks it.
	 */
	public void success(String action) {
		LogTag.debug("Action succeeded: action=" + action + ", callbackId=" + callbackId);
	}

	public void error(String action) {
		LogTag.warn("Action failed: action=" + action + ", callbackId=" + callbackId);
	}
}

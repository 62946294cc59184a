/*
 * Stand-in for the listener of the Umpay Huafubao phone-bill SDK, which cannot be had here.
 */
package com.umpay.huafubao;

public interface HuafubaoListener {
	boolean onError(int errCode, String errMsg);

	void onResult(String result, String orderId);
}

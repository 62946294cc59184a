/*
 * Stand-in for the listener of the PB wallet SDK's initialization, which cannot be had here.
 */
package com.ck.android.app;

public interface InitResultListener {
	void InitSuccess();

	void InitFail();
}

/*
 * Stand-in for the payment listener of the PB wallet SDK, which cannot be had here.
 */
package com.ck.android.app;

public interface PaymentResultListener {
	void PaymentSuccess(String userId, int chargeValue, String time);

	void PaymentFail();

	void PaymentCancel();
}

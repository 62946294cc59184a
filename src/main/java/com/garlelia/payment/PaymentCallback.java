/*
 * Receives a payment's outcome; PaymentSdk.setPayResult calls the matching method.
 */
package com.garlelia.payment;

public interface PaymentCallback {
	public void paySuccess(PaymentResult result);
	
	public void payFailed(PaymentResult result);
	
	public void payCanceled(PaymentResult result);
}

/*
 * Stand-in for the PB wallet SDK's payments (Alipay, UnionPay, phone card), which cannot be had
 * here; a game brings the real one. It checks the product and never charges: a payment ends
 * unpaid.
 */
package com.ck.android.app;

import android.content.Context;
import android.text.TextUtils;

public class PayHelper {
	private final Context mContext;

	public PayHelper(Context context) {
		mContext = context;
	}

	public void startAliPay(ProductInfo product, PaymentResultListener listener) {
		answer(product, listener);
	}

	public void startUnion(ProductInfo product, PaymentResultListener listener) {
		answer(product, listener);
	}

	public void startSZFPay(ProductInfo product, PaymentResultListener listener) {
		answer(product, listener);
	}

	/**
	 * PaymentFail for a product without name or money, else PaymentCancel.
	 */
	private void answer(ProductInfo product, PaymentResultListener listener) {
		if (mContext == null || product == null || TextUtils.isEmpty(product.name)
				|| TextUtils.isEmpty(product.money)) {
			listener.PaymentFail();
		} else {
			listener.PaymentCancel();
		}
	}
}

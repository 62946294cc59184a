/*
 * Stand-in for the Umpay Huafubao phone-bill SDK (HF), which cannot be had here; a game brings the
 * real one. It checks the request it is given and never charges: a request ends unpaid.
 */
package com.umpay.huafubao;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

public class Huafubao {
	/** Error code for a request that lacks a required field. */
	public static final int ERROR_PARAMS = 5;

	private static final String[] REQUIRED = { "merId", "goodsId", "orderId", "merDate", "amount" };

	private final Activity mActivity;
	private final HuafubaoListener mListener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * Answers onError for a missing field, else onResult "2" (cancelled).
	 */
	public void setRequest(Map<String, String> request, boolean netQuery) {
		for (String key : REQUIRED) {
			if (TextUtils.isEmpty(request.get(key))) {
				mListener.onError(ERROR_PARAMS, "missing " + key);
				return;
			}
		}
		mListener.onResult("2", request.get("orderId"));
	}
}

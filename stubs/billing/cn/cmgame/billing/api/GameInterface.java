/*
 * Stand-in for the China Mobile game billing SDK (GB), which cannot be had here; a game brings the
 * real one. It checks what it is given and never charges: a payment ends unpaid.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
	/** Result codes of IPayCallback.onResult. */
	public static final int BILLING_SUCCESS = 1;
	public static final int BILLING_FAIL = 2;
	public static final int BILLING_CANCEL = 3;

	private static boolean sInitialized;
	private static final Set<String> sActivated = new HashSet<String>();

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		sInitialized = activity != null;
	}

	/**
	 * Answers BILLING_FAIL without a billing index or before initializeApp, else BILLING_CANCEL.
	 */
	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		boolean valid = sInitialized && context != null && !TextUtils.isEmpty(billingIndex);
		callback.onResult(valid ? BILLING_CANCEL : BILLING_FAIL, billingIndex, null);
	}

	/**
	 * Whether the monthly item of the billing index is active: false unless a test said so.
	 */
	public static boolean getActivateFlag(String billingIndex) {
		return sActivated.contains(billingIndex);
	}

	/** For tests only: marks the monthly item of the billing index active or not. */
	public static void setActivateFlagForTest(String billingIndex, boolean active) {
		if (active) {
			sActivated.add(billingIndex);
		} else {
			sActivated.remove(billingIndex);
		}
	}

	/**
	 * The player confirms the exit at once.
	 */
	public static void exit(Context context, GameExitCallback callback) {
		callback.onConfirmExit();
	}
}

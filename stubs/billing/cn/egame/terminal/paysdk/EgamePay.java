/*
 * Stand-in for the China Telecom egame payment SDK (EGAME), which cannot be had here; a game
 * brings the real one. It checks what it is given and never charges: a payment ends unpaid.
 */
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.text.TextUtils;

public class EgamePay {
	/** Error code for a payment without a product alias. */
	public static final int ERROR_NO_ALIAS = -1;

	/**
	 * Answers payFailed without an alias, else payCancel.
	 */
	public static void pay(Context context, String alias, EgamePayListener listener) {
		if (context == null || TextUtils.isEmpty(alias)) {
			listener.payFailed(alias, ERROR_NO_ALIAS);
		} else {
			listener.payCancel(alias);
		}
	}
}

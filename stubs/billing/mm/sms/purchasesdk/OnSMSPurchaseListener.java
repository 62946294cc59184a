/*
 * Stand-in for the listener of the China Mobile MM SMS purchase SDK, which cannot be had here.
 */
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onBillingFinish(int code, HashMap info);

	void onInitFinish(int code);
}

/*
 * Bridges the Egame payment library to the plugin framework. It becomes ready only on a device
 * whose SIM operator is CTCC, and then forwards do_payment requests by their alias. The library's
 * three callbacks become PaymentResult objects of the Egame type, which are handed to the shared
 * paymentSdk.
 */
package com.garlelia.sdk;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.garlelia.CkGlobalSetting;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkType;

import org.json.JSONException;
import org.json.JSONObject;

public class EgameSdk extends CkSdkPlugin {
	/**
	 * Only initSdk sets this, and only on a CTCC SIM. While it is false, execute rejects every
	 * action except init_sdk.
	 */
	private boolean isOk; /* flag for initial done */
	
	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#initialize(com.garlelia.framework.CkSdkInterface)
	 */
	@Override
	public void initialize(CkSdkInterface ck) {
		super.initialize(ck);
		initSdk();
	}

	private void initSdk() {
		// only active when the SIM belongs to the operator this sdk serves
		int simOperator = ckinc.getSimOperator(ckinc.getActivity());
		if (simOperator != CkGlobalSetting.OPERATOR_CTCC) {
			return;
		}
		
		if (!isOk) {
			isOk = true;
		}
	}

	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#execute(java.lang.String, com.garlelia.framework.CkSdkArgs)
	 */
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {
		// Before the plugin is ready, init_sdk is still accepted, so callers can repeat the
		// operator check.
		if (!isOk && !action.equals("init_sdk")) {
			return false;
		}
		if (args == null) {
			return false;
		}
		
		if (action.equals("init_sdk")) {
			initSdk();
		} else if (action.equals("do_payment")) {
			JSONObject jo = args.getJSONObject(0);
			String alias = this.getJsonStringSafed(jo, "alias");
			
			// The pay call does not carry the outcome. It arrives later through the listener
			// methods below.
			EgamePay.pay(context, alias, new EgamePayListener() {
				/**
				 * pay success
				 */
				@Override
				public void paySuccess(String presetProductId) {
					PaymentResult result = new PaymentResult(PaymentSdkType.EGAME_TYPE, PaymentResult.PAY_SUCCESS);
					paymentSdk.setPayResult(result);
				}
				
				/**
				 * pay failed
				 */
				@Override
				public void payFailed(String presetProductId, int errorInt) {
					PaymentResult result = new PaymentResult(PaymentSdkType.EGAME_TYPE, PaymentResult.PAY_FAILED);
					// The library's integer error code becomes the reason text; for example, error
					// 3 is stored as "3".
					result.setReason(Integer.toString(errorInt));
					paymentSdk.setPayResult(result);
				}
				
				/**
				 * the action of user is to cancel
				 */
				@Override
				public void payCancel(String presetProductId) {
					PaymentResult result = new PaymentResult(PaymentSdkType.EGAME_TYPE, PaymentResult.PAY_CANCELED);
					paymentSdk.setPayResult(result);
				}
			});
		}
		
		return true;
	}

}

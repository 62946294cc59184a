/*
 * Connects the GameInterface billing library to the plugin framework for CMCC SIMs. initSdk
 * initialises the library once, after which execute handles payment, exit and monthly-activation
 * queries. Payments go through doBilling with a shared callback that maps the result code to a GB
 * PaymentResult. The activation query looks up the billing index for a pay code in the item
 * mapping and stores the resulting flag on paymentSdk.
 */
package com.garlelia.sdk;

import android.text.TextUtils;

import cn.cmgame.billing.api.GameInterface;

import com.garlelia.CkGlobalSetting;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkType;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GbSdk extends CkSdkPlugin {
	/**
	 * Becomes true only after GameInterface.initializeApp has run on a CMCC SIM, so the library is
	 * initialised at most once per instance.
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
		if (simOperator != CkGlobalSetting.OPERATOR_CMCC) {
			return;
		}
		
		if (!isOk) {
			GameInterface.initializeApp(ckinc.getActivity());
			isOk = true;
		}
	}

	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#execute(java.lang.String, com.garlelia.framework.CkSdkArgs)
	 */
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {
		if (!isOk && !action.equals("init_sdk")) {
			return false;
		}
		if (args == null) {
			return false;
		}
		
		// Read before the action is dispatched, so every action, init_sdk included, reads the
		// first argument here.
		JSONObject jo = args.getJSONObject(0);
		
		if (action.equals("init_sdk")) {
			initSdk();
		} else if (action.equals("do_payment")) {
			String billingIndex = this.getJsonStringSafed(jo, "billing_index");
			// both flags default to true when missing
			String gbUseSms = this.getJsonStringSafed(jo, "use_sms");
			// A missing use_sms becomes "true". Any other text counts as true only if it equals
			// "true" ignoring case, so "yes" gives false.
			gbUseSms = TextUtils.isEmpty(gbUseSms) ? Boolean.TRUE.toString() : gbUseSms;
			boolean useSms = gbUseSms.equalsIgnoreCase("true");
			
			String gbIsRepeated = this.getJsonStringSafed(jo, "is_repeated");
			gbIsRepeated = TextUtils.isEmpty(gbIsRepeated) ? Boolean.TRUE.toString() : gbIsRepeated;
			boolean isRepeated = gbIsRepeated.equalsIgnoreCase("true");

			// Billing runs asynchronously, and its outcome reaches the callback field below.
			GameInterface.doBilling(ckinc.getActivity(), 
					useSms, 
					isRepeated, 
					billingIndex, 
					null, 
					callback);
		} else if (action.equals("exit_game")) {
			exitGame(args);
		} else if (action.equals("get_activate_monthly")) {
			// the GB billing index of the pay code, as do_payment gets it through the mapping
			Map<String, String> info = paymentSdk.getMapping().getPaySDKInfo(
					this.getJsonStringSafed(jo, "pay_code"), PaymentSdkType.GB_TYPE);
			// If the mapping has no entry, false is recorded without asking the library.
			paymentSdk.setActivateMonthly(info != null
					&& GameInterface.getActivateFlag(info.get("billing_index")));
		}

		return true;
	}

	/**
	 * One callback serves every doBilling call: code 1 maps to success, 2 to failure, and any
	 * other code, for example 3, to cancel.
	 */
	private GameInterface.IPayCallback callback = new GameInterface.IPayCallback() {
		
		@Override
		public void onResult(int resultCode, String billingIndex, Object arg) {
			PaymentResult result;
			
			switch (resultCode) {
			case 1:
				result = new PaymentResult(PaymentSdkType.GB_TYPE, PaymentResult.PAY_SUCCESS);
				paymentSdk.setPayResult(result);
				break;
			case 2:
				result = new PaymentResult(PaymentSdkType.GB_TYPE, PaymentResult.PAY_FAILED);
				paymentSdk.setPayResult(result);
				break;
			default:
				result = new PaymentResult(PaymentSdkType.GB_TYPE, PaymentResult.PAY_CANCELED);
				paymentSdk.setPayResult(result);
				break;
			}
		}
	};
	
	private void exitGame(CkSdkArgs args) {
		// Confirming the exit finishes the host activity; choosing to continue does nothing.
		GameInterface.exit(ckinc.getActivity(), new GameInterface.GameExitCallback() {
			/** 用户选择“退出”，游戏退出 */
			@Override 
			public void onConfirmExit() {
				ckinc.getActivity().finish();
			} 

			/** 用户选择“继续”，游戏继续 */
			@Override 
			public void onCancelExit() {

			} });
	}
}

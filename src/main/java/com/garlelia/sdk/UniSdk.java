/*
 * A payment plugin that only becomes active when the SIM operator matches
 * CkGlobalSetting.OPERATOR_CUCC. initialize calls initSdk, which passes the ids from the device's
 * CkItemMapping into the dcLoader Utils library and then sets isOk. execute dispatches init_sdk
 * and do_payment; a payment is handed to Utils.pay. Every result from the library comes back
 * through the shared mListener, which turns it into a PaymentResult for paymentSdk.
 */
package com.garlelia.sdk;

import com.garlelia.CkGlobalSetting;
import com.garlelia.CkSdkApi;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.CkItemMapping;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UniSdk extends CkSdkPlugin {
	/**
	 * Gives a 14-character timestamp that forms the front of each order id built in execute.
	 */
	private Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	private boolean isOk = false;

	public UniSdk(){
		
	}
	
	@Override
	public void initialize(CkSdkInterface inc) {
		super.initialize(inc);
		initSdk();
	}
	
	private void initSdk() {
		// Any operator other than 1 returns early and leaves isOk false, so execute refuses every
		// call but init_sdk.
		if (ckinc.getSimOperator(ckinc.getActivity()) != CkGlobalSetting.OPERATOR_CUCC) {
			return;
		}
		if (!isOk) {
			CkItemMapping mapping = ((CkSdkApi) ckinc).getCkDeviceInfo()
					.getCkItemMapping();
			// isOk is set to true even when mapping is null, so a later init_sdk call will not try
			// the library init again.
			if (mapping != null) {
				Utils.getInstances().initSDK(this.context,
						mapping.getUniPayWebAppId(),
						mapping.getUniPayWebCpId(),
						mapping.getUniPayWebCpCode(),
						mapping.getUniPayWebCpName(),
						mapping.getUniPayWebCpTel(),
						mapping.getUniPayWebGameName(),
						mapping.getUniPayWebChannelCode(),
						mListener);
			}
			isOk = true;
		}
	}
	
	@Override
	public boolean execute(String methodName, CkSdkArgs args)
			throws JSONException {
		// Until initSdk has passed the operator check, only init_sdk is dispatched; other calls
		// return false.
		if(!isOk && !methodName.equals("init_sdk")) return false;

		// A null args returns false for every method, init_sdk included.
		if(args == null) return false;
		// Method names other than init_sdk and do_payment still reach the final return true.
		JSONObject jo = args.getJSONObject(0);
		if (methodName.equals("init_sdk")) {
			initSdk();
		} else if (methodName.equals("do_payment")) {
			String price_str=getJsonStringSafed(jo, "itemPrice");
			// itemPrice is divided by 100 before it is sent, e.g. "150" gives 1.5, which becomes
			// "1.5". A value that is not numeric makes parseDouble throw.
			String price= String.valueOf(Double.parseDouble(price_str)/100);
			// The order id is the timestamp followed by ten literal 1s, which gives 24 characters.
			Utils.getInstances().pay(context,Utils.MonthType.Other,getJsonStringSafed(jo, "gameaccount"),
					format.format(new Date())+"1111111111", price,getJsonStringSafed(jo, "vacmode"),
					getJsonStringSafed(jo, "itemName"),getJsonStringSafed(jo, "vaccode"),mListener);
		}
		return true;
	}

	private Utils.UnipayPayResultListener mListener = new Utils.UnipayPayResultListener(){

		@Override
		public void PayResult(String paycode, int resultcode, String str) {
			// Code 1 maps to success and 3 to canceled. Code 2 and any other code map to failed,
			// with str as the reason.
			switch(resultcode){
			case 1:
				PaymentResult ret=new PaymentResult(PaymentSdkType.UNIPAY_WEB_TYPE, PaymentResult.PAY_SUCCESS);
				paymentSdk.setPayResult(ret);
				break;
			case 2:
				PaymentResult ret1=new PaymentResult(PaymentSdkType.UNIPAY_WEB_TYPE, PaymentResult.PAY_FAILED);
				ret1.setReason(str);
				paymentSdk.setPayResult(ret1);
				break;
			case 3:
				PaymentResult ret2=new PaymentResult(PaymentSdkType.UNIPAY_WEB_TYPE, PaymentResult.PAY_CANCELED);
				paymentSdk.setPayResult(ret2);
				break;
			default:
				PaymentResult ret3=new PaymentResult(PaymentSdkType.UNIPAY_WEB_TYPE, PaymentResult.PAY_FAILED);
				ret3.setReason(str);
				paymentSdk.setPayResult(ret3);
				break;
			
			}
			
		}
			
    };

}

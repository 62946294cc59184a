/*
 * Carries one payment outcome to the PaymentCallback: a result code, the sdk type, an optional
 * reason and monthly flag, and item details. The constructor reads the current pay code from the
 * shared PaymentSdk instance and looks up that code's item info in the device item mapping. A
 * result must therefore be built after PaymentSdk.pay has stored the pay code it reports on.
 */
package com.garlelia.payment;

import com.garlelia.CkSdkApi;
import com.garlelia.util.CkItemMapping;
import com.garlelia.util.LogTag;

import java.util.HashMap;
import java.util.Map;

public class PaymentResult {
	/**
	 * These are the result codes; PaymentSdk.setPayResult dispatches on these three values and
	 * calls no callback for any other.
	 */
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_FAILED = 1;
	public static final int PAY_CANCELED = 2;
	
	public static final String PAY_SUCCESS_STRING = "PaySuccess";
	public static final String PAY_FAILED_STRING = "PayFailed";
	public static final String PAY_CANCAL_STRING = "PayCanceled";
	private int monthly;
	private int sdkType = PaymentSdkType.UNKNOWN;
	private int result;
	private String reason;
	private String payCode;
	private PaymentSdk sdk;
	private Map<String, String> map;
	
	public static final String FEED_BACK_ITEM_NAME = "feedbackItemName";
	public static final String FEED_BACK_ITEM_CODE = "feedbackItemCode";
	public static final String FEED_BACK_ITEM_NUMBER = "feedbackItemNumber";
	
	public PaymentResult(int sdkType, int result) {
		map = new HashMap<String, String>();
		this.sdkType = sdkType;
		this.result = result;
		
		sdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		this.payCode = sdk.getPayCode();

		CkItemMapping itemMapping = CkSdkApi.getInstance().getCkDeviceInfo().getCkItemMapping();
		this.map = itemMapping.getPaySdkItemInfo(payCode);
		
		LogTag.debug("map: " + map);
	}
	
	public String getPayCode() {
		return payCode;
	}
	
	/**
	 * Maps the given code, not this result's own, to a label: 1 gives PayFailed, and any code
	 * outside 0 to 2 gives an empty string.
	 */
	public String getPayResultString(int payResult) {
		String ret = "";
		switch (payResult) {
		case PAY_SUCCESS:
			ret = PAY_SUCCESS_STRING;
			break;
		case PAY_FAILED:
			ret = PAY_FAILED_STRING;
			break;
		case PAY_CANCELED:
			ret = PAY_CANCAL_STRING;
			break;
		}

		return ret;
	}

	public void setMonthly(int monthly) {
		this.monthly = monthly;
	}

	public int getMonthly() {
		return monthly;
	}

	public void setReason(String s) {
		reason = s;
	}

	public String getReason() {
		return reason;
	}

	public int getPayResult() {
		return result;
	}
	
	public int getSdkType() {
		return sdkType;
	}

	/**
	 * Null when the constructor's lookup returned no map; otherwise the itemName value, which may
	 * itself be absent.
	 */
	public String getItemName() {
		return map != null? map.get("itemName") : null;
	}

	public String getItemPrice() {
		return map != null? map.get("itemPrice") : null;
	}

	public String getItemNumber() {
		return map != null? map.get("itemNumber") : null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("PayCode: " + payCode);
		return sb.toString();
	}
}

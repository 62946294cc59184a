/*
 * Integer codes for the payment sdk types, and the service names that PaymentSdk.getService maps
 * them to when routing plugin calls.
 */
package com.garlelia.payment;

public class PaymentSdkType {
	public static final int GB_TYPE = 0x00;
	public static final int MM_TYPE = 0x01;
	public static final int HF_TYPE = 0x02;
	public static final int MDO_TYPE = 0x03;

	public static final int UNIPAY_WEB_TYPE = 0x65;
	public static final int UNIPAY_SMS_TYPE = 0x66;
	public static final int EGAME_TYPE = 0xC9;
	public static final int PB_TYPE = 0xFE;

	/**
	 * DEFAULT has the same value as PB_TYPE, so it selects PB wherever a type is switched on, and
	 * it cannot be a separate switch case.
	 */
	public static final int DEFAULT = 0xFE;
	public static final int UNKNOWN = 0x100;

	public static final int DEBUG = 1000;
	
	public static final String DEBUG_SDK_SERVICE= "DEBUG";
	
	public static final String GB_SDK_SERVICE = "GB";
	public static final String MM_SDK_SERVICE = "MM";
	public static final String HF_SDK_SERVICE ="HF";
	public static final String MDO_SDK_SERVICE ="MDO";
	public static final String UNIPAY_WEB_SDK_SERVICE = "UNIPAY_WEB";
	public static final String UNIPAY_SMS_SDK_SERVICE = "UNIPAY_SMS";
	public static final String EGAME_SDK_SERVICE = "EGAME";
	public static final String PB_SDK_SERVICE = "PB";
}

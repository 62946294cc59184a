package com.garlelia.payment;

import com.garlelia.CkGlobalSetting;
import com.garlelia.CkSdkApi;
import com.garlelia.util.CkSdkHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Singleton wrapper around PaymentSdk that reports every type change to the server.
 */
public class PaymentSdkFactory
{
	private int mSdkType = PaymentSdkType.UNKNOWN;
	private static PaymentSdkFactory INSTANCE = new PaymentSdkFactory();
	private PaymentSdk mPaymentSdk ;
	private PaymentSdkFactory()
	{
		mPaymentSdk = PaymentSdk.getInstance();
	}
	
	public static PaymentSdkFactory getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * 
	* setSdkType
	*<p>Description:set sdk type </p> 
	*void
	 */
	public void setSdkType(int sdkType){
		mPaymentSdk.setSdkType(sdkType);
		// Posts "1-old-new-new" before mSdkType is updated. For example, switching from UNKNOWN to
		// MM gives "1-256-1-1".
		String strSDKSwitchResult = getSDKSwitchResult(mSdkType, sdkType, sdkType, 1);
		doPostSDKSwitchResult(strSDKSwitchResult);
		// getSdkType reads from PaymentSdk, not from this field. This field only supplies the
		// "origin" value for the next report.
		this.mSdkType = sdkType;
		
	}
	
	/**
	 * 
	* getSdkType
	*<p>Description:get sdk type </p> 
	*@return int
	 */
	public int getSdkType()
	{
        return mPaymentSdk.getSdkType();
	}
	
	/**
	 * 
	* getPaymentSdk
	*<p>Description:get payment sdk instance </p> 
	*@return PaymentSdk
	 */
	public PaymentSdk getPaymentSdk()
	{
		return mPaymentSdk;
	}
	
	/**
	 * 
	* getSDKSwitchResult
	*<p>Description:get sdk switch result, string is split by "-", e.g. "1-256-0-0" </p> 
	*@param originSDKType
	*@param intentSDKType
	*@param finalSDKType
	*@param result
	*@return String
	 */
	private String getSDKSwitchResult(int originSDKType, int intentSDKType, int finalSDKType, int result) {
		return String.valueOf(result) + "-" + String.valueOf(originSDKType) + "-"
		+ String.valueOf(intentSDKType) + "-" + String.valueOf(finalSDKType);
	}

	/**
	 * 
	* doPostSDKSwitchResult
	*<p>Description: post sdkswitchresult to server</p> 
	*@param strSDKSwitchResult
	*void
	 */
	private void doPostSDKSwitchResult(String strSDKSwitchResult)
	{
		RequestParams params = new RequestParams();
		params.put("sr", strSDKSwitchResult);
		params.put("uid",CkSdkApi.getInstance().getCkDeviceInfo().getUID());
		
		// The request is fire-and-forget. All handlers are empty, so failures are ignored and
		// nothing is retried.
		CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_POST_SDK_SWITCH_RESULT, params, new AsyncHttpResponseHandler(){

        	@Override
			public void onFinish() {
			}
        	@Override
			public void onFailure(Throwable error,
					String content) {
			}

			@Override
			public void onSuccess(String content) {
			}
        });
		
	}
	
}

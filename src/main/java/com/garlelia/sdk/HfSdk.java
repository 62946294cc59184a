/*
 * Drives the Huafubao payment library for CMCC SIMs. A do_payment builds a request map from the
 * JSON argument and the current date, then needs an order id. Offline it uses the local unique
 * order id at once; online it first asks the server for a pay id and falls back to the local id if
 * the request fails. The library reports back through this class as its listener: onResult maps
 * the result string to a PaymentResult, and onError turns selected codes into a failure plus an
 * alert. doCheckPayResult polls the server and repeats while the status is 0.
 */
package com.garlelia.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.garlelia.CkGlobalSetting;
import com.garlelia.CkSdkApi;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.CkLogUtilities;
import com.garlelia.util.CkSdkHttpClient;
import com.garlelia.util.LogTag;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HfSdk extends CkSdkPlugin implements HuafubaoListener {
	private Huafubao mHf;
	/**
	 * Order id of the latest request. It is set either synchronously or inside the HTTP callback.
	 */
	private String orderId;

	private boolean isOk; /* flag for initial done */
	/**
	 * initSdk sets this to false and nothing in this class changes it, so every setRequest call
	 * passes false.
	 */
	private boolean isNetQuery;

	/**
	 * Static so that the static doCheckPayResult and its handler can read the id being polled.
	 * Each call overwrites it for all instances.
	 */
	private static String payOrderId;
	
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
			mHf = new Huafubao(ckinc.getActivity(), this);
			isNetQuery = false;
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
		if (action.equals("init_sdk")) {
			initSdk();
		} else if (action.equals("do_payment")) {
			JSONObject jo = args.getJSONObject(0);
			
			final Map<String, String> map = new HashMap<String, String>();
			map.put("merId", this.getJsonStringSafed(jo, "merId"));
			map.put("goodsId", this.getJsonStringSafed(jo, "goodsId"));
			map.put("merDate", ((CkSdkApi)ckinc).getDate());
			map.put("amount", this.getJsonStringSafed(jo, "amount"));
			
			// optional
			String merPriv = this.getJsonStringSafed(jo, "merPriv");
			// Optional fields are stored as empty strings rather than null when they are missing.
			map.put("merPriv", TextUtils.isEmpty(merPriv) ? "" : merPriv);
			
			String expand = this.getJsonStringSafed(jo, "expand");
			map.put("expand", TextUtils.isEmpty(expand) ? "" : expand);

			String goodsInf = this.getJsonStringSafed(jo, "goodsInf");
			map.put("goodsInf", TextUtils.isEmpty(goodsInf) ? "" : goodsInf);
			
			// Without a network the server round-trip is skipped, and the request goes out at once
			// with the local unique order id.
			if (!((CkSdkApi)ckinc).isNetworkConnected()) {
				orderId = ((CkSdkApi)ckinc).getUniOrderID();
				map.put("orderId", orderId);
				mHf.setRequest(map, isNetQuery);
			} else {
				RequestParams paras = new RequestParams();
				CkLogUtilities ckLogUtilities = new CkLogUtilities(context);
				// Device info and the full JSON argument go to the server, whose reply supplies
				// the payid used as orderId.
				String uap = ckLogUtilities.getUAPInfoURLParas().toString();
				paras.put("uapinfo", uap);
				/* URL para name=payinfo */
				paras.put("payinfo", jo.toString());

				CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_PAY_ID, paras, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							
							// If the reply is not valid JSON, the error is only logged and
							// setRequest is not called for this payment.
							orderId = getJsonStringSafed(jo, "payid");
							map.put("orderId", orderId);
							mHf.setRequest(map, isNetQuery);
						} catch (JSONException e) {
							LogTag.error(e.toString());
						}						
					}

					@Override
					public void onFailure(Throwable error) {
						// When the HTTP request fails, the local unique order id is used, so the
						// payment still goes ahead.
						orderId = ((CkSdkApi)ckinc).getUniOrderID();
						map.put("orderId", orderId);
						mHf.setRequest(map, isNetQuery);
					}
				});
			}			
		}
		
		return true;		
	}
	
	
	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogTag.debug("onActivityResult(): requestCode=" + requestCode
				+ ", resultCode=" + resultCode + ", data=" + data);
		if (requestCode == 5554) {
			if (resultCode == 5556) {
				if (data != null) {
					data.getExtras().getBoolean("succ");
				}
			}
		}

		// The base class receives every activity result, whatever the codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* (non-Javadoc)
	 * @see com.umpay.huafubao.HuafubaoListener#onError(int, java.lang.String)
	 */
	@Override
	public boolean onError(int errCode, String errMsg) {
		// Returns true exactly when the alert is shown. Codes 1, 2 and 4, and any unlisted code
		// such as 3, leave it false and record no PaymentResult.
		boolean showAlert = false;

		// only error codes 5, 6 and 7 are reported to the user
		switch (errCode) {
		case 1:
			showAlert = false;
			break;
		case 2:
			showAlert = false;
			break;
		case 4:
			showAlert = false;
			break;
		case 5:
			showAlert = true;
			break;
		case 6:
			showAlert = true;
			break;
		case 7:
			showAlert = true;
			break;
		default:
			break;
		}

		if (showAlert) {
			// The failure is recorded before the alert is built. The alert's button has no
			// listener and only closes it.
			PaymentResult result = new PaymentResult(PaymentSdkType.HF_TYPE, PaymentResult.PAY_FAILED);
			paymentSdk.setPayResult(result);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ckinc.getActivity());

			builder.setTitle("商户提示").setMessage(errMsg)
					.setPositiveButton("确定", null);
			builder.create().show();		
		}
		
		return showAlert;
	}	
	
	/* (non-Javadoc)
	 * @see com.umpay.huafubao.HuafubaoListener#onResult(java.lang.String, java.lang.String)
	 */
	@Override
	public void onResult(String result, String orderId) {
		PaymentResult feeResult = null;
		// A null result or any string other than "0", "1" or "2" records nothing.
		if ("0".equals(result)) { // 0: success
			feeResult = new PaymentResult(PaymentSdkType.HF_TYPE, PaymentResult.PAY_SUCCESS);
			paymentSdk.setPayResult(feeResult);
		} else if ("1".equals(result)) { // 1: failed
			feeResult = new PaymentResult(PaymentSdkType.HF_TYPE, PaymentResult.PAY_FAILED);
			paymentSdk.setPayResult(feeResult);
		} else if ("2".equals(result)) { // 2: cancel
			feeResult = new PaymentResult(PaymentSdkType.HF_TYPE, PaymentResult.PAY_CANCELED);
			paymentSdk.setPayResult(feeResult);
		}
	}	

	/**
	 * Sends the pay id to the server. When the reply's payid field is 0, it calls itself again
	 * with payOrderId, so polling goes on until another value or an error arrives. It returns
	 * false on every call, before any reply comes back.
	 */
	protected static boolean doCheckPayResult(String orderId) {
		
		payOrderId = orderId;
		
		RequestParams paras = new RequestParams();
		
		/* URL para name=payid */
		paras.put("payid", orderId);
		
		CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_PAY_RESULT, paras, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject payStatus = new JSONObject(response);
					
					// getInt throws JSONException if the field is missing or not numeric, which
					// ends the polling with a log entry.
					int pay = payStatus.getInt("payid");
					switch (pay) {
					case 0:
						// try to get payment result again.
						doCheckPayResult(payOrderId);
						break;

					default:
						break;
					}	
				} catch (JSONException e) {
					LogTag.error(e.toString());
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}
		});	
		
		return false;
	}


}

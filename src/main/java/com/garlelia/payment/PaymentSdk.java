/*
 * Routes payment requests to a payment plugin and relays the outcome back. pay and activateMonthly
 * store the caller, choose an sdk type and look up that type's parameters for the pay code in the
 * device item mapping. They then send the request through exec as a service name, an action and a
 * JSON argument array. Results come back through setPayResult, which fills in a default reason,
 * calls the stored PaymentCallback and stamps the end time. One shared instance holds all this
 * state, so a second pay call replaces the callback and pay code of the first.
 */
package com.garlelia.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garlelia.CkItemInfo;
import com.garlelia.CkSdkApi;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPluginManager;
import com.garlelia.util.CkItemMapping;
import com.garlelia.util.LogTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaymentSdk {
	public static final String TAG = "PaymentSdk";
	public CkSdkApi ckApi;
	
	private static PaymentSdk INSTANCE = new PaymentSdk();
	private PaymentCallback callback;
	private CkSdkPluginManager pluginManager;
	private CkItemMapping mapping;
	private int sdkType;
	private PaymentResult result;
	private boolean monthly;
	private long beginPayment = 0, endPayment = 0;
	private boolean payDone;
	private CkSdkInterface ckinc;

	public static PaymentSdk getInstance() {
		return INSTANCE;
	}

	private String payCode;

	public void setSdkType(int type) {
		sdkType = type;
	}

	public int getSdkType() {
		return sdkType;
	}
	
	public CkItemMapping getMapping() {
		return mapping;
	}

	public void setPluginManager(CkSdkPluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	public void pay(final CkSdkInterface ckinc, String payCode, int sdkFlag, PaymentCallback callback) throws JSONException {
		// ckinc must be a CkSdkApi, because it is cast to one below for device info and the SIM
		// check; otherwise a RuntimeException is thrown before any state changes.
		if (CkSdkApi.class.isInstance(ckinc) == false) {
			throw new RuntimeException("Your CkSdkApi must implement CkSdkInterface to work");
		}
		
		this.ckinc = ckinc;
		ckApi = (CkSdkApi) ckinc;
		this.callback = callback;
		this.payCode = payCode;
		mapping = ckApi.getCkDeviceInfo().getCkItemMapping();
		Map<String, String> paySDKInfo = null;
		// With no item mapping, nothing is sent and no dialog is shown, so the callback is never
		// called for this request.
		if(mapping != null) {
			if(!ckinc.debugMode()) {
				boolean simValid = ckApi.checkSimCard(ckinc.getActivity()); 
				// Without a valid SIM, the requested flag is dropped and the PB parameters are
				// looked up instead.
				if(!simValid) {
					sdkFlag = PaymentSdkType.PB_TYPE;
					paySDKInfo = mapping.getPaySDKInfo(payCode, PaymentSdkType.PB_TYPE);
				}
				else {
					paySDKInfo = mapping.getPaySDKInfo(payCode, sdkFlag);
				}
			} else {
				// Debug mode skips the SIM check and uses the DEBUG entry for the pay code, though
				// a price above the limit below still switches the type to PB.
				sdkFlag = PaymentSdkType.DEBUG;
				paySDKInfo = mapping.getPaySDKInfo(payCode, PaymentSdkType.DEBUG);
			}
			if (paySDKInfo != null) {
				JSONObject paymentParams = convertToJson(paySDKInfo);
				// prices above the limit are always routed to the PB sdk
				if(!checkPaySum(paySDKInfo))
				{
					sdkFlag=PaymentSdkType.PB_TYPE;
				}
				execPayment(paymentParams, sdkFlag);
			}
			else
			{
				// There are no parameters for this pay code and type, so only a non-cancelable
				// info dialog appears and no callback is made.
				AlertDialog.Builder builder = new AlertDialog.Builder(ckinc.getActivity());
				builder.setTitle("提示").setCancelable(false).setMessage("支付文件不匹配").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).create().show();
			}
		}
	      
	}
	
	/**
	 * Copies every map entry into a JSONObject as a string-valued field, e.g. {itemPrice=6}
	 * becomes {"itemPrice":"6"}.
	 */
	private JSONObject convertToJson(Map<String, String> map) throws JSONException
	{
	      JSONObject jb = new JSONObject();
	      Set<String> keyset= map.keySet();
	      for(Iterator<String> it= keyset.iterator();it.hasNext();)
	      {
	    	  String key = it.next();
	    	  String value = map.get(key);
	          jb.put(key,value);
	      }
	      return jb;
	}
	/**
	 * Returns false only when itemPrice is present, non-empty and above 3000; e.g. 3000 passes and
	 * 3000.5 does not. The loop stops at that key. A non-numeric price makes Double.valueOf throw
	 * NumberFormatException out of pay.
	 */
	private boolean checkPaySum(Map<String, String> map)
	{
        boolean result = true;  
	    Set<String> keyset = map.keySet();
	    for(Iterator<String> it = keyset.iterator(); it.hasNext();)
	    {
	    	String key = it.next();
	    	String value = map.get(key);
	    	if(key.equals("itemPrice"))
	    	{
	    		if(!TextUtils.isEmpty(value)&&Double.valueOf(value)>3000.00)
	    		{
	    			result = false;
	    		}
	    		break;
	    	}
	    }
	    return result;
	}

	public boolean activateMonthly(CkSdkInterface ckinc, String payCode, int sdkType) throws JSONException {
		if (CkSdkApi.class.isInstance(ckinc) == false) {
			throw new RuntimeException("Your CkSdkApi must implement CkSdkInterface to work");
		}
		this.ckinc = ckinc;
		ckApi = (CkSdkApi) ckinc;
		mapping = ckApi.getCkDeviceInfo().getCkItemMapping();

		if(mapping != null) {
			Map<String, String> paySDKInfo = null;
			// Unlike pay, this path checks the SIM even in debug mode and applies no price limit.
			boolean simValid = ckApi.checkSimCard(ckinc.getActivity()); 
			if(!simValid) {
				sdkType = PaymentSdkType.PB_TYPE;
				paySDKInfo = mapping.getPaySDKInfo(payCode, PaymentSdkType.PB_TYPE);
			}
			else {
				paySDKInfo = mapping.getPaySDKInfo(payCode, sdkType);
			}
			if (paySDKInfo != null) {
				// Only the pay code is sent, under PayParams.PAY_CODE; the looked-up parameters
				// serve only to confirm that an entry exists.
				JSONObject j = new JSONObject();
				j.put(PayParams.PAY_CODE, payCode);
				execActivateMonthly(j, sdkType);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ckinc.getActivity());
				builder.setTitle("提示").setCancelable(false).setMessage("支付文件不匹配").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", null).create().show();
			}
		}
		// Returns the monthly flag as it stands once exec returns, which reflects this request
		// only if setActivateMonthly was called before then.
		return getActivateMonthly();
	}

	/**
	 * Parses ItemMapper.xml from the app assets on each call instead of using the stored mapping.
	 * An IOException is logged and yields an empty list. Elements without an itemCode or without
	 * item info are skipped.
	 */
	public ArrayList<CkItemInfo> getItemList(Context context) {
		ArrayList<CkItemInfo> lst = new ArrayList<CkItemInfo>();
		CkItemMapping mapping = null;
		AssetManager am = context.getResources().getAssets();
		try {
			mapping = new CkItemMapping(am.open("ItemMapper.xml"));
		} catch (IOException e) {
			LogTag.error(e.toString());
		}
		
		if(mapping != null) {
			NodeList nodeList = mapping.getXMLItemObjects();
			if(nodeList != null) {
				for(int i = 0; i < nodeList.getLength(); i++) {
					Element el = (Element) nodeList.item(i);
					String itemCode = mapping.getElementAttribute(el, "itemCode");
					if(!TextUtils.isEmpty(itemCode)) {
						Map<String, String> itemInfo = mapping.getPaySdkItemInfo(itemCode);
						if (itemInfo != null) {
							CkItemInfo info = new CkItemInfo(itemCode, itemInfo.get("itemName"), itemInfo.get("itemPrice"), itemInfo.get("itemNumber"));
							lst.add(info);
						}
					}
				}
			}
		}
		
		return lst;
	}

	private void exec(String service, String action, String callbackId, String rawArgs) {
		LogTag.debug("exec(): " + "service=" + service + ", action=" + action + ", callbackId=" + callbackId + ", rawArgs=" + rawArgs);
		// A null service, which getService returns for UNKNOWN or any unlisted flag, drops the
		// call silently.
		if (service == null) {
			return;
		}

		// The interface stored by pay or activateMonthly takes priority over the plugin manager,
		// so the manager is used only before either of them has run.
		if (ckinc != null) {
			ckinc.exec(service, action, callbackId, rawArgs);
		} else if (pluginManager != null) {
			pluginManager.exec(service, action, callbackId, rawArgs);
		}
	}

	public void execInitSdk(int sdkFlag) {
		String action = "init_sdk";
		JSONArray args = new JSONArray();
		JSONObject params = new JSONObject();
		// Plugins always get a JSON array holding one object; for init that object is empty, e.g.
		// [{}].
		args.put(params);
		exec(getService(sdkFlag), action, null, args.toString());
	}

	public void execPayment(JSONObject params, int sdkFlag) {
		if (params == null) {
			return;
		}

		String action = "do_payment";
		JSONArray args = new JSONArray();
		args.put(params);

		exec(getService(sdkFlag), action, null, args.toString());
	}

	public void execActivateMonthly(JSONObject params, int sdkFlag) {
		String action = "get_activate_monthly";
		JSONArray args = new JSONArray();

		args.put(params);

		exec(getService(sdkFlag), action, null, args.toString());
	}

	private String getService(int sdkFlag) {
		String service = null;
		switch (sdkFlag) {
		case PaymentSdkType.GB_TYPE:
			service = PaymentSdkType.GB_SDK_SERVICE;
			break;
		case PaymentSdkType.MM_TYPE:
			service = PaymentSdkType.MM_SDK_SERVICE;
			break;
		case PaymentSdkType.HF_TYPE:
			service = PaymentSdkType.HF_SDK_SERVICE;
			break;
		case PaymentSdkType.MDO_TYPE:
			service =PaymentSdkType.MDO_SDK_SERVICE;
			break;
		case PaymentSdkType.UNIPAY_WEB_TYPE:
			service = PaymentSdkType.UNIPAY_WEB_SDK_SERVICE;
			break;
		case PaymentSdkType.UNIPAY_SMS_TYPE:
			service = PaymentSdkType.UNIPAY_SMS_SDK_SERVICE;
			break;
		case PaymentSdkType.EGAME_TYPE:
			service = PaymentSdkType.EGAME_SDK_SERVICE;
			break;
		case PaymentSdkType.PB_TYPE:
			service =PaymentSdkType.PB_SDK_SERVICE;
			break;
		case PaymentSdkType.DEBUG:
			service = PaymentSdkType.DEBUG_SDK_SERVICE;
			break;
		case PaymentSdkType.UNKNOWN:
			break;
		}

		return service;
	}

	public PaymentCallback getCallback() {
		return callback;
	}
	
	public String getPayCode() {
		return payCode;
	}

	public void setPayResult(PaymentResult result) {
		LogTag.info("Pay result: " + (result == null ? null : result.getPayResult()));
		if (result == null) {
			return;
		}

		this.result = result;
		
		// Each branch sets a default reason only if none was given, then calls the matching
		// callback method; an unlisted code calls none but still records the end time.
		switch (result.getPayResult()) {
		case PaymentResult.PAY_SUCCESS:
			if(TextUtils.isEmpty(result.getReason())) {
				result.setReason("pay success");
			}
			callback.paySuccess(result);
			break;
		case PaymentResult.PAY_FAILED:
			if(TextUtils.isEmpty(result.getReason())) {
				result.setReason("pay fail");
			}
			callback.payFailed(result);
			break;
		case PaymentResult.PAY_CANCELED:
			if(TextUtils.isEmpty(result.getReason())) {
				result.setReason("pay cancel");
			}
			callback.payCanceled(result);
			break;
		}
		setEndPaymentTime();
	}

	public PaymentResult getPayResult() {
		return result;
	}

	public void setActivateMonthly(boolean monthly) {
		this.monthly = monthly;
	}

	public boolean getActivateMonthly() {
		return monthly;
	}

	public void removeMonthly(String payCode) {
		monthly = false;
	}

	/**
	 * Clears payDone and records the start time; it uses ckApi, so pay or activateMonthly must
	 * have run first.
	 */
	public void setBeginPaymentTime() {
		payDone = false;
		beginPayment = CkSdkApi.getInstance().getNetworkTS();
		try {
			ckApi.uploadLog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getBeginPaymentTime() {
		return beginPayment;
	}

	public void setEndPaymentTime() {
		payDone = true;
		endPayment = CkSdkApi.getInstance().getNetworkTS();
		try {
			ckApi.uploadLog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getEndPaymentTime() {
		return endPayment;
	}

	public boolean isPayDone() {
		return payDone;
	}
}

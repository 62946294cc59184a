/*
 * An SMS payment plugin that is enabled by the same operator check as the other plugins, through
 * initialize and then initSdk. On do_payment it builds a parameter map from paymentSdk's item
 * mapping and the request JSON. It then shows a UniPaySmsPaymentDialog, which takes over the
 * payment.
 */
package com.garlelia.sdk;

import android.text.TextUtils;

import com.garlelia.CkGlobalSetting;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.gui.UniPaySmsPaymentDialog;
import com.garlelia.util.CkItemMapping;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UniSmsSdk extends CkSdkPlugin {
	private boolean isOk = false;

	public UniSmsSdk(){
		
	}
	
	@Override
	public void initialize(CkSdkInterface inc) {
		super.initialize(inc);
		initSdk();
	}
	
	private void initSdk() {
		if (ckinc.getSimOperator(ckinc.getActivity()) != CkGlobalSetting.OPERATOR_CUCC) {
			return;
		}
		// No library setup is done here; passing the operator check is the only thing that enables
		// payments.
		if (!isOk) {
			isOk = true;
		}
	}
	
	@Override
	public boolean execute(String methodName, CkSdkArgs args)
			throws JSONException {
		// Unless the operator check passed, only init_sdk runs; other methods return false.
		if(!isOk && !methodName.equals("init_sdk")) return false;

		// A null args returns false before any method is dispatched.
		if(args == null) return false;
		JSONObject jo = args.getJSONObject(0);
		if (methodName.equals("init_sdk")) {
			initSdk();
		} else if (methodName.equals("do_payment")) {
			CkItemMapping mapping = paymentSdk.getMapping();

			Map<String,String> param = new HashMap<String,String>();
			param.put("ContentName", mapping.getUniPaySmsContentName());
			param.put("Channel", mapping.getUniPaySmsChannel());
			param.put("CpId", mapping.getUniPaySmsCpId());
			// TextUtils.isEmpty treats null and "" alike, so a missing payCode is stored as "".
			// The other keys take whatever getJsonStringSafed returns.
			param.put("payCode", TextUtils.isEmpty(getJsonStringSafed(jo, "payCode"))?"":getJsonStringSafed(jo, "payCode"));
			param.put("itemName", getJsonStringSafed(jo, "itemName"));
			param.put("itemPrice", getJsonStringSafed(jo, "itemPrice"));
			param.put("itemNumber", getJsonStringSafed(jo, "itemNumber"));

			// The dialog is built on the plugin's activity and receives the whole parameter map.
			UniPaySmsPaymentDialog dialog = UniPaySmsPaymentDialog.newInstance(ckinc.getActivity(), param);
			dialog.show();
		}
		return true;
	}

}

/*
 * Prepares a payment dialog for CMCC SIMs. On do_payment it merges fixed content, business and
 * channel values from the item mapping with per-item fields from the JSON argument and a shortened
 * order id. It then hands the map to MdoPaymentDialog. Readiness is a flag set once the operator
 * check passes; no library is initialised.
 */
package com.garlelia.sdk;

import com.garlelia.CkGlobalSetting;
import com.garlelia.CkSdkApi;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.gui.MdoPaymentDialog;
import com.garlelia.util.CkItemMapping;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MdoSdk extends CkSdkPlugin {
    /**
     * initSdk sets this only on a CMCC SIM. Until then, execute refuses every action except
     * init_sdk.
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
            isOk = true;
        }
    }

	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#execute(java.lang.String, com.garlelia.framework.CkSdkArgs)
	 */
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {

        if (!isOk && !action.equals("init_sdk")) { return false; }
        if (args == null) { return false; }

        JSONObject jo = args.getJSONObject(0);

		if (action.equals("init_sdk")) {
			initSdk();
		} else if (action.equals("do_payment")) {
			// Values shared by every purchase come from the mapping; values for this purchase come
			// from the JSON argument.
			CkItemMapping mapping = this.paymentSdk.getMapping();
			final Map<String, String> map = new HashMap<String, String>();
			map.put("content_index", mapping.getMDOContentIndex());
			map.put("content_name", mapping.getMDOContentName());
			map.put("content_id", this.getJsonStringSafed(jo, "content_id"));
			map.put("bussiness_index", this.getJsonStringSafed(jo, "bussiness_index"));
			map.put("bussiness_name", mapping.getMDOBusinessName());
			map.put("pay_number", mapping.getMDODeductionNum());
			map.put("pay_code_index", this.getJsonStringSafed(jo, "pay_code_index"));
			map.put("expenses", mapping.getMDOExpenses());
			map.put("channel", mapping.getMDOChannel());
			// Drops the first 20 characters of the unique order id. An id shorter than 20
			// characters makes substring throw.
			map.put("order_id", ((CkSdkApi)ckinc).getUniOrderID().substring(20));
            map.put("itemName", this.getJsonStringSafed(jo, "itemName"));
            map.put("itemPrice", this.getJsonStringSafed(jo, "itemPrice"));
            map.put("itemNumber", this.getJsonStringSafed(jo, "itemNumber"));

			// The dialog takes over from here, and execute returns true without waiting for the
			// user.
			MdoPaymentDialog dialog = MdoPaymentDialog.newInstance(ckinc.getActivity(), map);
			dialog.show();
		}
		
		return true;
	}

}

/*
 * Integrates the SMSPurchase library for CMCC SIMs. initSdk registers the app id and key from the
 * device's item mapping and starts an asynchronous initialisation. The plugin becomes ready only
 * when the library calls onInitFinish. do_payment orders the item by its mm_code, and
 * onBillingFinish maps the returned code to a PaymentResult. An exception thrown straight from the
 * order call is reported as a failure at once.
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
import com.garlelia.util.LogTag;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONException;
import org.json.JSONObject;

public class MmSdk extends CkSdkPlugin implements OnSMSPurchaseListener {
    private SMSPurchase mSmsPurchase;
    /**
     * Pay code of the latest do_payment call.
     */
    private String cmgCode;
    /**
     * Becomes true in onInitFinish, whatever code is passed there.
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
            // While onInitFinish has not yet arrived, the flag is still false, so each init_sdk
            // call runs smsInit again.
            mSmsPurchase = SMSPurchase.getInstance();
            CkItemMapping mapping = ((CkSdkApi)ckinc).getCkDeviceInfo().getCkItemMapping();
            // Without a mapping, setAppInfo is skipped but smsInit still runs.
            if (mapping != null) {
                mSmsPurchase.setAppInfo(mapping.getMMID(), mapping.getMMKey());
            }
            // isOk is set once onInitFinish is called
            mSmsPurchase.smsInit(ckinc.getActivity(), this);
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
            cmgCode = this.getJsonStringSafed(jo, "mm_code");
            String extData = this.getJsonStringSafed(jo, "ext_data");
            try {
                // Any exception from the order call becomes a PAY_FAILED result whose reason is
                // the exception text, so the caller still gets an outcome.
                mSmsPurchase.smsOrder(ckinc.getActivity(), cmgCode, this, extData);
            } catch (Exception e) {
                LogTag.error(e.toString());
                PaymentResult result = new PaymentResult(PaymentSdkType.MM_TYPE, PaymentResult.PAY_FAILED);
                result.setReason(e.toString());
                paymentSdk.setPayResult(result);
            }
        }

        return true;
    }

    @Override
    public void onBillingFinish(int code, HashMap info) {
        try {
            String tradeID = (String) info.get("TradeID");
            String payCode = (String) info.get("Paycode");
            String reason = SMSPurchase.getReason(code);
            // Codes 1001 and 1214 both count as success. Every other code is a failure carrying
            // the library's reason text.
            if (code == 1001 || code == 1214) {
                PaymentResult result = new PaymentResult(PaymentSdkType.MM_TYPE, PaymentResult.PAY_SUCCESS);
                result.setReason(reason);
                paymentSdk.setPayResult(result);
            } else {
                PaymentResult result = new PaymentResult(PaymentSdkType.MM_TYPE, PaymentResult.PAY_FAILED);
                result.setReason(reason);
                paymentSdk.setPayResult(result);
            }

        } catch (Exception e) {
            // An exception while reading info, such as a null map or a TradeID that is not a
            // String, is reported as a cancel.
            PaymentResult result = new PaymentResult(PaymentSdkType.MM_TYPE, PaymentResult.PAY_CANCELED);
            paymentSdk.setPayResult(result);
        }
    }

    @Override
    public void onInitFinish(int code) {
        LogTag.info("onInitFinish(): " + SMSPurchase.getReason(code));
        isOk = true;
    }
}

/*
 * Simulates a payment for testing. On a do_payment action it reads the item fields from the first
 * JSON argument and switches the payment factory to the debug type. It then shows a dialog whose
 * three buttons report success, failure or cancellation. Each button builds a debug PaymentResult,
 * hands it to the payment SDK that was current before the switch, and shows a toast with the
 * result's reason and text.
 */
package com.garlelia.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garlelia.CkSdkApi;
import com.garlelia.framework.CkSdkArgs;
import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.payment.PaymentSdkType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugSdk extends CkSdkPlugin {

    /**
     * These four fields hold the values of the most recent do_payment call, and each new call
     * overwrites them.
     */
    private String orderId;
	private String item_name;
	private String item_price;
	private String item_number;

	public void initialize(CkSdkInterface ck) {
		super.initialize(ck);
	}

	/* (non-Javadoc)
	 * @see com.garlelia.framework.CkSdkPlugin#execute
	 */
	@Override
	public boolean execute(String action, CkSdkArgs args) throws JSONException {
		// A null argument list fails the call. Any action other than do_payment, with non-null
		// args, does nothing and still returns true.
		if (args == null) { return false; }
		
		if (action.equals("do_payment")) {
            JSONObject jo = args.getJSONObject(0);
            // Keeps the unique order id from index 20 on. An id shorter than 20 characters makes
            // substring throw.
            orderId = ((CkSdkApi)ckinc).getUniOrderID().substring(20);
            item_name = this.getJsonStringSafed(jo, "itemName");
            item_price = this.getJsonStringSafed(jo, "itemPrice");
            item_number = this.getJsonStringSafed(jo, "itemNumber");

            final Map<String, String> map = new HashMap<String, String>();
            map.put("debug_pay_code", orderId);
            map.put("itemName", item_name);
            map.put("itemPrice", item_price);
            map.put("itemNumber", item_number);


            // keep the current payment sdk before switching the sdk type to debug
            final PaymentSdk mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
            // From here on the factory reports the debug type, and nothing in this class switches
            // it back.
            PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.DEBUG);

            // The dialog does not block: execute returns true right after show(), and the result
            // arrives later through one of the button listeners.
            new AlertDialog.Builder(ckinc.getActivity())
                    .setTitle("Debug payment")
                    .setMessage("Select test action for '" + item_name + "'")
                    .setPositiveButton("Success", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The outcome goes to the SDK captured before the switch, so the
                            // payment flow that was already waiting receives it.
                            PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_SUCCESS);
                            mPaymentSdk.setPayResult(result);

                            Toast.makeText(ckinc.getActivity(), result.getReason() + ". " + result.toString(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton("Fail", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Takes the same path as Success, but with PAY_FAILED.
                            PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_FAILED);
                            mPaymentSdk.setPayResult(result);

                            Toast.makeText(ckinc.getActivity(), result.getReason() + ". " + result.toString(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Cancel button is the neutral one and reports PAY_CANCELED.
                            PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_CANCELED);
                            mPaymentSdk.setPayResult(result);

                            Toast.makeText(ckinc.getActivity(), result.getReason() + ". " + result.toString(), Toast.LENGTH_LONG).show();
                        }
                    }).show();
        }


        return true;
    }

}

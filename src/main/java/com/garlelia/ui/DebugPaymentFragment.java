/*
 * Shows a test dialog that lets the user pick the payment outcome by hand. newInstance stores the
 * title in the fragment arguments, takes the shared PaymentSdk from the factory, switches the
 * factory to the DEBUG type and copies item fields from the map into static fields. onCreateDialog
 * then builds an alert whose Success, Fail and Cancel buttons each hand a matching PaymentResult
 * to that SDK and toast its reason.
 */
package com.garlelia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.payment.PaymentSdkType;

import java.util.Map;

public class DebugPaymentFragment extends DialogFragment {
	private static final String TITLE = "title";
	
	/**
	 * These are static, so every instance shares them. Each newInstance call with a non-null map
	 * overwrites them, and a null map leaves the earlier values in place.
	 */
	private static String item_name;
	private static String item_price;
	private static String item_number;
	
	/**
	 * This is set in newInstance and read by all three button handlers, so newInstance must run
	 * before any button can be clicked.
	 */
	private static PaymentSdk mPaymentSdk;
	
	public static DebugPaymentFragment newInstance(String title, Map<String, String> map){
		DebugPaymentFragment f = new DebugPaymentFragment();
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		f.setArguments(args);
		
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.DEBUG);
		
		if(map != null){
			item_name = map.get("itemName");
			item_price = map.get("itemPrice");
			item_number = map.get("itemNumber");
		}
		
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// If item_name was never set, string concatenation puts the text null into the message.
		Dialog dialog = new AlertDialog.Builder(getActivity())
		   .setTitle(getArguments().getString(TITLE)).setMessage("Select test action for '" + item_name + "'")
		   .setPositiveButton("Success",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                          
                    	   // The three handlers differ only in the status constant. The result
                    	   // goes to the SDK first and is then shown as reason plus toString in a
                    	   // long toast.
                    	   PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_SUCCESS);
                    	   mPaymentSdk.setPayResult(result);
                    	   
                    	   Toast.makeText(getActivity(), result.getReason()+". "+result.toString(), Toast.LENGTH_LONG).show();
                       }
                   }
           ).setNegativeButton("Fail",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                      
                    	   PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_FAILED);
                    	   mPaymentSdk.setPayResult(result);
                    	   
                    	   Toast.makeText(getActivity(), result.getReason()+". "+result.toString(), Toast.LENGTH_LONG).show();
                       }
                   }
           ).setNeutralButton("Cancel",
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                    
                    	   PaymentResult result = new PaymentResult(PaymentSdkType.DEBUG, PaymentResult.PAY_CANCELED);
                    	   mPaymentSdk.setPayResult(result);
                    	   
                    	   Toast.makeText(getActivity(), result.getReason()+". "+result.toString(), Toast.LENGTH_LONG).show();
                       }
                   }
           ).create();
		return dialog;
	}
}

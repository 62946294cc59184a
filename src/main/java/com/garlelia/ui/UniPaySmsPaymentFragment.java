/*
 * Shows the SMS payment screen as a dialog fragment. Pressing pay sends an SMS from a background
 * task while a progress dialog is shown. A token-matched receiver then shows an alert with the
 * send outcome, and confirming that alert reports a PaymentResult to the shared PaymentSdk and
 * dismisses the fragment. newInstance must run first, because it fills the static fields that
 * findView and sendSms read. onCreate registers two receivers, and onDestroy unregisters them,
 * reporting a cancel if no SMS was sent.
 */
package com.garlelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.LogTag;
import com.unicom.jni.sdk.PhoneUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public class UniPaySmsPaymentFragment extends DialogFragment{
	/**
	 * Argument key holding the screen type; onCreateView builds a view only for
	 * FRAGMENT_DIALOG_TRUST.
	 */
	private static final String TYPE="type";
	/**
	 * Extra put into both pending intents. Receivers compare it with mToken, so broadcasts meant
	 * for another instance are ignored.
	 */
	private static final String EXTRA_TOKEN="com.garlelia.sms.token";
	public static final String FRAGMENT_DIALOG_TRUST="fragment_dialog_trust";
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;
	private Button mPay;
	
	private SmsReceiver sendReceiver;
	private SmsReceiver deliveryReceiver;
	
	/**
	 * These static fields are shared by every instance and overwritten by each newInstance call
	 * that passes data. A null map keeps the previous values.
	 */
	private static String contentName;
	private static String cpId;
	private static String channel;
	private static String item_name;
	private static String item_price;
	private static String item_number;
	private static String payCodeIndex;
	private SmsSender mSender;
	/**
	 * Generated once for each instance when it is constructed.
	 */
	private final String mToken = newToken();

	/**
	 * Written by the receiver and read later by onClickListener when the user confirms the alert.
	 */
	private int resultCode;
	private ProgressDialog dialog;
	/**
	 * Set only after sendTextMessage returns. When it is set, onDestroy skips the cancel report.
	 */
	private boolean isPaying;

	private  Activity mActivity;
	private static PaymentSdk mPaymentSdk;

	//在后台线程中调用sendSms
	private class SmsSender extends AsyncTask<Void,Void,Void>{

		public SmsSender(){
			super();
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread. The progress dialog is dismissed by SmsReceiver once the send
			// broadcast arrives.
			dialog= new ProgressDialog(getActivity());
			dialog.setMessage("执行支付，请等待...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			sendSms();
			return null;
		}
		
	}

	//用于广播接收器
	public class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The delivery broadcast passes this check too, but only the send action is acted on
			// below.
			if (!mToken.equals(intent.getStringExtra(EXTRA_TOKEN))) {
				return;
			}
			String actionName=intent.getAction();
			// The result code is set by the system for the sent PendingIntent. For example,
			// RESULT_OK means the message was handed off.
			resultCode = getResultCode();
			if (actionName.equals("com.garlelia.sms.send")) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				switch (resultCode) {
					case Activity.RESULT_OK:
						new AlertDialog.Builder(getActivity()).setTitle("提示").setCancelable(false)
							.setMessage("支付已完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",onClickListener).create().show();
						break;
					// An unknown code is shown and reported as a failed payment.
					default:
						LogTag.warn("Send sms failed, unkown ResultCode!");
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_NO_SERVICE:	
						new AlertDialog.Builder(getActivity()).setTitle("提示")
							.setCancelable(false)
							.setMessage("支付未完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",onClickListener).create().show();
						break;
					case Activity.RESULT_CANCELED:
						new AlertDialog.Builder(getActivity()).setTitle("提示").setCancelable(false)
							.setMessage("支付已取消")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",onClickListener).create().show();
						break;
				}	
			}					
		}		
	}
	
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		PaymentResult result;
		// RESULT_CANCELED reports 2, the listed errors and unlisted codes 1.
		switch (resultCode) {
		case Activity.RESULT_OK:
			result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_SUCCESS);
			if(result!=null){
				mPaymentSdk.setPayResult(result);
			}
			break;
		case Activity.RESULT_CANCELED:
			mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_CANCELED));
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		case SmsManager.RESULT_ERROR_RADIO_OFF:
		case SmsManager.RESULT_ERROR_NULL_PDU:
		case SmsManager.RESULT_ERROR_NO_SERVICE:
		default:
			result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_FAILED);
			if(result!=null){
				mPaymentSdk.setPayResult(result);
			}
			break;
		}
		// The check stops dismiss from being called on a fragment that is no longer shown.
		if(isVisible()){
			dismiss();
		}
	}
	};

	private void sendSms(){
		SmsManager smsMag = SmsManager.getDefault();
		Intent sentIntent = new Intent("com.garlelia.sms.send");
		// Setting the package limits the broadcast to this app's receivers.
		sentIntent.setPackage(getActivity().getPackageName());
		sentIntent.putExtra(EXTRA_TOKEN, mToken);
		// The Intent used for this match ignores extras, so with request code 0 each action keeps
		// one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with this instance's token.
		PendingIntent sentPI = PendingIntent.getBroadcast(getActivity(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent deliveryIntent = new Intent("com.garlelia.sms.delivery");   
		deliveryIntent.setPackage(getActivity().getPackageName());
		deliveryIntent.putExtra(EXTRA_TOKEN, mToken);
	    PendingIntent deliveryPI = PendingIntent.getBroadcast(getActivity(), 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The message body is built by PhoneUtils.getMsgString from cpId, payCodeIndex and
		// channel, all set in newInstance.
		smsMag.sendTextMessage("10655198000", null,
				PhoneUtils.getMsgString(getActivity(), cpId, payCodeIndex, channel), sentPI, deliveryPI);
		isPaying = true;			
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		// Turns 128 random bits into a positive hex string. Leading zero digits are dropped, so
		// its length ranges from 1 to 32 characters.
		return new BigInteger(1, bytes).toString(16);
	}

	
	public static UniPaySmsPaymentFragment newInstance(String type, Map<String,String> data,Context context) {
		UniPaySmsPaymentFragment f = new UniPaySmsPaymentFragment();

		Bundle args = new Bundle();
		args.putString(TYPE, type);
		f.setArguments(args);

		// The SDK and the factory's type are shared state, so creating a new instance changes them
		// for all existing instances too.
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.UNIPAY_SMS_TYPE);

		if(data != null){
			contentName = data.get("ContentName");
			cpId = data.get("CpId");
			channel = data.get("Channel");
			payCodeIndex = data.get("payCode");
			item_name = data.get("itemName");
			item_price = data.get("itemPrice");
			item_number=data.get("itemNumber");
		}
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity; 	 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set before the dialog is created, which is why it is done in
		// onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE,0);
		setCancelable(true);
		sendReceiver=new SmsReceiver();
		IntentFilter sendFilter=new IntentFilter("com.garlelia.sms.send");
		// Registered on the activity rather than the fragment. The matching unregister calls are
		// in onDestroy.
		getActivity().registerReceiver(sendReceiver,sendFilter);
		
		deliveryReceiver=new SmsReceiver();
		IntentFilter deliveryFilter=new IntentFilter("com.garlelia.sms.delivery");
		getActivity().registerReceiver(deliveryReceiver,deliveryFilter);
		
		mSender=new SmsSender();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=null;
		
		// Any other type returns a null view, so findView runs only for the trust dialog.
		if(FRAGMENT_DIALOG_TRUST.equals(getArguments().getString(TYPE))){
			v= new UniPaySmsLayout(getActivity());
			findView(v);
		}
		return v;
	}
	
	private void findView(View v){
		
		// Ids 0 to 3 are the ones assigned in UniPaySmsLayout.createView.
		mTextContentName=(TextView)v.findViewById(0);
		mTextBusinessName=(TextView)v.findViewById(1);
		mTextExpenses=(TextView)v.findViewById(2);
		mPay=(Button)v.findViewById(3);
		
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSender != null){
					// mSender is created once, in onCreate.
					mSender.execute();
				}
			}
		});
		
		mTextContentName.setText(contentName);
		mTextBusinessName.setText(item_name);
		mTextExpenses.setText(item_price);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the fragment before an SMS has been sent counts as a user cancel.
		if(!isPaying){
			PaymentResult result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_CANCELED);
			if(result!=null){
				mPaymentSdk.setPayResult(result);
			}
		}
		getActivity().unregisterReceiver(sendReceiver);
		getActivity().unregisterReceiver(deliveryReceiver);
		
		if (mSender != null){
			// cancel(true) interrupts the background send if it is still running.
			mSender.cancel(true);
		}

	}
}

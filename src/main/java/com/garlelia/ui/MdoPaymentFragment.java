/*
 * Runs an SMS-based payment. newInstance copies order fields from a map into static fields and
 * joins several of them into the command text. onCreate registers send and delivery receivers and
 * prepares an SmsSender for that text, which the layout's pay button starts. The sender shows a
 * progress dialog and sends the SMS in the background with broadcasts tagged by this instance's
 * random token; the send receiver then closes the progress dialog and shows an outcome alert whose
 * button turns the stored resultCode into a PaymentResult for the SDK. Destroying the fragment
 * before any SMS was sent reports a cancel.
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

import java.util.Map;
import java.util.UUID;

public class MdoPaymentFragment extends DialogFragment {
	private static final String TYPE = "type";
	private static final String EXTRA_TOKEN = "com.garlelia.sms.token";
	
	/**
	 * The token is random per instance and is attached to both PendingIntents. The receivers drop
	 * any broadcast whose token differs, so results sent for another instance are ignored.
	 */
	private final String mToken = UUID.randomUUID().toString();

	public static final String FRAGMENT_DIALOG_TRUST = "fragment_dialog_trust";
	
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;
	private Button mPay;
	
	private SmsReceiver sendReceiver;
	private SmsReceiver deliveryReceiver;
	
	/**
	 * These are static fields shared by all instances. Only newInstance writes them, and onCreate
	 * and findView read them.
	 */
	private static String contentIndex;
	private static String contentName;
	private static String contentId;
	private static String bussinessIndex;
	private static String bussinessName;
	private static String payNumber; // 代计费号码
	private static String payCodeIndex; // 计费代码
	private static String expenses;
	private static String channel; //渠道
	private static String orderId; //订单号
	private static String payCmdMsg; //计费指令
	
	private static String item_name;
	private static String item_price;
	private static String item_number;
		
	private SmsSender mSender;
	/**
	 * SmsReceiver writes this from the broadcast result, and onClickListener reads it when the
	 * outcome alert is confirmed.
	 */
	private int resultCode;
	private ProgressDialog dialog;
	/**
	 * This becomes true once sendTextMessage has returned. onDestroy reports a cancel only while
	 * it is still false.
	 */
	private boolean isPaying;
	
	private static PaymentSdk mPaymentSdk;
	
	/**
	 * onPreExecute runs on the main thread and shows the non-cancelable progress dialog that
	 * SmsReceiver later dismisses. doInBackground does the send off the main thread.
	 */
	private class SmsSender extends AsyncTask<Void, Void, Void> {
		
		private String smsAddr;
		private String smsBody;
		
		public SmsSender(String addr, String msg) {
			smsAddr = addr;
			smsBody = msg;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("执行支付，请等待...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			sendSms(smsAddr, smsBody);
			return null;
		}
	}
	
	public class SmsReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// A broadcast with no action, or with a token from another instance, is ignored before
			// resultCode is touched.
			if (actionName == null || !mToken.equals(intent.getStringExtra(EXTRA_TOKEN))) {
				return;
			}
			// Both receivers store the code, but only the send action shows an alert. A later
			// delivery broadcast only overwrites resultCode, which the alert button reads at tap
			// time.
			resultCode = this.getResultCode();
			if (actionName.equals("com.garlelia.sms.send")) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				switch (resultCode) {
				case Activity.RESULT_OK:
					// 发送成功 短信发送完成
					new AlertDialog.Builder(getActivity())
							.setTitle("提示").setCancelable(false)
							.setMessage("支付已完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener)
							.create().show();
					break;
				// An unknown code is shown and reported as a failed payment.
				default:
					LogTag.warn("Send sms failed, unkown ResultCode!");
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					new AlertDialog.Builder(getActivity())
							.setTitle("提示").setCancelable(false)
							.setMessage("支付未完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create().show();
					break;
				case Activity.RESULT_CANCELED:
					new AlertDialog.Builder(getActivity())
							.setTitle("提示").setCancelable(false)
							.setMessage("支付已取消")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener)
							.create().show();
					break;
				}
			}
		}
	}
	
	/**
	 * Turns the stored resultCode into a PaymentResult: 0 for OK, 2 for RESULT_CANCELED, 1 for the
	 * listed send errors and unknown codes.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				PaymentResult result = new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_SUCCESS);
				mPaymentSdk.setPayResult(result);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			default:
				result = new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_FAILED);
				mPaymentSdk.setPayResult(result);
				break;
			case Activity.RESULT_CANCELED:
				mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_CANCELED));
				break;
			}
			if(isVisible()){
				dismiss();
			}
		}
	};
	
	private void sendSms(String smsAddress, String smsBody) {
		LogTag.debug("sendSms(): smsAddress=" + smsAddress+", smsBody="+smsBody);
		SmsManager smsMag = SmsManager.getDefault();
		// create the sentIntent parameter
		Intent sendIntent = new Intent("com.garlelia.sms.send");
		// setPackage limits each broadcast to receivers in this app's own package.
		sendIntent.setPackage(getActivity().getPackageName());
		sendIntent.putExtra(EXTRA_TOKEN, mToken);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
		// its extras, so the current token is the one delivered.
		PendingIntent sendPI = PendingIntent.getBroadcast(getActivity(), 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// create the deilverIntent parameter
		Intent deliveryIntent = new Intent("com.garlelia.sms.delivery");
		deliveryIntent.setPackage(getActivity().getPackageName());
		deliveryIntent.putExtra(EXTRA_TOKEN, mToken);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(getActivity(), 0, deliveryIntent,	PendingIntent.FLAG_UPDATE_CURRENT);
		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
		isPaying = true;
	}
	
	public static MdoPaymentFragment newInstance(String type, Map<String, String> map) {
		MdoPaymentFragment f = new MdoPaymentFragment();
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		f.setArguments(args);
		
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.MDO_TYPE);
		
		if(map != null){
			MdoPaymentFragment.contentIndex = map.get("content_index");
			MdoPaymentFragment.contentName = map.get("content_name");
			MdoPaymentFragment.contentId = map.get("content_id");
			MdoPaymentFragment.bussinessIndex = map.get("bussiness_index");
			MdoPaymentFragment.bussinessName = map.get("bussiness_name");
			MdoPaymentFragment.payNumber = map.get("pay_number");
			MdoPaymentFragment.payCodeIndex = map.get("pay_code_index");
			MdoPaymentFragment.expenses = map.get("expenses");
			MdoPaymentFragment.channel = map.get("channel");
			MdoPaymentFragment.orderId = map.get("order_id");
			
			MdoPaymentFragment.item_name = map.get("itemName");
			MdoPaymentFragment.item_price = map.get("itemPrice");
			MdoPaymentFragment.item_number = map.get("itemNumber");
			
			// The command is the fixed YX prefix followed by five comma-separated fields. For
			// example, contentIndex a, payCodeIndex b, contentId c, bussinessIndex d and channel e
			// give YX,a,b,c,d,e. A missing key appends the text null.
			MdoPaymentFragment.payCmdMsg = new StringBuilder().append("YX,").append(contentIndex).append(",")
					.append(payCodeIndex).append(",").append(contentId).append(",").append(bussinessIndex).append(",").append(channel).toString();
		}
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0); 
		setCancelable(true);
		
		sendReceiver = new SmsReceiver();
		IntentFilter sendFilter = new IntentFilter("com.garlelia.sms.send");
		getActivity().registerReceiver(sendReceiver, sendFilter);
		
		deliveryReceiver = new SmsReceiver();
		IntentFilter deliveryFilter = new IntentFilter("com.garlelia.sms.delivery");
		getActivity().registerReceiver(deliveryReceiver, deliveryFilter);
		
		// The sender is built here from the static number and command, so newInstance must have
		// filled them before the fragment is created.
		mSender = new SmsSender(payNumber, payCmdMsg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Only the FRAGMENT_DIALOG_TRUST type gets a layout. For any other type the view is null
		// and the fields and pay button are never wired.
		if (FRAGMENT_DIALOG_TRUST.equals(getArguments().getString(TYPE))) {
			v = new MdoLayout(getActivity());
			findView(v);
		}
		
		return v;
	}
	
	private void findView(View v){
		mTextContentName = (TextView)v.findViewById(0);
		mTextBusinessName = (TextView)v.findViewById(1);
		mTextExpenses = (TextView)v.findViewById(2);
		mPay = (Button) v.findViewById(3);
		// The pay button only starts the prepared SmsSender. The progress dialog, the send and the
		// result alerts all follow from that one call.
		mPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSender != null){
					mSender.execute();
				}
			}
		});
		
		mTextContentName.setText(contentName);
		mTextBusinessName.setText(item_name);
		// String.valueOf turns a null price into the text null. The unit suffix is appended as-is,
		// so 200 is shown as 200 followed by that character.
		mTextExpenses.setText(String.valueOf(item_price) + "分");
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closing the fragment before any SMS went out counts as a user cancel. After a send, the
		// result comes from the alert instead.
		if(!isPaying){
			PaymentResult result = new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_CANCELED);
			mPaymentSdk.setPayResult(result);
		}
		
		// These calls match the two registerReceiver calls in onCreate, so each receiver is
		// registered for exactly the fragment's lifetime.
		getActivity().unregisterReceiver(sendReceiver);
		getActivity().unregisterReceiver(deliveryReceiver);
		
		if(mSender != null){
			// cancel(true) stops a send that has not started yet and interrupts one still running
			// in the background.
			mSender.cancel(true);
		}
	}
}

/*
 * Shows a no-title dialog asking the user to confirm a payment made by SMS, and reports the
 * outcome to the PaymentSdk. newInstance stores the order fields in static fields, which findView
 * shows and sendSms uses to build the message. Tapping pay runs SmsSender, which shows a progress
 * dialog and sends the SMS off the UI thread. The send broadcast comes back to SmsReceiver, which
 * shows a result alert. Its button sets the payment result and dismisses the dialog, and dismiss
 * unregisters both receivers.
 */
package com.garlelia.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.LogTag;
import com.unicom.jni.sdk.PhoneUtils;

import java.security.SecureRandom;
import java.util.Map;

public class UniPaySmsPaymentDialog extends Dialog {
	/**
	 * These are static, so the latest newInstance call overwrites them for every instance, and a
	 * null map leaves earlier values in place.
	 */
	private static String contentName;
	private static String cpId;
	private static String channel;
	private static String item_name;
	private static String item_price;
	private static String item_number;
	private static String payCodeIndex;
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;
	private Button mPay;

	private SmsReceiver sendReceiver;
	private SmsReceiver deliveryReceiver;

	private Context mContext;
	private ProgressDialog dialog;
	private SmsSender mSender;
	/**
	 * Set only after sendTextMessage returns; dismiss reports a cancel while it is false.
	 */
	private boolean isPaying;

	/**
	 * Written by SmsReceiver and read later when the alert's button is pressed.
	 */
	private int resultCode;

	private static final String EXTRA_SMS_TOKEN = "com.garlelia.sms.token";
	/**
	 * Generated per dialog and put into both PendingIntents, so each receiver ignores broadcasts
	 * that lack this instance's token.
	 */
	private final String smsToken = Long.toHexString(new SecureRandom().nextLong());

	private static PaymentSdk mPaymentSdk;

	private class SmsSender extends AsyncTask<Void, Void, Void> {
		public SmsSender() {
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, and the progress dialog cannot be cancelled, so
			// it stays up until the send broadcast dismisses it.
			dialog = new ProgressDialog(mContext);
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

	/**
	 * Both registered receivers use this class, but only the send action shows an alert. A
	 * matching delivery broadcast still overwrites resultCode.
	 */
	public class SmsReceiver extends BroadcastReceiver {
		public void onReceive(Context _context, Intent _intent) {
			String actionName = _intent.getAction();
			if (actionName == null
					|| !smsToken.equals(_intent.getStringExtra(EXTRA_SMS_TOKEN))) {
				return;
			}
			// For the send PendingIntent this is the radio status set by SmsManager: RESULT_OK or
			// one of the RESULT_ERROR codes.
			resultCode = this.getResultCode();
			if (actionName.equals("com.garlelia.sms.send")) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				switch (resultCode) {
				case Activity.RESULT_OK:
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setCancelable(false).setMessage("支付已完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create()
							.show();
					break;

				case Activity.RESULT_CANCELED:
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setCancelable(false).setMessage("支付已取消")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create()
							.show();
					break;

				// An unknown code is shown and reported as a failed payment.
				default:
					LogTag.warn("Send sms failed, unkown ResultCode!");
				// The default case has no break, so after logging it falls through into this
				// shared failure alert.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setCancelable(false).setMessage("支付未完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create()
							.show();

					break;
				}
			}
		}
	}

	/**
	 * The same listener serves all three alerts, so the result it reports depends only on the
	 * resultCode stored when the broadcast arrived.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Success reports status 0, RESULT_CANCELED status 2, and the listed radio errors and
			// unknown codes status 1.
			switch (resultCode) {
			case Activity.RESULT_OK: {
				PaymentResult result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_SUCCESS);
				mPaymentSdk.setPayResult(result);
			}
				break;
			case Activity.RESULT_CANCELED:
				mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_CANCELED));
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			default:
				PaymentResult result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_FAILED);
				mPaymentSdk.setPayResult(result);
				break;
			}

			// This isShowing and dismiss belong to the outer payment dialog, not to the alert
			// passed in as the parameter. isPaying is already true here, so dismiss adds no cancel
			// report.
			if (isShowing()) {
				dismiss();
			}
		}
	};

	/**
	 * Runs on the AsyncTask's background thread. The body comes from PhoneUtils using the static
	 * cpId, payCodeIndex and channel.
	 */
	private void sendSms() {
		String body = PhoneUtils.getMsgString(mContext, cpId, payCodeIndex,
				channel);

		SmsManager smsMag = SmsManager.getDefault();
		Intent sendIntent = new Intent("com.garlelia.sms.send");
		// setPackage keeps the status broadcasts inside this app. The token extra ties them to
		// this dialog.
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.putExtra(EXTRA_SMS_TOKEN, smsToken);
		// Both PendingIntents use request code 0, but their actions differ, so they do not replace
		// each other. FLAG_UPDATE_CURRENT refreshes the token extra on reuse.
		PendingIntent sendPI = PendingIntent.getBroadcast(mContext, 0,
				sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent deliveryIntent = new Intent("com.garlelia.sms.delivery");
		deliveryIntent.setPackage(mContext.getPackageName());
		deliveryIntent.putExtra(EXTRA_SMS_TOKEN, smsToken);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(mContext, 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Sends to a fixed short number. isPaying becomes true only if this call returns without
		// throwing.
		smsMag.sendTextMessage("10655198000", null, body, sendPI, deliveryPI);
		isPaying = true;
	}

	/**
	 * Map keys are case-sensitive, and a missing key leaves the field null. For example, itemPrice
	 * "200" is later shown as "200分".
	 */
	public static UniPaySmsPaymentDialog newInstance(Context context,
			Map<String, String> map) {
		UniPaySmsPaymentDialog dialog = new UniPaySmsPaymentDialog(context);

		// The SDK is stored statically, so every instance reports to the one fetched most
		// recently.
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.UNIPAY_SMS_TYPE);

		if (map != null) {
			contentName = map.get("ContentName");
			cpId = map.get("CpId");
			channel = map.get("Channel");
			payCodeIndex = map.get("payCode");
			item_name = map.get("itemName");
			item_price = map.get("itemPrice");
			item_number = map.get("itemNumber");
		}

		return dialog;
	}

	private UniPaySmsPaymentDialog(Context context) {
		super(context);
		mContext = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog can be cancelled with back, which goes through dismiss and reports a cancel
		// if no SMS was sent.
		this.setCancelable(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receivers are registered on the context in onCreate and unregistered in dismiss. The
		// SmsSender task is created once per onCreate.
		sendReceiver = new SmsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garlelia.sms.send");
		mContext.registerReceiver(sendReceiver, filter);

		deliveryReceiver = new SmsReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.garlelia.sms.delivery");
		mContext.registerReceiver(deliveryReceiver, filter2);

		mSender = new SmsSender();
		View layout = new UniPaySmsLayout(mContext);
		findView(layout);
		this.setContentView(layout);
	}

	private void findView(View view) {
		mTextContentName = (TextView) view.findViewById(0);
		mTextBusinessName = (TextView) view.findViewById(1);
		mTextExpenses = (TextView) view.findViewById(2);
		mPay = (Button) view.findViewById(3);

		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// A new SmsSender is created only in onCreate, so this click reuses the same task
				// object.
				if (mSender != null) {
					mSender.execute();
				}
			}
		});

		mTextContentName.setText(contentName);
		mTextBusinessName.setText(item_name);
		// If no itemPrice was given, Java string concatenation displays "null分".
		mTextExpenses.setText(item_price + "分");
	}

	@Override
	public void dismiss() {
		// The superclass is dismissed first, then the result is reported, the receivers are
		// unregistered and the task is cancelled with interruption allowed.
		super.dismiss();
		if (!isPaying) {
			PaymentResult result = new PaymentResult(PaymentSdkType.UNIPAY_SMS_TYPE, PaymentResult.PAY_CANCELED);
			mPaymentSdk.setPayResult(result);
		}
		mContext.unregisterReceiver(sendReceiver);
		mContext.unregisterReceiver(deliveryReceiver);
		if (mSender != null) {
			mSender.cancel(true);
		}
	}
}

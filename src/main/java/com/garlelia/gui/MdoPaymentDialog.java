/*
 * Shows the confirmation screen and, once the user confirms, sends one text message whose body is
 * built from the order fields, then reports the outcome to the shared PaymentSdk. newInstance
 * copies the map into static fields before the dialog is shown. onCreate builds the layout,
 * registers two broadcast receivers and prepares an SmsSender, which the confirm button runs on a
 * background thread. The send-status broadcast, matched to this dialog by a random token, closes
 * the progress dialog and opens an alert whose button reports the result and dismisses. dismiss
 * reports a cancel if nothing was sent, then unregisters the receivers and cancels the sender.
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

import java.util.Map;
import java.util.UUID;

public class MdoPaymentDialog extends Dialog {
	private Context mContext;
	
	private SmsReceiver sendReceiver;
	private SmsReceiver deliveryReceiver;
	private SmsSender mSender;
	// 本次支付短信回执的标识
	private static final String EXTRA_TOKEN = "com.garlelia.sms.token";
	/**
	 * A new random value for each dialog. It goes into both PendingIntents, and onReceive ignores
	 * any broadcast that does not carry it.
	 */
	private final String mToken = UUID.randomUUID().toString();
	// 发送短信后接收的结果
	private int resultCode;

	private ProgressDialog dialog;
	/**
	 * Set only after the message is handed to SmsManager. dismiss reads it to decide whether the
	 * user left without paying.
	 */
	private boolean isPaying;

	/**
	 * Static, so every dialog reports to whichever SDK the latest newInstance call fetched.
	 */
	private static PaymentSdk mPaymentSdk;

	/**
	 * These order fields are static. Each newInstance call overwrites what an earlier dialog will
	 * read, and a null map leaves the previous call's values in place.
	 */
	private static String contentIndex;
	private static String contentName;
	private static String contentId;
	private static String bussinessIndex;
	private static String bussinessName;
	private static String payNumber;
	private static String payCodeIndex;
	private static String expenses;
	private static String channel;
	private static String orderId;	
	private static String payCmdMsg;
	private static String item_name;
	private static String item_price;
	private static String item_number;
	
	private TextView mTextContentName;
	private TextView mTextBusinessName;
	private TextView mTextExpenses;

	private Button mPay;

	// 生成支付对话框并返回给调用者
	public static MdoPaymentDialog newInstance(Context context,Map<String, String> map) {
		// The dialog is created before the fields are filled. This works because they are read
		// only later, in onCreate and findView, when the dialog is shown.
		MdoPaymentDialog f = new MdoPaymentDialog(context);
		
		mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		PaymentSdkFactory.getInstance().setSdkType(PaymentSdkType.MDO_TYPE);
		
		if (map != null) {
			contentIndex = map.get("content_index");
			contentName = map.get("content_name");
			contentId = map.get("content_id");
			bussinessIndex = map.get("bussiness_index");
			bussinessName = map.get("bussiness_name");
			payNumber = map.get("pay_number");
			payCodeIndex = map.get("pay_code_index");
			expenses = map.get("expenses");
			channel = map.get("channel");
			orderId = map.get("order_id");
			item_name = map.get("itemName");
			item_price = map.get("itemPrice");
			item_number = map.get("itemNumber");
			
			// For example, content index "1", pay code index "2", content id "A", business index
			// "3" and channel "c" give "YX,1,2,A,3,c". A key missing from the map adds the text
			// "null" at its position.
			payCmdMsg = "YX," + contentIndex + "," + payCodeIndex + ","
					+ contentId + "," + bussinessIndex + "," + channel;
		}
		
		return f;
	}
	
	// private构造函数，只能通过newInstance创建
	private MdoPaymentDialog(Context context) {
		super(context);
		mContext = context;
		// requestWindowFeature must come before setContentView, which happens later in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setCancelable(true); // 可取消
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// MdoLayout throws a RuntimeException unless mContext is an Activity.
		View v = new MdoLayout(mContext);
		findView(v);
		setContentView(v);
		
		// 注册接收器
		sendReceiver = new SmsReceiver();
		IntentFilter sendFilter = new IntentFilter("com.garlelia.sms.send");
		mContext.registerReceiver(sendReceiver, sendFilter);

		deliveryReceiver = new SmsReceiver();
		IntentFilter deliveryFilter = new IntentFilter("com.garlelia.sms.delivery");
		mContext.registerReceiver(deliveryReceiver, deliveryFilter);
		
		// 创建发送短信的任务
		mSender = new SmsSender(payNumber, payCmdMsg);	
	}

	// 找到该Dialog中的控件
	private void findView(View v) {
		mTextContentName = (TextView) v.findViewById(0);
		mTextBusinessName = (TextView) v.findViewById(1);
		mTextExpenses = (TextView) v.findViewById(2);

		// 确认支付按钮
		mPay = (Button) v.findViewById(3);
		mPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (mSender != null) {
					// execute shows the progress dialog on the main thread in onPreExecute, then
					// sends the message in doInBackground.
					mSender.execute();
				}
			}
		});

		// 显示内容名称、业务名称和支付金额
		mTextContentName.setText(contentName);
		mTextBusinessName.setText(item_name);
		// The price is shown with 分 appended, so "200" appears as "200分".
		mTextExpenses.setText(item_price+"分");
	}

	// 新建线程，发送短信
	private class SmsSender extends AsyncTask<Void, Void, Void> {
		private String smsAddr;
		private String smsBody;
		
		public SmsSender(String addr, String msg) {
			smsAddr = addr;
			smsBody = msg;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("执行支付，请等待...");
			// The progress dialog cannot be cancelled, so it stays up until the send broadcast
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			sendSms(smsAddr, smsBody);
			return null;
		}
	}

	// 发送短信
	private void sendSms(String smsAddress, String smsBody) {
		LogTag.debug("sendSms(): smsAddress=" + smsAddress + ", smsBody="
				+ smsBody);

		SmsManager smsMag = SmsManager.getDefault();
		// 短信发送PendingIntent
		Intent sendIntent = new Intent("com.garlelia.sms.send");
		// setPackage limits the broadcast to this app's receivers.
		sendIntent.setPackage(mContext.getPackageName());
		sendIntent.putExtra(EXTRA_TOKEN, mToken);
		// The send and delivery intents have different actions, so their two PendingIntents stay
		// distinct even though both use request code 0. FLAG_UPDATE_CURRENT refreshes the token
		// extra on an existing PendingIntent with the same action.
		PendingIntent sendPI = PendingIntent.getBroadcast(mContext, 0,
				sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 短信送达PendingIntent
		Intent deliveryIntent = new Intent("com.garlelia.sms.delivery");
		deliveryIntent.setPackage(mContext.getPackageName());
		deliveryIntent.putExtra(EXTRA_TOKEN, mToken);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(mContext, 0,
				deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A null service-centre address makes SmsManager use the default one.
		smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);

		isPaying = true;
	}

	// 短信发送后接收器
	public class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mToken.equals(intent.getStringExtra(EXTRA_TOKEN))) {
				return;
			}
			String actionName = intent.getAction();
			// Kept in a field because the alert's onClickListener reads it later to choose the
			// result it reports.
			resultCode = getResultCode(); // 返回短信发送或者接收的结果码
			// Delivery broadcasts pass the token check but are not acted on beyond this point.
			if (actionName.equals("com.garlelia.sms.send")) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
				
				switch (resultCode) {
				// 短信发送成功
				case Activity.RESULT_OK:
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付已完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create().show();
					break;

				case Activity.RESULT_CANCELED:
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付已取消")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create().show();
					break;

				// An unknown code is shown and reported as a failed payment.
				default:
					LogTag.warn("Send sms failed, unkown ResultCode!");
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setCancelable(false)
							.setMessage("支付未完成")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", onClickListener).create().show();
					break;
				}
			}
		}
	}

	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// OK reports (3, 0), RESULT_CANCELED (3, 2), and the four SmsManager errors and any
			// other code (3, 1). isPaying is already true, so dismiss reports nothing more.
			switch (resultCode) {
			case Activity.RESULT_OK:
				mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_SUCCESS));
				break;

			case Activity.RESULT_CANCELED:
				mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_CANCELED));
				break;

			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			default:
				mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_FAILED));
				break;
			}
			// This calls the dismiss override below, which unregisters the receivers and cancels
			// the sender.
			if (isShowing()) {
				dismiss();
			}		
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		
		// 取消支付时，设置PayResult返回用户取消支付错误码
		if (!isPaying) {
			mPaymentSdk.setPayResult(new PaymentResult(PaymentSdkType.MDO_TYPE, PaymentResult.PAY_CANCELED));
		}

		// These are the two receivers that onCreate registered.
		mContext.unregisterReceiver(sendReceiver);
		mContext.unregisterReceiver(deliveryReceiver);
		
		if (mSender != null) {
			mSender.cancel(true);
		}
	}
}

/*
 * Builds, in code, a title-less dialog with a heading, three payment-method buttons and a close
 * button in the top-right corner. Images are loaded from the app's assets through getDrawable, and
 * sizes are converted from dp with dip2px. Taps on the three method buttons go straight to the
 * caller's click listener. The dialog reports to the shared PaymentSdk in only two cases: a failed
 * result when the close button is released, and a canceled result when the back key is pressed.
 */
package com.garlelia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.LogTag;

import java.io.IOException;
import java.io.InputStream;

public class PBSelectPayment extends Dialog{
	
	/**
	 * Used to build every view, to open assets and to read the display density.
	 */
	private Context _context;
	private View.OnClickListener _clickListener;
	
	/**
	 * Receives the PaymentResult when the dialog is closed or backed out of.
	 */
	private PaymentSdk _paymetSdk;


	public PBSelectPayment(Context context, View.OnClickListener clickListener, PaymentSdk paySdk) {
		super(context);
		_context = context;
		_clickListener = clickListener;
		_paymetSdk = paySdk;
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(false);
		// Set in the constructor so that back presses are caught from the first time the dialog is
		// shown.
		this.setOnKeyListener(keylistener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs when the dialog is first shown, so the view tree is built then, using the
		// context stored by the constructor.
		this.setContentView(initView());
	}
	
	private View initView() {
		
		// 根布局
		RelativeLayout rl = new RelativeLayout(_context);

		// new一个关闭按钮id为100
		Button close = new Button(_context);
		// Id 100 is both the anchor that rl_in is placed BELOW and the case the touch listener
		// switches on, so the two must be changed together.
		close.setId(100);
		close.setBackgroundDrawable(getDrawable("cc_img_close.png"));
		// A touch listener is used instead of a click listener so the pressed image can be swapped
		// in on ACTION_DOWN and the normal image restored on ACTION_UP.
		close.setOnTouchListener(buttonListener);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				dip2px(18), dip2px(18));
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		closeParams.setMargins(0, dip2px(10), dip2px(10), 0);
		rl.addView(close, closeParams);
		
		
		// 内容中间根布局
		RelativeLayout rl_in = new RelativeLayout(_context);
		RelativeLayout.LayoutParams rp_in = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rp_in.setMargins(dip2px(20), dip2px(25), dip2px(20), dip2px(20));
		rp_in.addRule(RelativeLayout.BELOW, 100);
		rl.addView(rl_in, rp_in);
	
		
		// new按钮1，设为rl_in的左上
		Button btn1 = new Button(_context);
		// Ids 1, 2 and 3 let the caller's shared click listener tell the three method buttons
		// apart.
		btn1.setId(1);
		btn1.setText("支付宝");
		btn1.setTextSize(dip2px(6));
		Drawable drawable = getDrawable("cc_pay_ali4.png");
		// setCompoundDrawables draws nothing until bounds are set, so the image gets its minimum
		// size plus padding. At density 2.0 this adds 80 by 40 pixels.
		drawable.setBounds(0, 0, drawable.getMinimumWidth() + dip2px(40), drawable.getMinimumHeight() + dip2px(20));
		btn1.setCompoundDrawables(null, drawable, null, null);
		btn1.setOnClickListener(_clickListener);
		
		RelativeLayout.LayoutParams lpBtn1 = new RelativeLayout.LayoutParams(
				dip2px(125), dip2px(90));
		lpBtn1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		lpBtn1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		rl_in.addView(btn1, lpBtn1);
		
		
		// new按钮2，设为rl_in的右上
		Button btn2 = new Button(_context);
		btn2.setId(2);
		btn2.setText("银联");
		btn2.setTextSize(dip2px(6));
		Drawable drawable2 = getDrawable("cc_pay_union4.png");
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth() + dip2px(35), drawable2.getMinimumHeight() + dip2px(20));
		btn2.setCompoundDrawables(null, drawable2, null, null);
		btn2.setOnClickListener(_clickListener);
		
		RelativeLayout.LayoutParams lpBtn2 = new RelativeLayout.LayoutParams(
				dip2px(125), dip2px(90));
		lpBtn2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		lpBtn2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		rl_in.addView(btn2, lpBtn2);
		
		
		// new按钮3，设为rl_in的左下
		Button btn3 = new Button(_context);
		btn3.setId(3);
		btn3.setText("话费卡");
		btn3.setTextSize(dip2px(6));
		Drawable drawable3 = getDrawable("cc_pay_sms4.png");
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth() + dip2px(40), drawable3.getMinimumHeight() + dip2px(20));
		btn3.setCompoundDrawables(null, drawable3, null, null);
		btn3.setOnClickListener(_clickListener);
		
		RelativeLayout.LayoutParams lpBtn3 = new RelativeLayout.LayoutParams(
				dip2px(125), dip2px(90));
		lpBtn3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		lpBtn3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		rl_in.addView(btn3, lpBtn3);
		
		
		// new标题文字，粗体
		TextView text = new TextView(_context);
		text.setText("请选择支付方式");
		text.setTextColor(Color.BLUE);
		text.setTextSize(dip2px(9));
		TextPaint tpaint = text.getPaint();
		tpaint.setFakeBoldText(true);
		
		RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_text.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		lp_text.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		lp_text.setMargins(0, dip2px(8), 0, 0);
		// Added to the outer layout rather than to rl_in, so it stays centered at the top next to
		// the close button.
		rl.addView(text, lp_text);
		
		return rl;
	}
	
	private View.OnTouchListener buttonListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			
			// Returning false below leaves the event unconsumed, so the button's own touch
			// handling still runs after the image swap.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				switch (view.getId()) {
				case 100:
					view.setBackgroundDrawable(getDrawable("cc_img_close.png"));
					// Releasing the close button counts as a failed payment, and the result is
					// reported before the dialog is dismissed.
					PaymentResult feeResult=new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_FAILED);
					_paymetSdk.setPayResult(feeResult);
					dismiss();
					break;
				default:
					break;
				}
			} else if(event.getAction() == MotionEvent.ACTION_DOWN){

				view.setBackgroundDrawable(getDrawable("cc_img_close_pressed.png"));
			}
			
			return false;
		}
	};
	
	private OnKeyListener keylistener = new Dialog.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only ACTION_DOWN is checked, so one press reports once. Returning false lets the
			// dialog's default back handling still go ahead.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				PaymentResult feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_CANCELED);
				_paymetSdk.setPayResult(feeResult);
			}
			return false;
		}
	};
	
	private InputStream getAsset(String path) {
		InputStream is = null;
		// Opens an asset by path. On IOException it logs the error and returns null.
		AssetManager assetManager = _context.getResources().getAssets();
		try {
			is = assetManager.open(path);
		} catch (IOException e) {
			LogTag.error(e.toString());
		}
		return is;
	}

	private BitmapDrawable getDrawable(String path) {
		BitmapDrawable bit = null;
		// The BitmapDrawable constructor decodes the stream, which is closed right after. A null
		// stream skips the close.
		InputStream is = getAsset(path);
		bit = new BitmapDrawable(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogTag.error(e.toString());
			}
		}
		return bit;
	}

	public int dip2px(float dpValue) {
		final float scale = _context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer. For
		// example, 5 dp at density 1.5 is 7.5, which becomes 8.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public int px2dip(float pxValue) {
		final float scale = _context.getResources().getDisplayMetrics().density;
		// The inverse of dip2px, with the same rounding. For example, 27 px at density 2.0 is
		// 13.5, which becomes 14.
		return (int) (pxValue / scale + 0.5f);
	}
	
}

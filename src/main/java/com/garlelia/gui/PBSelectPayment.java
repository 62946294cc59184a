/*
 * Presents a choice among three payment methods in a RelativeLayout built in code, with images
 * loaded from the app's assets. The method buttons, ids 1 to 3, all forward to the caller's click
 * listener, which handles the choice. This class reports to the PaymentSdk only on exit. The close
 * button, id 100, reports a PB failure and dismisses the dialog, and the back key reports a PB
 * cancel. dip2px converts all the dp sizes to pixels.
 */
package com.garlelia.gui;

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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.garlelia.payment.PaymentResult;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.LogTag;

import java.io.IOException;
import java.io.InputStream;

public class PBSelectPayment extends Dialog {

	private Context _context;
	private View.OnClickListener _clickListener;
	private PaymentSdk _paymetSdk;

	public PBSelectPayment(Context context, View.OnClickListener clickListener, PaymentSdk paymetSdk) {
		super(context);
		_context = context;
		_clickListener = clickListener;
		_paymetSdk = paymetSdk;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		// Outside taps cannot close the dialog, so the close button and the back key are the
		// exits, and both report a result.
		setCanceledOnTouchOutside(false); // 点击外部不可取消
		setOnKeyListener(keylistener);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initView());

	}

	private View initView() {
		//基底相对布局
		RelativeLayout rl = new RelativeLayout(_context);
		//关闭按钮
		Button close = new Button(_context);
		// Id 100 is matched in buttonListener and used as the BELOW anchor for the inner layout.
		close.setId(100);
		close.setBackgroundDrawable(getDrawable("cc_img_close.png"));
		close.setOnTouchListener(buttonListener);
		LayoutParams lp0 = new LayoutParams(dip2px(18), dip2px(18));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.FILL_PARENT);
		lp0.setMargins(0, dip2px(10), dip2px(10), 0);
		rl.addView(close, lp0);

		
		//内层相对布局
		RelativeLayout rl_in = new RelativeLayout(_context);
		LayoutParams rp_in = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		rp_in.setMargins(dip2px(20), dip2px(25), dip2px(20), dip2px(20));
		rp_in.addRule(RelativeLayout.BELOW, 100);
		rl.addView(rl_in, rp_in);

		//支付方式按钮
		//1.支付宝
		Button btn1 = new Button(_context);
		btn1.setId(1);
		btn1.setText("支付宝");
		// setTextSize reads its argument as sp, and the argument here is already a pixel count, so
		// on a density-2.0 screen the text is 12sp.
		btn1.setTextSize(dip2px(6));
		Drawable drawable = getDrawable("cc_pay_ali4.png");
		// setCompoundDrawables draws using these bounds, so they must be set first. A 100px-wide
		// image on a density-2.0 screen becomes 180px wide.
		drawable.setBounds(0, 0, drawable.getMinimumWidth()+dip2px(40), drawable.getMinimumHeight() + dip2px(20));
		btn1.setCompoundDrawables(null, drawable, null, null);
		btn1.setOnClickListener(_clickListener);
		LayoutParams lp1 = new LayoutParams(dip2px(125), dip2px(90));
		// Any non-zero value switches these parent-alignment rules on. Each button is 125×90dp:
		// the first sits top-left, the second top-right and the third bottom-left of the inner
		// layout.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		rl_in.addView(btn1, lp1);
		//2.银联
		Button btn2 = new Button(_context);
		btn2.setId(2);
		btn2.setText("银联");
		btn2.setTextSize(dip2px(6));
		Drawable drawable2 = getDrawable("cc_pay_union4.png");
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth()+dip2px(35), drawable2.getMinimumHeight() + dip2px(20));
		btn2.setCompoundDrawables(null, drawable2, null, null);
		btn2.setOnClickListener(_clickListener);
		LayoutParams lp2 = new LayoutParams(dip2px(125), dip2px(90));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		rl_in.addView(btn2,lp2);
		//3.话费卡
		Button btn3 = new Button(_context);
		btn3.setId(3);
		btn3.setText("话费卡");
		btn3.setTextSize(dip2px(6));
		Drawable drawable3 = getDrawable("cc_pay_sms4.png");
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth()+dip2px(40), drawable3.getMinimumHeight() + dip2px(20));
		btn3.setCompoundDrawables(null, drawable3, null, null);
		btn3.setOnClickListener(_clickListener);
		LayoutParams lp3 = new LayoutParams(dip2px(125), dip2px(90));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		rl_in.addView(btn3, lp3);

		
		//选择支付方式字样
		TextView text = new TextView(_context);
		text.setText("请选择支付方式");
		text.setTextColor(Color.BLUE);
		text.setTextSize(dip2px(9));
		TextPaint tpaint = text.getPaint();
		tpaint.setFakeBoldText(true); //加粗
		LayoutParams lp_text=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_text.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		lp_text.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		lp_text.setMargins(0, dip2px(8), 0, 0);
		// The title goes into the outer layout, centred across its top with an 8dp margin, on the
		// same row as the close button.
		rl.addView(text,lp_text);

		return rl;
	}

	private View.OnTouchListener buttonListener = new View.OnTouchListener() {

		public boolean onTouch(View view, MotionEvent event) {
			// On release the normal close image is restored and the result is reported. On press
			// the pressed image is shown. Returning false leaves the event unconsumed.
			if ((event.getAction() == MotionEvent.ACTION_UP)) {
				switch (view.getId()) {
				case 100:
					view.setBackgroundDrawable(getDrawable("cc_img_close.png"));
					PaymentResult feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_FAILED);
					_paymetSdk.setPayResult(feeResult);
					dismiss();
					break;
				}
			} else if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
				view.setBackgroundDrawable(getDrawable("cc_img_close_pressed.png"));
			}

			return false;
		}

	};
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Reacting only to ACTION_DOWN reports the cancel once per press. Returning false lets
			// the dialog's default back handling still close it.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				PaymentResult feeResult = new PaymentResult(PaymentSdkType.PB_TYPE, PaymentResult.PAY_CANCELED);
				_paymetSdk.setPayResult(feeResult);
			}

			return false;

		}
	};

	private InputStream getAsset(String name) {
		// Stays null when the asset cannot be opened; the IOException is only logged.
		InputStream is = null;
		AssetManager assetManager = _context.getResources().getAssets();

		try {
			is = assetManager.open(name);
		} catch (IOException e) {
			LogTag.error(e.toString());
		}
		return is;
	}

	@SuppressWarnings("deprecation")
	private BitmapDrawable getDrawable(String name) {
		BitmapDrawable bit = null;
		InputStream is = getAsset(name);
		bit = new BitmapDrawable(is);
		// BitmapDrawable reads the stream in its constructor, so the stream can be closed right
		// after.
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
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
		// 25dp at density 1.5 gives 37.5 + 0.5 = 38.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		final float scale = _context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

/*
 * Builds the payment confirmation view as a white, vertical, full-size layout: a centred title,
 * then a panel holding a divider, three label/value rows and a pay button. The three value text
 * views and the button get ids 0 to 3. The dialog in UniPaySmsPaymentDialog finds them by those
 * ids, fills in the values and attaches the click handler. The labels are fixed here, and the
 * values are left empty for the caller to set.
 */
package com.garlelia.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Relies on mContext and pixelChange from PaymentLayout for every view and margin it creates.
 */
class UniPaySmsLayout extends PaymentLayout {

	UniPaySmsLayout(Context context) {
		super(context);
	}

	@Override
	View createView() {
		LinearLayout root = new LinearLayout(mContext);
		// In the LayoutParams constructors, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		root.setLayoutParams(lp);
		root.setBackgroundColor(0xffffffff);
		root.setOrientation(LinearLayout.VERTICAL);

		// Page Title
		TextView mdoTitle = new TextView(mContext);
		// The title and the pay panel both use match-parent height with weight 1, so the root's
		// height is split evenly between them.
		lp = new LinearLayout.LayoutParams(-1, -1);
		lp.weight = 1;
		mdoTitle.setLayoutParams(lp);
		mdoTitle.setTextColor(Color.parseColor("#131413"));
		mdoTitle.setText("话费支付中心");
		mdoTitle.setTextSize(24);
		mdoTitle.setGravity(Gravity.CENTER);
		root.addView(mdoTitle);

		LinearLayout panelPay = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(-1, -1);
		panelPay.setOrientation(LinearLayout.VERTICAL);
		// Sizes pass through pixelChange, so the 10 margins and the 1-high divider are not used as
		// raw pixel values directly.
		lp.setMargins(pixelChange(10), pixelChange(10), pixelChange(10),
				pixelChange(10));
		lp.weight = 1;
		panelPay.setLayoutParams(lp);
		root.addView(panelPay);

		View divide = new View(mContext);
		lp = new LinearLayout.LayoutParams(-1, pixelChange(1));
		divide.setLayoutParams(lp);
		divide.setBackgroundColor(Color.parseColor("#454545"));
		panelPay.addView(divide);

		LinearLayout contentLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(-1, -2);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setLayoutParams(lp);
		panelPay.addView(contentLayout);

		TextView contentNameLabel = new TextView(mContext);
		// A width of 0 with weight 1 gives the label and the value half of the row each, and
		// right-aligning the label makes the two texts meet at the middle.
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		contentNameLabel.setLayoutParams(lp);
		contentNameLabel.setGravity(Gravity.RIGHT);
		contentNameLabel.setTextColor(Color.parseColor("#131413"));
		contentNameLabel.setText("内容名称: ");
		contentNameLabel.setTextSize(16);
		contentLayout.addView(contentNameLabel);

		TextView contentName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		contentName.setLayoutParams(lp);
		// Ids 0, 1 and 2 mark the content, business and price value views, and findView in the
		// dialog casts whatever it finds under these ids, so changing them breaks that lookup.
		contentName.setId(0);
		contentName.setTextColor(Color.parseColor("#131413"));
		contentName.setTextSize(16);
		contentLayout.addView(contentName);

		LinearLayout bussinessLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(-1, -2);
		bussinessLayout.setLayoutParams(lp);
		bussinessLayout.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(bussinessLayout);

		TextView bussinessNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		bussinessNameLabel.setLayoutParams(lp);
		bussinessNameLabel.setGravity(Gravity.RIGHT);
		bussinessNameLabel.setTextColor(Color.parseColor("#131413"));
		bussinessNameLabel.setText("业务名称: ");
		bussinessNameLabel.setTextSize(16);
		bussinessLayout.addView(bussinessNameLabel);

		TextView bussinessName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		bussinessName.setLayoutParams(lp);
		bussinessName.setId(1);
		bussinessName.setTextColor(Color.parseColor("#131413"));
		bussinessName.setTextSize(16);
		bussinessLayout.addView(bussinessName);

		LinearLayout expressLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(-1, -2);
		expressLayout.setLayoutParams(lp);
		expressLayout.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(expressLayout);

		TextView expressNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		expressNameLabel.setLayoutParams(lp);
		expressNameLabel.setGravity(Gravity.RIGHT);
		expressNameLabel.setTextColor(Color.parseColor("#131413"));
		expressNameLabel.setText("资费: ");
		expressNameLabel.setTextSize(16);
		expressLayout.addView(expressNameLabel);

		TextView expressName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, -2);
		lp.weight = 1;
		expressName.setLayoutParams(lp);
		expressName.setId(2);
		expressName.setTextColor(Color.parseColor("#131413"));
		expressName.setTextSize(16);
		expressLayout.addView(expressName);

		Button btn = new Button(mContext);
		// Id 3 is looked up and cast to Button by the dialog, so this view must stay a Button.
		btn.setId(3);
		lp = new LinearLayout.LayoutParams(-1, -2);
		lp.gravity = Gravity.CENTER;
		btn.setLayoutParams(lp);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(18);
		btn.setText("确认支付");
		panelPay.addView(btn);

		return root;
	}
}

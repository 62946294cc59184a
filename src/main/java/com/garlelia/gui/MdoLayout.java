/*
 * Builds the phone-bill payment confirmation screen in code. A white vertical root has a centred
 * title on top and a panel below holding three label/value rows and a confirm button. The value
 * TextViews get ids 0, 1 and 2 and the button gets id 3. MdoPaymentDialog.findView looks them up
 * by exactly these ids to fill in the text and attach the pay handler, so renumbering here breaks
 * that lookup. The PaymentLayout constructor calls createView and adds the returned tree as its
 * child.
 */
package com.garlelia.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class MdoLayout extends PaymentLayout {
	MdoLayout(Context context) {
		super(context);
	}

	@Override
	View createView() {
		LinearLayout root = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);
		root.setBackgroundColor(0xffffffff);
		root.setOrientation(LinearLayout.VERTICAL);
		
		//title
		TextView mdoTitle = new TextView(mContext);
		// The title and the pay panel both ask for MATCH_PARENT height with weight 1, so the
		// vertical root splits its height between the two of them.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		mdoTitle.setLayoutParams(lp);
		mdoTitle.setTextColor(Color.parseColor("#131413"));
		mdoTitle.setText("话费支付中心");
		mdoTitle.setTextSize(24);
		mdoTitle.setGravity(Gravity.CENTER);
		root.addView(mdoTitle);
		
		//pay panel
		LinearLayout panelPay = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panelPay.setOrientation(LinearLayout.VERTICAL);
		// pixelChange turns the 10dp margin into pixels for the current screen, for example 20px
		// at density 2.0.
		lp.setMargins(pixelChange(10), pixelChange(10), pixelChange(10), pixelChange(10));
		lp.weight = 1;
		panelPay.setLayoutParams(lp);
		root.addView(panelPay);
		
		//divide
		View divide = new View(mContext);
		// A one-dp rule drawn across the top of the pay panel, above the first row.
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pixelChange(1));
		divide.setLayoutParams(lp);
		divide.setBackgroundColor(Color.parseColor("#454545"));
		panelPay.addView(divide);
		
		//panel content name
		LinearLayout contentLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setLayoutParams(lp);
		panelPay.addView(contentLayout);
		
		TextView contentNameLabel = new TextView(mContext);
		// Label and value each take width 0 with weight 1, so every row is split in half.
		// Right-aligning the label puts its colon against the value column.
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		contentNameLabel.setLayoutParams(lp);
		contentNameLabel.setGravity(Gravity.RIGHT);
		contentNameLabel.setTextColor(Color.parseColor("#131413"));
		contentNameLabel.setText("内容名称：");
		contentNameLabel.setTextSize(16);
		contentLayout.addView(contentNameLabel);
		
		TextView contentName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		contentName.setLayoutParams(lp);
		// Id 0 is where MdoPaymentDialog writes the content name.
		contentName.setId(0);
		contentName.setTextColor(Color.parseColor("#131413"));
		contentName.setTextSize(16);
		contentLayout.addView(contentName);
		
		//panel business name
		LinearLayout bussinessLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bussinessLayout.setLayoutParams(lp);
		bussinessLayout.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(bussinessLayout);
		
		TextView bussinessNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		bussinessNameLabel.setLayoutParams(lp);
		bussinessNameLabel.setGravity(Gravity.RIGHT);
		bussinessNameLabel.setTextColor(Color.parseColor("#131413"));
		bussinessNameLabel.setText("业务名称：");
		bussinessNameLabel.setTextSize(16);
		bussinessLayout.addView(bussinessNameLabel);
		
		TextView bussinessName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		bussinessName.setLayoutParams(lp);
		// Id 1 is looked up as the business-name field, but MdoPaymentDialog writes its item name
		// into it.
		bussinessName.setId(1);
		bussinessName.setTextColor(Color.parseColor("#131413"));
		bussinessName.setTextSize(16);
		bussinessLayout.addView(bussinessName);
		
		//panel express fee
		LinearLayout expressLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		expressLayout.setLayoutParams(lp);
		expressLayout.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(expressLayout);
		
		TextView expressNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		expressNameLabel.setLayoutParams(lp);
		expressNameLabel.setGravity(Gravity.RIGHT);
		expressNameLabel.setTextColor(Color.parseColor("#131413"));
		expressNameLabel.setText("资费：");
		expressNameLabel.setTextSize(16);
		expressLayout.addView(expressNameLabel);
		
		TextView expressName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		expressName.setLayoutParams(lp);
		// Id 2 receives the item price followed by the 分 suffix.
		expressName.setId(2);
		expressName.setTextColor(Color.parseColor("#131413"));
		expressName.setTextSize(16);
		expressLayout.addView(expressName);
		
		//panel button
		Button btn = new Button(mContext);
		// Id 3 is the confirm button; MdoPaymentDialog gives it the click handler that starts the
		// SMS send.
		btn.setId(3);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		btn.setLayoutParams(lp);
		btn.setTextColor(0xffffffff);
		btn.setTextSize(18);
		btn.setText("确认支付");
		panelPay.addView(btn);
		
		return root;
	}
}

/*
 * Builds the SMS payment screen in code. A centered title fills the top half and a panel fills the
 * bottom half. The panel holds a divider, three label/value rows and a confirm button. The value
 * views have ids 0, 1 and 2, and the button has id 3. Those ids are the only link to
 * UniPaySmsPaymentFragment.findView, which looks the views up, fills in the values and wires the
 * button, so the ids must stay in step with it. Nothing here sets value text or click behaviour.
 */
package com.garlelia.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class UniPaySmsLayout extends PaymentLayout{
	UniPaySmsLayout(Context con) {
		// The superclass constructor calls createView, so this subclass must not rely on its own
		// fields being initialized inside createView.
		super(con);
	}
	@Override
	View createView() {
		LinearLayout root = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);
		root.setBackgroundColor(Color.WHITE);
		root.setOrientation(LinearLayout.VERTICAL);
		
		//mdo title
		TextView mdoTitle = new TextView(mContext);
		lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The title and panelPay both use MATCH_PARENT height with weight 1. The extra space is
		// therefore split evenly, and each gets half the root's height.
		lp.weight = 1;
		mdoTitle.setLayoutParams(lp);
		mdoTitle.setTextColor(Color.parseColor("#131413"));
		mdoTitle.setText("话费支付中心");
		mdoTitle.setTextSize(24);
		mdoTitle.setGravity(Gravity.CENTER);
		root.addView(mdoTitle);
		
		//the layout including the content of payment
		LinearLayout panelPay = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,//width
				LinearLayout.LayoutParams.MATCH_PARENT);//height
		panelPay.setOrientation(LinearLayout.VERTICAL);
		// The margins go through pixelChange, so they are 10 dp on every side instead of 10 raw
		// pixels.
		lp.setMargins(pixelChange(10), pixelChange(10), pixelChange(10), pixelChange(10));
		lp.weight = 1;
		panelPay.setLayoutParams(lp);
		root.addView(panelPay);
		
		// 分割线
		View divide = new View(mContext);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				pixelChange(1));
		divide.setLayoutParams(lp);
		divide.setBackgroundColor(Color.parseColor("#454545"));
		panelPay.addView(divide);
		
		//内容：
		LinearLayout contentLayout = new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setLayoutParams(lp);
		panelPay.addView(contentLayout);
		
		//内容
		TextView contentNameLabel = new TextView(mContext);
		// Label and value each take width 0 with weight 1, so each gets half the row. The right
		// gravity on the label makes its text meet the value at the center line.
		lp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		contentNameLabel.setLayoutParams(lp);
		contentNameLabel.setGravity(Gravity.RIGHT);
		contentNameLabel.setTextColor(Color.parseColor("#131413"));
		contentNameLabel.setText("内容名称: ");
		contentNameLabel.setTextSize(16);
		contentLayout.addView(contentNameLabel);
		
		TextView contentName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		contentName.setLayoutParams(lp);
		// findView looks up id 0 and fills it with the content name.
		contentName.setId(0);
		contentName.setTextColor(Color.parseColor("#131413"));
		contentName.setTextSize(16);
		contentLayout.addView(contentName);
		
		//业务
		LinearLayout bussinessLayout =  new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bussinessLayout.setLayoutParams(lp);
		bussinessLayout.setOrientation(LinearLayout.HORIZONTAL);
		 // 设置子控件div水平布局
		panelPay.addView(bussinessLayout);
	
		TextView bussinessNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		bussinessNameLabel.setLayoutParams(lp);
		bussinessNameLabel.setGravity(Gravity.RIGHT);
		bussinessNameLabel.setTextColor(Color.parseColor("#131413"));
		bussinessNameLabel.setText("业务名称: ");
		bussinessNameLabel.setTextSize(16);
		bussinessLayout.addView(bussinessNameLabel);
		
		TextView bussinessName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		bussinessName.setLayoutParams(lp);
		// findView looks up id 1 and fills it with the item name.
		bussinessName.setId(1);
		bussinessName.setTextColor(Color.parseColor("#131413"));
		bussinessName.setTextSize(16);
		bussinessLayout.addView(bussinessName);
		
		
		//资费
		LinearLayout expressLayout =  new LinearLayout(mContext);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		expressLayout.setLayoutParams(lp);
		expressLayout.setOrientation(LinearLayout.HORIZONTAL);
		 // 设置子控件div水平布局
		panelPay.addView(expressLayout);
		
		TextView expressNameLabel = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		expressNameLabel.setLayoutParams(lp);
		expressNameLabel.setGravity(Gravity.RIGHT);
		expressNameLabel.setTextColor(Color.parseColor("#131413"));
		expressNameLabel.setText("资费: ");
		expressNameLabel.setTextSize(16);
		expressLayout.addView(expressNameLabel);
		
		TextView expressName = new TextView(mContext);
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		expressName.setLayoutParams(lp);
		// findView looks up id 2 and fills it with the item price.
		expressName.setId(2);
		expressName.setTextColor(Color.parseColor("#131413"));
		expressName.setTextSize(16);
		expressLayout.addView(expressName);
		
		
		Button btn = new Button(mContext);
		// findView looks up id 3 and casts it to Button to attach the pay action.
		btn.setId(3);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.CENTER;
		btn.setLayoutParams(lp);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(18);
		btn.setText("确认支付");
		panelPay.addView(btn);
		return root;
	}

}

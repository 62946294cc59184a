/*
 * Builds the white full-size view for the payment dialog in code. A centered title sits above a
 * margined panel that holds a divider, three label/value rows and a confirm button. The value
 * TextViews and the button get the fixed ids 0 to 3, which MdoPaymentFragment.findView looks up to
 * fill in order text and attach the pay action, so those ids tie the two classes together. Margins
 * and the divider height go through the inherited pixelChange helper, and views are created with
 * the inherited mContext.
 */
package com.garlelia.ui;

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

		// panelAll is the root that the whole method returns; every other view hangs below it.
		LinearLayout panelAll = new LinearLayout(mContext);
		LinearLayout.LayoutParams linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		panelAll.setLayoutParams(linearLayoutParams_All);
		panelAll.setBackgroundColor(Color.WHITE);
		panelAll.setOrientation(LinearLayout.VERTICAL);

		TextView textMDOTitle = new TextView(mContext);
		// Each view gets a fresh params object because setLayoutParams keeps the object it is
		// given. If one instance were reused, later changes such as weight or margins would also
		// alter views already configured.
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The title and panelPay both fill the parent with weight 1. In a vertical LinearLayout
		// this splits panelAll's height equally, for example 400 and 400 on an 800-pixel root.
		linearLayoutParams_All.weight = 1;
		textMDOTitle.setLayoutParams(linearLayoutParams_All);
		textMDOTitle.setTextColor(Color.parseColor("#131413"));
		textMDOTitle.setText("话费支付中心");
		textMDOTitle.setTextSize(24);
		textMDOTitle.setGravity(Gravity.CENTER);

		panelAll.addView(textMDOTitle);

		LinearLayout panelPay = new LinearLayout(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		panelPay.setOrientation(LinearLayout.VERTICAL);
		// The 10-unit margins on all four sides inset the payment panel from the white background.
		linearLayoutParams_All.setMargins(pixelChange(10), pixelChange(10),
				pixelChange(10), pixelChange(10));
		linearLayoutParams_All.weight = 1;
		panelPay.setLayoutParams(linearLayoutParams_All);
		panelAll.addView(panelPay);

		View viewDiv1 = new View(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pixelChange(1));
		viewDiv1.setLayoutParams(linearLayoutParams_All);
		viewDiv1.setBackgroundColor(Color.parseColor("#454545"));
		panelPay.addView(viewDiv1);

		LinearLayout LinearLayout2 = new LinearLayout(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout2.setLayoutParams(linearLayoutParams_All);
		panelPay.addView(LinearLayout2);

		TextView textView2_1 = new TextView(mContext);
		// Label and value both get width 0 and weight 1, so each takes half of the row whatever
		// its text length. For example, a 480-pixel row gives 240 pixels to each. The label is
		// right-aligned so its text sits next to the value.
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView2_1.setLayoutParams(linearLayoutParams_All);
		textView2_1.setGravity(Gravity.RIGHT);
		textView2_1.setTextColor(Color.parseColor("#131413"));
		textView2_1.setText("内容名称：");
		textView2_1.setTextSize(16);

		LinearLayout2.addView(textView2_1);

		TextView textView2_2 = new TextView(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView2_2.setLayoutParams(linearLayoutParams_All);
		// Id 0 is the content-name field that MdoPaymentFragment.findView fills. Ids 1 and 2 below
		// are the business-name and price fields, so changing any of them breaks that lookup.
		textView2_2.setId(0);
		textView2_2.setTextColor(Color.parseColor("#131413"));
		textView2_2.setTextSize(16);

		LinearLayout2.addView(textView2_2);

		LinearLayout LinearLayout3 = new LinearLayout(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout3.setLayoutParams(linearLayoutParams_All);
		LinearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(LinearLayout3);

		TextView textView3_1 = new TextView(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView3_1.setLayoutParams(linearLayoutParams_All);
		textView3_1.setGravity(Gravity.RIGHT);
		textView3_1.setTextColor(Color.parseColor("#131413"));
		textView3_1.setText("业务名称：");
		textView3_1.setTextSize(16);

		LinearLayout3.addView(textView3_1);

		TextView textView3_2 = new TextView(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView3_2.setLayoutParams(linearLayoutParams_All);
		// Id 1 is filled by the fragment with item_name.
		textView3_2.setId(1);
		textView3_2.setTextColor(Color.parseColor("#131413"));
		textView3_2.setTextSize(16);

		LinearLayout3.addView(textView3_2);

		LinearLayout LinearLayout4 = new LinearLayout(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout4.setLayoutParams(linearLayoutParams_All);
		LinearLayout4.setOrientation(LinearLayout.HORIZONTAL);
		panelPay.addView(LinearLayout4);

		TextView textView4_1 = new TextView(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView4_1.setLayoutParams(linearLayoutParams_All);
		textView4_1.setGravity(Gravity.RIGHT);
		textView4_1.setTextColor(Color.parseColor("#131413"));
		textView4_1.setText("资费：");
		textView4_1.setTextSize(16);

		LinearLayout4.addView(textView4_1);

		TextView textView4_2 = new TextView(mContext);
		linearLayoutParams_All = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.weight = 1;
		textView4_2.setLayoutParams(linearLayoutParams_All);
		// Id 2 is filled by the fragment with the price plus a unit suffix.
		textView4_2.setId(2);
		textView4_2.setTextColor(Color.parseColor("#131413"));
		textView4_2.setTextSize(16);

		LinearLayout4.addView(textView4_2);

		Button btn = new Button(mContext);
		// Id 3 is where MdoPaymentFragment attaches the click handler that starts the SMS send. No
		// listener is set here.
		btn.setId(3);
		linearLayoutParams_All = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams_All.gravity = Gravity.CENTER;
		btn.setLayoutParams(linearLayoutParams_All);
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(18);
		btn.setText("确认支付");
		panelPay.addView(btn);

		// Only the root is returned; the rows and button are reached through it by id.
		return panelAll;
	}
}

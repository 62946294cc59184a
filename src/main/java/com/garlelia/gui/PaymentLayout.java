/*
 * Base FrameLayout for payment screens built in code. The constructor rejects any non-Activity
 * context, stores the context, then adds the subclass's createView result as its child.
 * pixelChange converts dp to pixels.
 */
package com.garlelia.gui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

abstract class PaymentLayout extends FrameLayout {
	Context mContext;
	
	PaymentLayout(Context context) {
		super(context);
		if (Activity.class.isInstance(context)) {
			mContext = context;
			addView(createView());
		}
		else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	// 计算不同机型的按钮显示像素
	int pixelChange(int dp) {
		DisplayMetrics display = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(display);
		return (int)(dp * display.density + 0.5);
	}
	
	abstract View createView();
}

/*
 * A base FrameLayout for payment screens. The constructor accepts only an Activity context: it
 * stores it and adds the subclass's createView() result as its single child. pixelChange converts
 * dp to pixels using the activity's display density.
 */
package com.garlelia.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 * the base layout to support payementsdk
 *
 */
abstract class PaymentLayout extends FrameLayout{
	Context mContext;
	PaymentLayout(Context con) {
		super(con);
		if (Activity.class.isInstance(con)) {
			mContext = con;
			addView(createView());
			return;
		}
		throw new RuntimeException("Your context must implement Activity to work");
	}
	
	abstract View createView();
	
	int pixelChange(int dp){
		DisplayMetrics display = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(display);
		return (int) (dp * display.density + 0.5);
	}
}

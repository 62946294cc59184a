/*
 * Reads the Android ID once in the constructor through the factory and returns that cached value
 * afterwards.
 */
package com.garlelia.util;

import android.content.Context;

public class CkAndroidID extends AndroidID{
	private String androidId = "";
	
	public CkAndroidID(Context context){
		androidId = AndroidID.newInstance(context).getAndroidID();
	}
	
	@Override
	public String getAndroidID(){
		return androidId;
	}
}

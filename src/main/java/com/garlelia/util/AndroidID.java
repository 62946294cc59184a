/*
 * A factory chooses how the device's Android ID is read, based on the SDK level. It returns one of
 * two private subclasses that read the ID through the shared static context.
 */
package com.garlelia.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class AndroidID{
	/**
	 * Each newInstance call overwrites this static field, so every instance reads through the most
	 * recent context.
	 */
	protected static Context context;
	
	public abstract String getAndroidID();
	
	public static AndroidID newInstance(Context ctx){
		context =ctx;
		// The SDK string is parsed to an int. Levels below 3 read the ID from Settings.System, and
		// all other levels read it from Settings.Secure.
		int ver = Integer.parseInt(android.os.Build.VERSION.SDK);
		if(ver< 3) {
			return new SystemAndroidID();
		}
		else {
			return new SecureAndroidID();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	private static class SecureAndroidID extends AndroidID{
		@Override
		public String getAndroidID(){
			return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
	}
	
	private static class SystemAndroidID extends AndroidID{
		@Override
		public String getAndroidID(){
			return Settings.System.getString(context.getContentResolver(),Settings.System.ANDROID_ID);
		}
	}

}

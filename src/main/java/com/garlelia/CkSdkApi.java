/*
 * Acts as the app-facing entry of a payment SDK: a lazily created singleton that an Activity
 * initializes. After that it binds to a shared CkService, which may be hosted by another package,
 * and loads plugin definitions through CkSdkPluginManager. It routes payment, item-list and
 * monthly-subscription requests to a PaymentSdk. The service calls back through an AIDL stub whose
 * methods only post messages to a Handler, so plugin re-initialization, payment-SDK init and log
 * saving run on the Handler's thread. The payment type is chosen on each request from debug mode,
 * the service's preference and the SIM operator, falling back to plugins marked default.
 * initialize must run first, and doPayment, getItemList and isActivateMonthly then demand that
 * same Activity instance, while loadLibrary demands an Application.
 */
package com.garlelia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.garlelia.framework.CkSdkInterface;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.framework.CkSdkPluginEntry;
import com.garlelia.framework.CkSdkPluginManager;
import com.garlelia.payment.PaymentCallback;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.payment.PaymentSdkFactory;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.CkCrashHandler;
import com.garlelia.util.CkItemMapping;
import com.garlelia.util.CkLogUtilities;
import com.garlelia.util.FileCache;
import com.garlelia.util.LogTag;
import com.garlelia.util.PBAESUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements CkSdkInterface itself, so the plugin manager built in initialize gets this object as
 * ckinc for activity access, the thread pool, exec and activity results.
 */
public class CkSdkApi implements CkSdkInterface {
	
	/** Singleton instance */
	private static CkSdkApi sInstance;
	
	/**
	 * Handed to plugins through getThreadPool; a cached pool creates threads on demand and reuses
	 * idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	
	/**
	 * Only one plugin receives onActivityResult at a time; each startActivityForResult or
	 * setActivityResultCallback call replaces the previous one.
	 */
	protected CkSdkPlugin activityResultCallback = null;
	
	/** CK framework service */
	private ICkService ckService;

	/** SDK version */
	private String ckSdkVersion;
	
	/** App version name */
	private String versionName;
	
	/** App version code */
	private int versionCode;
	
	/** Activity context */
	private Context mContext;
	
	/** SDK interface */
	private CkSdkInterface ckinc;
	
	/** Network state detection */
	private ConnectivityManager mConnectMgr;

	/** SDK plugin class */
	private CkSdkPluginManager pluginManager;
	
	/** PaymentSDK class */
	private PaymentSdk mPaymentSdk;
	
	/** Android device info */
	private CkDeviceInfo mCkDeviceInfo;
	
	/** Application info */
	private AppInfo mAppInfo;
	
	/** Debug mode */
	private boolean debugMode;
	
	/** Telephony */
	private TelephonyManager tm;
	
	/**
	 * Codes for messages posted by mCallback, so work requested from binder threads runs on the
	 * handler's thread instead.
	 */
	private static final int ACTION_INIT_PLUGIN_MANAGER = 0;
	private static final int ACTION_INIT_PAYMENT_SDK = 1;
	private static final int ACTION_SAVE_LOG_FILE = 2;
	
	/**
	 * Built without an explicit Looper, so it binds to the Looper of the thread that creates the
	 * singleton in getInstance; that thread must have one or construction throws.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_INIT_PLUGIN_MANAGER:
				if (pluginManager != null) {
					pluginManager.init(true);
				}
				break;
			case ACTION_INIT_PAYMENT_SDK:
				if (mPaymentSdk != null) {
					// The int was boxed to an Integer when onInitPaymentSdk passed it to
					// obtainMessage as obj.
					int sdkType = (Integer) msg.obj;
					mPaymentSdk.execInitSdk(sdkType);
				}
				break;
			case ACTION_SAVE_LOG_FILE:
				// arg1 holds the command and obj the JSON text, as packed by onSaveLogFile; arg2
				// is unused padding.
				int command = msg.arg1;
				String json = (String) msg.obj;
				saveLogFile(command, json);
				break;
			default:
				break;
			}
		}
		
	};
	
	/** CK service callback */
	private ICallback.Stub mCallback = new ICallback.Stub() {
		@Override
		public void onNetworkConnectivityChanged() throws RemoteException {
			// Runs on a binder thread; re-initializing plugins is deferred to the handler.
			handler.sendMessage(handler.obtainMessage(ACTION_INIT_PLUGIN_MANAGER));
		}
		@Override
		public void onInitPaymentSdk(int sdkType) throws RemoteException {
			handler.sendMessage(handler.obtainMessage(ACTION_INIT_PAYMENT_SDK, sdkType));
		}

		 @Override
		public void onSaveLogFile(int command, String json) throws RemoteException {
			 handler.sendMessage(handler.obtainMessage(ACTION_SAVE_LOG_FILE, command, 0, json));
		}
	};
	
	/** Service connection of SDK framework */
	private ServiceConnection serviceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder in a proxy when the service lives in another process or
			// package.
			ckService = ICkService.Stub.asInterface(service);
			if (mCallback != null && mAppInfo != null) {
				try {
					String sdkVersion = ckService.getCkSdkVersion();
					LogTag.debug("ckSdkVersion: " + ckSdkVersion + ", sdkVersion: " + sdkVersion);
					// Nothing is registered when this client has no version; initialize sets one
					// before it first binds.
					if (!TextUtils.isEmpty(ckSdkVersion)) {
						ckService.setCkSdkVersion(ckSdkVersion);
						// Versions compare as strings, character by character: with ckSdkVersion
						// "1.3.0" and a service reporting "1.2.9", '3' beats '2', so this client
						// replaces the running service; an equal or newer service gets the
						// callback and app info instead.
						if (!TextUtils.isEmpty(sdkVersion) 
								&& ckSdkVersion.compareTo(sdkVersion) > 0) {
							// Stops CkService instances of other packages, pauses 500 ms and binds
							// again, so onServiceConnected runs once more for the new binding;
							// ServiceConnection callbacks come on the main thread, which these
							// pauses block.
							killOtherService(mContext);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								LogTag.error(e.toString());
							}
							accessService(mContext);
						} else {
							ckService.registerCallback(mCallback);
							ckService.addAppInfo(mAppInfo);
						}
					}
				} catch (RemoteException e) {
					LogTag.error(e.toString());
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				// Drops this client's callback from the service before the proxy is discarded.
				ckService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				LogTag.error(e.toString());
			}
			ckService = null;
		}
	};
	
	/**
	 * Start and bind the CK service.
	 * @param context Application context
	 */
	private void accessService(Context context) {
		LogTag.debug("accessService(): context=" + context);
		// The action is the AIDL interface name, and the component pins this package's own
		// CkService class.
		Intent intent = new Intent(ICkService.class.getName());
		intent.setComponent(new ComponentName(context.getPackageName(), CkService.class.getName()));
		// With no CkService running anywhere, this package's own service is started and then
		// bound; a started service outlives the binding. When one already runs, a foreign one is
		// preferred, and this package's own is bound otherwise.
		if (!isServiceRunning(context)) {
			context.startService(intent);
			context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		} else if (!bindOtherService(context)) {
			context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Bind to a CK service running in another package
	 * @param context Application context
	 * @return True, if such a service was found and bound. Otherwise, false.
	 */
	private boolean bindOtherService(Context context) {
		// Binds the first CkService found in another package and stops there, so at most one
		// foreign service is bound per call.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Integer.MAX_VALUE asks for every running service.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			String packageName = service.service.getPackageName();
			String className = service.service.getClassName();
			if (CkService.class.getName().equals(className)
					&& !packageName.equals(context.getPackageName())) {
				Intent intent = new Intent(ICkService.class.getName());
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The CK service is running or not
	 * @param context Application context
	 * @return True, if CK service is running. Otherwise, false.
	 */
	private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
            // Matches on class name alone, so a CkService from any package counts.
            if (CkService.class.getName().equals(service.service.getClassName())) {  
                return true;  
            }
        }
        return false;  
    }
	
	/**
	 * Stop CK services besides the current
	 * @param context Application context
	 */
	private void killOtherService(Context context) {
        // Sends a stop request to each CkService that runs in a package other than this one; the
        // copy in this package is left running.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        	String packageName = service.service.getPackageName();
        	String className = service.service.getClassName();
            if (CkService.class.getName().equals(className)) {
            	LogTag.debug("killOtherService(): "+ packageName + "/" + className);
        		if (!packageName.equals(context.getPackageName())) {
        			// This client's callback and connection are dropped before the foreign service
        			// is told to stop; with several foreign services this repeats, and failures
        			// from unbinding twice are caught inside unbindService.
        			unbindService(context);
        			Bundle args = new Bundle();
                    // The stop is asked for first as a start command carrying the "command" extra,
                    // then, after 500 ms, stopService ends the component outright.
                    args.putInt("command", CkService.COMMAND_STOP);
        			Intent stopCommand = new Intent(ICkService.class.getName());
                    stopCommand.setComponent(new ComponentName(packageName, className));
                    stopCommand.putExtras(args);
                    context.startService(stopCommand);
        			try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						LogTag.error(e.toString());
					}
        			Intent stopIntent = new Intent(ICkService.class.getName());
                	stopIntent.setComponent(new ComponentName(packageName, className));
        			context.stopService(stopIntent);
        		}
            }
        }
    }
	
	/**
	 * Unregisters the callback if a proxy exists, then releases the connection whether or not it
	 * is bound.
	 */
	private void unbindService(Context context) {
		if (ckService != null) {
			try {
				ckService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				LogTag.error(e.toString());
			}
		} else {
			LogTag.warn("WTF!!! CkService is not started or killed?");
		}
		if (serviceConn != null) {
        	try {
        		// Context.unbindService throws IllegalArgumentException for a connection that is
        		// not bound; the catch lets teardown continue.
        		context.unbindService(serviceConn);
        	} catch (Exception e) {
        		LogTag.error(e.toString());
        	}
        }
	}
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private CkSdkApi() { }
	
	/**
	 * Get singleton instance of CkSdkApi class
	 * @return
	 */
	public static CkSdkApi getInstance() {
		// Created on the first call; the thread making that call also owns handler.
		if (sInstance == null) {
			sInstance = new CkSdkApi();
		}
		return sInstance;
	}
	
	public CkDeviceInfo getCkDeviceInfo() {
		return mCkDeviceInfo;
	}
	
    /**
     * Get the current date
     * @return Current date as yyyyMMdd
     */
    public String getDate() {
        // Formatted with the default locale and time zone, giving eight digits.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
    
    /**
     * Copies five fields from mCkDeviceInfo, so initialize must have created it first; the context
     * argument is not read. The result goes to the service in onServiceConnected and into the
     * payment-type query.
     */
    public AppInfo getAppInfo(Context context) {
		String appName = mCkDeviceInfo.getAppName();
		String appId = mCkDeviceInfo.getAppID();
		String appVer = mCkDeviceInfo.getAppVer();
		String payChannelNum = mCkDeviceInfo.getPayChannelNum();
		String pcode = mCkDeviceInfo.getProvinceCode();
		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(appName);
		appInfo.setAppId(appId);
		appInfo.setAppVersion(appVer);
		appInfo.setAppChannel(payChannelNum);
		appInfo.setAppProvince(pcode);
		return appInfo;
	}
    
    /**
	 * Upload app operation log
	 * @throws JSONException
	 */
	public void uploadLog() throws JSONException {
		// The gathered upload info is sent through doPost under request name "log", so it is
		// dropped with a warning when no service is bound.
		CkLogUtilities util = new CkLogUtilities(mContext);
		JSONObject jo = util.getUpLoadInfo();
		doPost("log", CkGlobalSetting.COMMAND_POST_LOG, jo);
	}
	
	/**
	 * Save data delivered by the CK service into the log cache.
	 * @param command
	 * @param json
	 */
	private void saveLogFile(int command, String json) {
		LogTag.debug("saveLogFile(): command=%d", command);
		// Each command writes a fixed-name file under the directory FileCache derives from this
		// path.
		FileCache cache = new FileCache(mContext, "punchbox/log//");
		switch (command) {
		case CkGlobalSetting.COMMAND_POST_LOG:
			// Log file is named after the hash of the current date
			String filename = String.valueOf(cache.getDate().hashCode()) + ".log";
			File f = new File(cache.getFileCache(), filename);
			// The first save of a day writes the JSON delivered by the service; later saves ignore
			// it and write the log array that CkLogUtilities gathers, under the key "log".
			if (!f.exists()) {
				cache.writeJsonData(json, filename, true);				
			} else {
				try {
					CkLogUtilities util = new CkLogUtilities(mContext);
					JSONObject object = new JSONObject();
					JSONArray logArray = util.getLogInfo();
					object.putOpt("log", logArray);
					cache.writeJsonData(object.toString(), filename, true);
				} catch (JSONException e) {
					LogTag.error(e.toString());
				}
			}
			break;
		// UID and active-user data each go to a single fixed file name rather than a per-day file.
		case CkGlobalSetting.COMMAND_POST_UID:
			cache.writeJsonData(json, "uid", true);
			break;
		case CkGlobalSetting.COMMAND_POST_ACTIVEUSER:
			cache.writeJsonData(json, "activeuser", true);
			break;
		default:
			break;
		}
    }
    
    /**
     * Perform network operation
     * @param req
     * @param cmd
     * @param jo
     */
	public void doPost(String req, int cmd, JSONObject jo) {
		// The JSON is serialized to text because the AIDL call carries a String.
		if (ckService != null) {
			try {
				ckService.doPost(req, cmd, jo.toString());
			} catch (RemoteException e) {
				LogTag.error(e.toString());
			}
		} else {
			LogTag.warn("WTF!!! CkService is not started or killed?");
		}
	}
	
	/**
	 * Get the SDK interface
	 * @return
	 */
	public CkSdkInterface getInterface() {
		return ckinc;
	}
	
	/**
	 * Get time
	 * @return time information
	 */
	private String getTime() {
		// Fourteen digits down to the second, used as the suffix of order IDs.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Get app version name
	 * @param context Application context
	 * @return Version name
	 */
	public String getVersionName(Context context) {
		try {
			// The result is cached in versionName, so if the lookup fails the previous value, null
			// at first, is returned.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogTag.error(e.toString());
		}
		return versionName;
	}

	/**
	 * Get app version code
	 * @param context Application context
	 * @return Version code
	 */
	public int getVersionCode(Context context) {
		try {
			// Cached the same way as versionName; a failed lookup returns the previous value, 0 at
			// first.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogTag.error(e.toString());
		}
		return versionCode;
	}
	
	/**
	 * Generated transaction ID 
	 * @return Transaction ID
	 */
	public String getUniOrderID() {
		String androidID;
		try {
			// Before initialize, ckinc is null, both lookups throw and the ID part is empty. The
			// result is the ID followed by the getTime stamp, so two calls within one second
			// return the same string.
			androidID = Settings.Secure.getString(ckinc.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			try {
				androidID = Settings.System.getString(ckinc.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception exception) {
				androidID = "";
			}
		}
		return androidID + getTime();
	}
	
	/**
	 * Get network time
	 * @return Network time
	 */
	public long getNetworkTS() {
		// Falls back to System.currentTimeMillis when there is no location service, the network
		// provider is disabled or no cached fix exists.
		LocationManager loc = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (loc != null && loc.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			// Asks for one fresh fix on the main looper, but the value returned below comes from
			// the last known location, not from this request.
			loc.requestSingleUpdate(criteria, locationListener, mContext.getMainLooper());
			Location last = loc.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Worked example: a fix stamped T and taken at an elapsed time of 5,000,000,000 ns
			// (5,000 ms), read when elapsedRealtime is 8,000 ms, yields T + 3,000 ms.
			if (last != null) {
				// The fix's time, moved on by the time passed since the fix
				long time = last.getTime() + SystemClock.elapsedRealtime()
						- last.getElapsedRealtimeNanos() / 1000000;
				// Cancels the single-update request once a cached fix has been used.
				loc.removeUpdates(locationListener);
				return time;
			}
		}
		return System.currentTimeMillis();
	}
	
	/**
	 * Ignores every event; it exists only because requestSingleUpdate and removeUpdates need a
	 * listener.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onProviderDisabled(String provider) { }
	};
	
	/**
	 * Network service is available 
	 * @return
	 */
	public boolean isNetworkConnected() {
        // Only mobile and Wi-Fi count as connected; any other active type, or no active network,
        // yields false. mConnectMgr is set in initialize.
        NetworkInfo info = mConnectMgr.getActiveNetworkInfo();
        if (info != null) {
        	if (info.getType() == ConnectivityManager.TYPE_MOBILE
					|| info.getType() == ConnectivityManager.TYPE_WIFI) {
        		return true;
        	}
        }
		return false;
	}
	
	/**
	 * Get SDK type
	 * @param context
	 * @return
	 */
	private int getPaymentSdkType(Context context) {
		int sdkType = PaymentSdkType.UNKNOWN;
		// Debug mode returns DEBUG before the service or the SIM is consulted.
		if (debugMode) {
			return PaymentSdkType.DEBUG;
		} else {
			if (ckService != null) {
				try {
					// The service picks a type from the app info; it stays UNKNOWN when the call
					// fails or nothing is bound.
					sdkType = ckService.getPaymentSdkType(mAppInfo);
				} catch (RemoteException e) {
					LogTag.error(e.toString());
				}
			} else {
				LogTag.warn("WTF!!! CkService is not started or killed?");
			}
		}
		int simType = getSimOperator(context);
		// The server's choice is kept only if it belongs to the SIM's operator group: for example
		// EGAME_TYPE from the server with a CMCC SIM falls through to getDefaultPaymentSdk.
		switch (simType) {
		case CkGlobalSetting.OPERATOR_CMCC:
			// The priority paymentSdk of the server
			if (sdkType == PaymentSdkType.GB_TYPE
					|| sdkType == PaymentSdkType.MM_TYPE
					|| sdkType == PaymentSdkType.HF_TYPE
					|| sdkType == PaymentSdkType.MDO_TYPE) {
				return sdkType;
				// The local priority paymentSdk
			} else {
				sdkType = getDefaultPaymentSdk(context);
			}
			break;
		case CkGlobalSetting.OPERATOR_CUCC:
			// The priority paymentSdk of the server
			if (sdkType == PaymentSdkType.UNIPAY_WEB_TYPE
					|| sdkType == PaymentSdkType.UNIPAY_SMS_TYPE) {
				return sdkType;
				// The local priority paymentSdk
			} else {
				sdkType = getDefaultPaymentSdk(context);
			}
			break;
		case CkGlobalSetting.OPERATOR_CTCC:
			// The priority paymentSdk of the server
			if (sdkType == PaymentSdkType.EGAME_TYPE) {
				return sdkType;
				// The local priority paymentSdk
			} else {
				sdkType = getDefaultPaymentSdk(context);
			}
			break;
		// With an unknown operator the server's choice is ignored entirely.
		default:
			// The local priority paymentSdk
			sdkType = getDefaultPaymentSdk(context);
			break;
		}
		return sdkType;
	}
	
	/**
	 * Get the default SDK type
	 * @param context
	 * @return
	 */
	private int getDefaultPaymentSdk(Context context) {
		// Picks a type from the loaded plugin entries by SIM operator, returning UNKNOWN when
		// nothing matches.
		int sdkType = PaymentSdkType.UNKNOWN;
		// pluginManager is created in initialize, so this needs initialize to have run.
		HashMap<String, CkSdkPluginEntry> entries = pluginManager.getCkSdkPluginEntries();
		int simType = getSimOperator(context);
		switch (simType) {
		case CkGlobalSetting.OPERATOR_CMCC:
			// For CMCC and CUCC only entries flagged isDefault count, and the first matching
			// service wins; HashMap iteration order is unspecified, so with two such defaults
			// either may be chosen.
			for (CkSdkPluginEntry entry : entries.values()) {
				if (entry.isDefault) {
					if (entry.service.equals("GB")) {
						sdkType = PaymentSdkType.GB_TYPE;
						break;
					} else if (entry.service.equals("MM")) {
						sdkType = PaymentSdkType.MM_TYPE;
						break;
					} else if (entry.service.equals("HF")) {
						sdkType = PaymentSdkType.HF_TYPE;
						break;
					} else if (entry.service.equals("MDO")) {
						sdkType = PaymentSdkType.MDO_TYPE;
						break;
					}
				}
			}
			break;
		case CkGlobalSetting.OPERATOR_CUCC:
			for (CkSdkPluginEntry entry : entries.values()) {
				if (entry.isDefault) {
					if (entry.service.equals("UNIPAY_WEB")) {
						sdkType = PaymentSdkType.UNIPAY_WEB_TYPE;
						break;
					} else if (entry.service.equals("UNIPAY_SMS")) {
						sdkType = PaymentSdkType.UNIPAY_SMS_TYPE;
						break;
					}
				}
			}
			break;
		case CkGlobalSetting.OPERATOR_CTCC:
			// For CTCC and an unknown operator the isDefault flag is not checked: any entry with
			// the right service name is used.
			for (CkSdkPluginEntry entry : entries.values()) {
				if (entry.service.equals("EGAME")) {
					sdkType = PaymentSdkType.EGAME_TYPE;
					break;
				}
			}
			break;
		case CkGlobalSetting.OPERATOR_UNKNOWN:
			for (CkSdkPluginEntry entry : entries.values()) {
				if (entry.service.equals("PB")) {
					sdkType = PaymentSdkType.PB_TYPE;
					break;
				}
			}
			break;
		default:
			break;
		}
		return sdkType;
	}

	/**
	 * SIM card is available
	 * @return
	 */
	public boolean checkSimCard(Context context) {
		// The context argument is not read; tm is set in initialize, so this returns false before
		// that.
		if (tm == null) {
			return false;
		}
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return false;
		}
		return true;
	}

	private String decryptionMapperFile(InputStream is, String strEncryptKey) {
		// Reads the stream byte by byte; after a read error the bytes already read are still used.
		// toString decodes them with the platform default charset.
		ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
		int i = -1;
		try {
			while ((i = is.read()) != -1) {
				bOutStream.write(i);
			}
		} catch (IOException e) {
			LogTag.error(e.toString());
		}
		String content = bOutStream.toString();
		String decrypted = PBAESUtils.decrypt(strEncryptKey, content);
		// A plain file is not cipher text: its content is parsed as it was read
		return TextUtils.isEmpty(decrypted) ? content : decrypted;
	}
	
	/**
	 * Load native libraries
	 */
	public void loadLibrary(Context context) {
		LogTag.info("Load library: context=" + context);
		// Requires the Application, unlike the other entry points, which require an Activity.
		if (Application.class.isInstance(context)) {
			boolean isLoad = false;
			InputStream xmlStream = null;
			InputStream in = null;
			try {
				in = context.getResources().getAssets().open("plugins.xml");
			} catch (Exception e) {
				LogTag.error(e.toString());
			}
			if (in != null) {
				xmlStream = in;
				String strEncryptKey = "111222";
				// The key is handed unchanged to PBAESUtils.decrypt.
				String pluginsXml = decryptionMapperFile(in, strEncryptKey);
				if (!TextUtils.isEmpty(pluginsXml)) {
					// The decrypted or raw text is turned back into bytes with the default
					// charset, then parsed below as UTF-8.
					xmlStream = new ByteArrayInputStream(pluginsXml.getBytes());
				}
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(xmlStream, Xml.Encoding.UTF_8.toString());
					int eventType = xpp.getEventType();
					// The scan ends at the first plugin tag whose name attribute is "GB"; only
					// that decides whether the native library loads.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (isLoad) {
							break;
						}
						switch (eventType) {
						case XmlPullParser.START_TAG:
							// Start tag: attributes can be parsed
							String strNode = xpp.getName();
							if (strNode.equals("plugin")) {
								String service = xpp.getAttributeValue(null, "name");
								if (service.equals("GB")) {
									isLoad = true;
								}
							}
							break;
						default:
							break;
						}
						try {
							eventType = xpp.next();
						} catch (XmlPullParserException e) {
							LogTag.error(e.toString());
							break;
						} catch (IOException e) {
							LogTag.error(e.toString());
							break;
						}
					}
				} catch (Exception e) {
					LogTag.error(e.toString());
				} finally {
					try {
						// Only the asset stream needs closing; the ByteArrayInputStream holds no
						// resource.
						in.close();
					} catch (IOException e) {
						LogTag.error(e.toString());
					}
				}
			} 
			else 
			{
				// getIdentifier returns 0 when no such resource exists, and then no library is
				// loaded.
				int id = context.getResources().getIdentifier("plugins", "xml", context.getPackageName());
				if(id == 0) return;
				XmlResourceParser xml = context.getResources().getXml(id);
				// Starting at -1 forces one pass through the loop before the first next() moves
				// the parser forward.
				int eventType = -1;
				while (eventType != XmlResourceParser.END_DOCUMENT) {
					if (isLoad)
						break;
					if (eventType == XmlResourceParser.START_TAG) {
						String strNode = xml.getName();
						if (strNode.equals("plugin")) {
							String service = xml.getAttributeValue(null, "name");
							if (service.equals("GB")) {
								isLoad = true;
							}
						}
					}
					try {
						eventType = xml.next();
					} catch (XmlPullParserException e) {
						LogTag.error(e.toString());
					} catch (IOException e) {
						LogTag.error(e.toString());
					}
				}
			}
			
			if (isLoad) {
				try {
					// System.loadLibrary maps "megjb" to the file libmegjb.so; a missing library
					// is logged and the completion message still follows.
					System.loadLibrary("megjb");
				} catch (UnsatisfiedLinkError e) {
					LogTag.error(e.toString());
				}
				LogTag.info("Load library is completed.");
			}
		} else {
			throw new RuntimeException("Your context must implement Application to work");
		}
	}
	
	/**
	 * Initialize sdk
	 * @param context
	 */
	public void initialize(Context context) {
		LogTag.info("Initialize sdk: context=" + context);
		if (Activity.class.isInstance(context)) {
			// The Activity is stored, and doPayment, getItemList and isActivateMonthly later
			// compare their context to it by identity.
			mContext = context;
			ckinc = this;
			
			CkCrashHandler crashHandler = CkCrashHandler.getInstance();
			crashHandler.init(context);
			
			// SDK version
			ckSdkVersion = "1.3.0";
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			mConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mCkDeviceInfo = new CkDeviceInfo(mContext);
			
			// mAppInfo must exist before accessService, because onServiceConnected does nothing
			// while it is null.
			mAppInfo = getAppInfo(mContext);
			accessService(mContext);
			// SDK plugin class
			pluginManager = new CkSdkPluginManager(ckinc);
			// Re-run with the same argument by the handler whenever the service reports a
			// connectivity change.
			pluginManager.init(true);
			mPaymentSdk = PaymentSdkFactory.getInstance().getPaymentSdk();
			// The payment SDK comes from a shared factory and uses this plugin manager to reach
			// payment plugins.
			mPaymentSdk.setPluginManager(pluginManager);
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	public String getChannelId(Context context) {
		if (Activity.class.isInstance(context)) {
			// Replaces mContext as well, so a different Activity passed here changes which context
			// later calls must match.
			mContext = context;
			CkItemMapping mapping = null;
	        // Mapper
	        AssetManager assetManager = context.getResources().getAssets();
	        InputStream is;
			try {
				is = assetManager.open("ItemMapper.xml");
				mapping = new CkItemMapping(is);
			} catch (IOException e) {
				LogTag.error(e.toString());
			}
			if (mapping != null) {
				return mapping.getChannelID();
			}
			// Reached when ItemMapper.xml cannot be opened.
			return null;
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	/**
	 * Perform payment operation.
	 * @param context
	 * @param payCode Pay point num
	 * @param callback
	 */
	public void doPayment(Context context, String payCode, PaymentCallback callback) {
		if (Activity.class.isInstance(context)) {
			// Identity check: only the Activity given to initialize, or later to getChannelId, is
			// accepted.
			if (context == mContext) {
				if (mPaymentSdk != null) {
					int sdkType = getPaymentSdkType(context);
					LogTag.info("Do payment: payCode=" + payCode + ", sdkType=" + sdkType);
					// The factory records the type chosen for this payment before pay runs.
					PaymentSdkFactory.getInstance().setSdkType(sdkType);
					try {
						mPaymentSdk.pay(this, payCode, sdkType, callback);
					} catch (JSONException e) {
						LogTag.error(e.toString());
					}
				} else {
					// Before initialize mPaymentSdk is null, and the user only sees a toast.
					Toast.makeText(context, "No available payment.", Toast.LENGTH_SHORT).show();
				}
			} else {
				throw new RuntimeException("Your context cannot be changed!");
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	/**
	 * Fetch item list
	 * @param context
	 * @return Item list
	 */
	public ArrayList<CkItemInfo> getItemList(Context context) {
		if (Activity.class.isInstance(context)) {
			if (context == mContext) {
				LogTag.info("Get item list ...");
				if (mPaymentSdk != null) {
					return mPaymentSdk.getItemList(context);
				}				
			} else {
				throw new RuntimeException("Your context cannot be changed!");
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
		// Reached when mPaymentSdk is null; the caller gets null rather than an empty list.
		return null;
	}
	
	/**
	 * Check whether the monthly subscription is activated.
	 * @param context
	 * @param payCode
	 * @return True, if monthly is activated. Otherwise, false.
	 */
	public boolean isActivateMonthly(Context context, String payCode) {
		if (Activity.class.isInstance(context)) {
			if (context == mContext) {
				if (mPaymentSdk != null) {
					int sdkType = getPaymentSdkType(context);
					LogTag.info("Get activate monthly: payCode=" + payCode + ", sdkType=" + sdkType);
					try {
						return mPaymentSdk.activateMonthly(this, payCode, sdkType);
					} catch (JSONException e) {
						LogTag.error(e.toString());
						return false;
					}
				} else {
					// Unlike doPayment, a missing payment SDK here throws instead of showing a
					// toast.
					throw new RuntimeException("PaymentSdk is missing!");
				}
			} else {
				throw new RuntimeException("Your context cannot be changed!");
			}
		} else {
			throw new RuntimeException("Your context must implement Activity to work");
		}
	}
	
	/**
	 * Remove the monthly subscription state.
	 * @param context
	 * @param payCode
	 */
	public void dropActivateMonthly(Context context, String payCode) {
		// No context check here; this does nothing before initialize.
		if (mPaymentSdk != null) {
			LogTag.info("Drop activate monthly: payCode=" + payCode);
			mPaymentSdk.removeMonthly(payCode);
		}
	}
	
	/**
	 * Set the service to run in debug mode
	 * @param debug
	 */
	public void setDebugMode(boolean debug) {
		// While set, getPaymentSdkType returns DEBUG for every request.
		debugMode = debug;
	}
	
	/**
	 * Get network operator type
	 * @param context
	 * @return
	 */
	@Override
	public int getSimOperator(Context context) {
		int cardState = CkGlobalSetting.OPERATOR_UNKNOWN;
		// tm is set in initialize; any SIM state other than ready, or an operator code not listed,
		// yields OPERATOR_UNKNOWN.
		int simState = tm.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			String operator = tm.getSimOperator();
			if (operator != null) {
				if (operator.equals("46000") || operator.equals("46002")
						|| operator.equals("46007")) {
					cardState = CkGlobalSetting.OPERATOR_CMCC;
				} else if (operator.equals("46001")) {
					cardState = CkGlobalSetting.OPERATOR_CUCC;
				} else if (operator.equals("46003")) {
					cardState = CkGlobalSetting.OPERATOR_CTCC;
				}
			}
		}
		return cardState;
	}
	
	@Override
	public Activity getActivity() {
		// Returns null before initialize; mContext is only assigned after an Activity check, so
		// the cast holds.
		return (Activity)mContext;
	}
	
	public void onDestroy() {
		// The "GB" plugin's exit_game action runs only with a ready SIM; the service is unbound in
		// every case.
		if (checkSimCard(mContext) && pluginManager != null) {
			pluginManager.exec("GB", "exit_game", null, null);
		}
		unbindService(mContext);
	}

	public void postMessage(String id, Object data) { 
		if (pluginManager != null) {
			// Does nothing before initialize has created the plugin manager.
			pluginManager.postMessage(id, data);
		}
	}
	
	@Override
	public void startActivityForResult(CkSdkPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		// The plugin is remembered first so that onActivityResult can route the result back to it.
		getActivity().startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CkSdkPlugin callback = this.activityResultCallback;
		if (callback != null) {
			// The callback is not cleared after delivery, so later results also go to it until it
			// is replaced.
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void setActivityResultCallback(CkSdkPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// This class answers no plugin messages; every id returns null.
		return null;
	}
	
	@Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
	
	@Override
	public CkSdkPluginManager getPluginManager() {
		return pluginManager;
	}
	
	@Override
	public void exec(String service, String action, String callbackId, String rawArgs) {
		// Calls before initialize are dropped silently.
		if (pluginManager != null) {
			pluginManager.exec(service, action, callbackId, rawArgs);
		}
	}
	
	@Override
	public boolean debugMode() {
		return debugMode;
	}
	
}

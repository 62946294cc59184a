/*
 * Backs the ICkService binder that SDK clients bind to. addAppInfo posts the app's fields to the
 * vendor server. On a reply it stores the returned SDK type through saveSdkType and pushes that
 * type to every registered callback through notifyClients; getPaymentSdkType later reads the
 * stored type back. doPost forwards a client's JSON, and when the post fails it hands the same
 * JSON back to the clients through onSaveLogFile. onCreate must run before any binder call,
 * because it creates the database helper those calls use and registers the receiver that onDestroy
 * removes.
 */
package com.garlelia;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.garlelia.db.CkDBHelper;
import com.garlelia.db.CkDBHelper.AppInfoColumns;
import com.garlelia.db.CkDBManager;
import com.garlelia.payment.PaymentSdkType;
import com.garlelia.util.CkSdkHttpClient;
import com.garlelia.util.LogTag;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CK background service. It asks the vendor server which payment SDK each app uses, keeps the
 * answer in the app_info table, posts the clients' logs, and tells the registered clients of
 * connectivity changes, of new SDK types and of posts that failed.
 */
public class CkService extends Service {
	/** Start command that stops this service (sent by a client that brings a newer one). */
	public static final int COMMAND_STOP = 10;

	/**
	 * Starts at the build constant; setCkSdkVersion replaces it for every client of this service
	 * instance, so one client can read the version another one set.
	 */
	private String ckSdkVersion = CkGlobalSetting.CK_SDK_VERSION;
	/**
	 * Tracks binder clients and drops those whose process dies; register and unregister below
	 * ignore null.
	 */
	private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	private CkDBHelper mDBHelper;

	/**
	 * Every connectivity broadcast is relayed to all clients; the intent is not inspected.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyClients(ICallback::onNetworkConnectivityChanged);
		}
	};

	private final ICkService.Stub mBinder = new ICkService.Stub() {
		@Override
		public String getCkSdkVersion() {
			return ckSdkVersion;
		}

		@Override
		public void setCkSdkVersion(String version) {
			ckSdkVersion = version;
		}

		@Override
		public void registerCallback(ICallback callback) {
			if (callback != null) {
				mCallbacks.register(callback);
			}
		}

		@Override
		public void unregisterCallback(ICallback callback) {
			if (callback != null) {
				mCallbacks.unregister(callback);
			}
		}

		@Override
		public void addAppInfo(final AppInfo appInfo) {
			// The five AppInfo fields make up the request; CkSdkHttpClient adds the command
			// number.
			RequestParams params = new RequestParams();
			params.put(AppInfo.APP_NAME, appInfo.getAppName());
			params.put(AppInfo.APP_ID, appInfo.getAppId());
			params.put(AppInfo.APP_VERSION, appInfo.getAppVersion());
			params.put(AppInfo.APP_CHANNEL, appInfo.getAppChannel());
			params.put(AppInfo.APP_PROVINCE, appInfo.getAppProvince());
			CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_SDK, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					try {
						// The reply must be JSON with an int under the SDK type column name;
						// missing keys or bad JSON throw JSONException, which is only logged, so
						// nothing is saved or notified.
						int sdkType = new JSONObject(content).getInt(AppInfoColumns.SDK_TYPE);
						saveSdkType(appInfo, sdkType);
						// Clients hear of the type only after it is stored, so a getPaymentSdkType
						// call made from their callback already sees it.
						notifyClients(callback -> callback.onInitPaymentSdk(sdkType));
					} catch (JSONException e) {
						LogTag.error(e.toString());
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// A failed request leaves the stored type as it was and notifies nobody.
					LogTag.warn("addAppInfo(): " + error);
				}
			});
		}

		@Override
		public void doPost(String req, final int cmd, final String json) {
			RequestParams params = new RequestParams();
			// req is the parameter name and json its value; doCommand adds cmd as the command
			// parameter.
			params.put(req, json);
			CkSdkHttpClient.doCommand(cmd, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					LogTag.warn("doPost(): command " + cmd + " failed: " + error);
					// Handing cmd and json back lets a client keep the unsent record; a successful
					// post triggers no callback.
					notifyClients(callback -> callback.onSaveLogFile(cmd, json));
				}
			});
		}

		@Override
		public int getPaymentSdkType(AppInfo appInfo) {
			// Looks the app up by its id; no row or a null cursor leaves PaymentSdkType.UNKNOWN.
			Cursor c = mDBHelper.query(AppInfoColumns.TABLE_NAME, new String[] { AppInfoColumns.SDK_TYPE },
					AppInfoColumns.APP_ID + "=?", new String[] { appInfo.getAppId() }, null, null, null);
			int sdkType = PaymentSdkType.UNKNOWN;
			if (c != null) {
				if (c.moveToFirst()) {
					// Only the first row is used; the helper decrypts the stored value, which must
					// parse as an int, else NumberFormatException reaches the caller.
					sdkType = Integer.parseInt(mDBHelper.decrypt(c.getString(0)));
				}
				c.close();
			}
			return sdkType;
		}
	};

	private interface ClientCall {
		void call(ICallback callback) throws RemoteException;
	}

	/**
	 * Makes the call on every registered client.
	 */
	private void notifyClients(ClientCall call) {
		// beginBroadcast and finishBroadcast must pair, with no other broadcast in between. A
		// RemoteException from one client is logged and the remaining clients are still called.
		int n = mCallbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				call.call(mCallbacks.getBroadcastItem(i));
			} catch (RemoteException e) {
				LogTag.error(e.toString());
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Stores the app's SDK type, replacing the one it had.
	 */
	private void saveSdkType(AppInfo appInfo, int sdkType) {
		ContentValues values = new ContentValues();
		values.put(AppInfoColumns.APP_ID, appInfo.getAppId());
		values.put(AppInfoColumns.APP_CHANNEL, appInfo.getAppChannel());
		values.put(AppInfoColumns.APP_VERSION, appInfo.getAppVersion());
		values.put(AppInfoColumns.PROVINCE, appInfo.getAppProvince());
		values.put(AppInfoColumns.SDK_TYPE, sdkType);
		// Update comes first; update returns 0 when no row has this app id, and only then is a row
		// inserted, so repeated saves do not add rows once one exists.
		if (mDBHelper.update(AppInfoColumns.TABLE_NAME, values, AppInfoColumns.APP_ID + "=?",
				new String[] { appInfo.getAppId() }) < 1) {
			mDBHelper.insert(AppInfoColumns.TABLE_NAME, null, values);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDBHelper = new CkDBHelper(this);
		// CkDBManager shares this helper with the other users of the database.
		CkDBManager.initializeInstance(mDBHelper);
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with the extra command=10 stops the service and keeps it from restarting; any
		// other start, including a null intent from a restart, stays sticky.
		if (intent != null && intent.getIntExtra("command", -1) == COMMAND_STOP) {
			LogTag.info("CkService stopped by command " + COMMAND_STOP);
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mConnectivityReceiver);
		// Unregisters every callback, so no client is called after destroy.
		mCallbacks.kill();
		super.onDestroy();
	}
}

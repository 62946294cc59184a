/*
 * Robolectric tests of CkSdkApi built on SdkHarness, which supplies api, app, activity, server and
 * helpers such as initialize, pay, waitFor and stopServerForAWhile. Many checks read the SDK's own
 * log through ShadowLog, because plugin actions report their outcome only by logging through
 * CkSdkCallbackCtx. Each test first calls loadLibrary or one of the harness's initialize helpers
 * before the call under test.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.garlelia.framework.CkSdkCallbackCtx;
import com.garlelia.framework.CkSdkPlugin;
import com.garlelia.framework.CkSdkPluginEntry;
import com.garlelia.payment.PaymentSdk;
import com.garlelia.sdk.GbSdk;
import com.garlelia.util.CkAndroidID;
import com.garlelia.util.FileCache;
import com.garlelia.util.LogTag;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.cmgame.billing.api.GameInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class CkSdkApiTest extends SdkHarness {

	/**
	 * True when any message logged under the SDK tag contains the text as a substring, so a longer
	 * message still matches.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogTag.TAG)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loadLibraryFindsGbInThePluginList() {
		// With the Application the call succeeds, and that is visible only through the log line.
		api.loadLibrary(app);
		assertTrue(logged("Load library is completed."));
		try {
			// An Activity must be rejected with a RuntimeException; a normal return fails the
			// test.
			api.loadLibrary(Robolectric.buildActivity(Activity.class).get());
			fail("an activity is no application");
		} catch (RuntimeException expected) {
		}
		// An Application with a different package name, so getIdentifier-style lookups keyed by
		// package find nothing; the call passes as long as it throws nothing.
		Application withoutPluginList = new Application() {
			{
				attachBaseContext(app);
			}

			@Override
			public String getPackageName() {
				return "com.example.other";
			}
		};
		api.loadLibrary(withoutPluginList);
	}

	@Test
	public void initializeBindsTheServiceAndLoadsThePlugins() throws Exception {
		initialize("46000");
		// The first request the server saw carries the same fields that addAppInfo sends: app id,
		// name and channel.
		Map<String, String> request = server.requests().get(0);
		assertEquals(APP_ID, request.get(AppInfo.APP_ID));
		assertEquals("Demo Game", request.get(AppInfo.APP_NAME));
		assertEquals("20001", request.get(AppInfo.APP_CHANNEL));
		Map<String, CkSdkPluginEntry> entries = api.getPluginManager().getCkSdkPluginEntries();
		// Nine entries come from plugins.xml; only GB is created by initialize, while PB and DEBUG
		// wait for their first exec.
		assertEquals(9, entries.size());
		assertNotNull(entries.get("GB").plugin);
		assertNull(entries.get("PB").plugin);
		assertNull(entries.get("DEBUG").plugin);
		// The first exec creates DEBUG, and its callback context logs success under callbackId 7.
		api.exec("DEBUG", "init_sdk", "7", null);
		assertNotNull(entries.get("DEBUG").plugin);
		assertTrue(logged("Action succeeded: action=init_sdk, callbackId=7"));
		// GbSdk returns false for init_sdk with null arguments.
		assertFalse(new GbSdk().execute("init_sdk", (String) null, new CkSdkCallbackCtx("8")));
		// With "[1]" as arguments, the GB action is logged as failed under callbackId 9.
		api.exec("GB", "init_sdk", "9", "[1]");
		assertTrue(logged("Action failed: action=init_sdk, callbackId=9"));
		// An unknown service is only logged; exec creates nothing.
		api.exec("NONE", "init_sdk", null, null);
		assertTrue(logged("unknown service NONE"));
		try {
			// initialize needs an Activity, so an Application must throw.
			api.initialize(app);
			fail("an application is no activity");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void channelIdAndItemListComeFromTheMapping() throws Exception {
		initialize("46000");
		// The channel id and the three items (001, 002, 003 with their prices) come from the item
		// mapping.
		assertEquals("20001", api.getChannelId(activity));
		List<String> items = new ArrayList<String>();
		for (CkItemInfo item : api.getItemList(activity)) {
			items.add(item.toString());
		}
		assertEquals("[payCode: 001, name: 100 Gold, price: 600, count: 1, "
				+ "payCode: 002, name: Monthly Pass, price: 1500, count: 1, "
				+ "payCode: 003, name: Treasure Chest, price: 5000, count: 1]", items.toString());
	}

	@Test
	public void theMonthlyFlagComesFromGbAndIsDropped() throws Exception {
		initialize("46000");
		assertFalse(api.isActivateMonthly(activity, "002"));
		// The GameInterface hook marks 002 as an active monthly; finally clears it so later tests
		// start unset.
		GameInterface.setActivateFlagForTest("002", true);
		try {
			assertTrue(api.isActivateMonthly(activity, "002"));
			// 001 has no flag, and asking about it leaves 002 active, as the next assert shows.
			assertFalse(api.isActivateMonthly(activity, "001"));
			assertTrue(api.isActivateMonthly(activity, "002"));
			// Dropping 002 clears PaymentSdk's monthly flag.
			api.dropActivateMonthly(activity, "002");
			assertFalse(PaymentSdk.getInstance().getActivateMonthly());
		} finally {
			GameInterface.setActivateFlagForTest("002", false);
		}
	}

	@Test
	public void anActivityResultReachesThePayingPlugin() throws Exception {
		// SDK type 2 is stored during initialize; after paying 001 the test takes the created HF
		// plugin.
		initializeWithType("46000", 2);
		pay("001");
		CkSdkPlugin hf = api.getPluginManager().getCkSdkPluginEntries().get("HF").plugin;
		Intent intent = new Intent("com.umpay.huafubao.PAY");
		// The request code reaches the activity unchanged, and the result for that code is logged
		// with both codes.
		api.startActivityForResult(hf, intent, 5554);
		assertEquals(5554, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		api.onActivityResult(5554, 5556, new Intent().putExtra("succ", true));
		assertTrue(logged("onActivityResult(): requestCode=5554, resultCode=5556"));
	}

	@Test
	public void onDestroyExitsThroughGbAndUnbinds() throws Exception {
		initialize("46000");
		// onDestroy finishes the activity and leaves at least one unbound service connection.
		api.onDestroy();
		assertTrue(activity.isFinishing());
		assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
	}

	@Test
	public void failedUploadsAreCachedForTheDay() throws Exception {
		initialize("46000");
		// With the server down each upload fails and its record goes into today's log file; after
		// two uploads the file holds two records.
		stopServerForAWhile();
		FileCache cache = new FileCache(activity, CkGlobalSetting.LOG_DIR);
		// Same name that CkLogUtilities.getLogInfo reads: the date's hashCode plus ".log".
		File log = new File(cache.getFileCache(), cache.getDate().hashCode() + ".log");
		api.uploadLog();
		// Uploads run asynchronously, so the test waits for the file instead of checking at once.
		waitFor(log::exists);
		api.uploadLog();
		waitFor(() -> read(log).optJSONArray("log").length() == 2);
		// Record 1 is the newer one and carries the app id and the IMEI from the device info.
		assertEquals(APP_ID, read(log).getJSONArray("log").getJSONObject(1).getString("appid"));
		assertEquals(IMEI, read(log).getJSONArray("log").getJSONObject(1).getString("imei"));
		// Brings the server back for the tests that follow.
		server.start();
	}

	/**
	 * Any read or parse error yields an empty JSONObject instead of an exception.
	 */
	private static JSONObject read(File f) {
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Test
	public void theOperatorComesFromTheSimCode() throws Exception {
		initialize("46000");
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(TelephonyManager.class);
		String[] codes = { "46000", "46002", "46007", "46001", "46003", "46009" };
		// Each code's expected operator number sits at the same index: 46000, 46002 and 46007 give
		// 0, 46001 gives 1, 46003 gives 2, and 46009 gives -1; getSimType reports the same number
		// as text.
		int[] operators = { 0, 0, 0, 1, 2, -1 };
		for (int i = 0; i < codes.length; i++) {
			shadowOf(tm).setSimOperator(codes[i]);
			assertEquals(operators[i], api.getSimOperator(activity));
			assertEquals(String.valueOf(operators[i]), api.getCkDeviceInfo().getSimType());
		}
		assertTrue(api.checkSimCard(activity));
		// With a ready SIM the province is 34; once the SIM is absent the operator, the SIM check
		// and the province fall back to -1, false and "-1".
		assertEquals("34", api.getCkDeviceInfo().getProvinceCode());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(-1, api.getSimOperator(activity));
		assertFalse(api.checkSimCard(activity));
		assertEquals("-1", api.getCkDeviceInfo().getProvinceCode());
	}

	@Test
	public void theSmallerCalls() throws Exception {
		initialize("46000");
		// An order id is the Android id followed by 14 digits, and the first eight of those digits
		// equal getDate.
		assertTrue(api.getUniOrderID().matches(ANDROID_ID + "\\d{14}"));
		assertEquals(api.getUniOrderID().substring(ANDROID_ID.length(), ANDROID_ID.length() + 8), api.getDate());
		LocationManager lm = (LocationManager) activity.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// An hour-old network fix, then the looper idles an hour; getNetworkTS must land within
		// 60000 ms of System.currentTimeMillis.
		fix.setTime(System.currentTimeMillis() - 3600000);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertTrue(Math.abs(api.getNetworkTS() - System.currentTimeMillis()) < 60000);
		assertTrue(api.isNetworkConnected());
		assertEquals(ANDROID_ID, new CkAndroidID(activity).getAndroidID());
		assertEquals(ANDROID_ID, api.getCkDeviceInfo().getAndroidID());
		// 32 characters, the length of the dashless UUID that UidXmlParser creates.
		assertEquals(32, api.getCkDeviceInfo().getUID().length());
		// Only checks that posting a message to the plugins throws nothing.
		api.postMessage("pause", null);

		AppInfo info = api.getAppInfo(activity);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed for createFromParcel to read the fields just written; toString
		// must show the same five fields.
		parcel.setDataPosition(0);
		assertEquals("[Name: Demo Game, AppId: 10001, Version: 1.0.0, Channel: 20001, Province: 34]",
				AppInfo.CREATOR.createFromParcel(parcel).toString());
		parcel.recycle();
	}
}
